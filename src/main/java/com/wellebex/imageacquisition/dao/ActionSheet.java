/*
 * Builds and shows a dialog pinned to the bottom of the screen. It lists one button per added
 * ActionItem, with an optional title above them and a separate cancel button underneath. Callers
 * add items and set the title first, then call show(). show() reads mItems and mTitle once to
 * build its views, so changes made afterwards appear only at the next show(). Each show() creates
 * a new dialog and stores it in mPopupWindow, which dismiss() and isShowing() then act on; both do
 * nothing harmful before the first show().
 */
package com.wellebex.imageacquisition.dao;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.imageacquisition.R;

import java.util.ArrayList;
import java.util.List;

public class ActionSheet {

    private Context mContext;
    private String mTitle;

    /**
     * Kept in insertion order; show() lays the buttons out top to bottom in this order.
     */
    private ArrayList<ActionItem> mItems;
    private AlertDialog mPopupWindow;

    /**
     * Returns the live list, so items added through it also appear at the next show().
     */
    public List<ActionItem> getItems() {
        return mItems;
    }

    public ActionSheet(Context context) {
        mContext = context;
        mItems = new ArrayList<ActionItem>();
    }

    public void addActionItem(ActionItem item) {
        mItems.add(item);
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * Item buttons run only the item's own listener and do not close the dialog themselves, so a
     * listener that should close the sheet must call dismiss(). The item id becomes the view id,
     * so one shared listener can tell items apart through v.getId().
     */
    private Button createItemButton(ActionItem item) {
        Button button = new Button(mContext);
        button.setId(item.id);
        button.setText(item.text);
        button.setTextSize(18);
        button.setTextColor(0xff2484ef);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setPadding(0, 10, 0, 10);
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, GmuUtils.dip2px(mContext, 45));
        button.setLayoutParams(btnParams);
        button.setOnClickListener(item.onClickListener);
        return button;
    }

    public void show() {

        // The dialog is shown first and its whole content is then replaced by the layout built
        // below. The window attributes set at the end stretch it to full width with wrap-content
        // height and pin it to the bottom edge.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
        mPopupWindow = dialogBuilder.show();
        LinearLayout contentView = new LinearLayout(mContext);
        LinearLayout.LayoutParams contentViewParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentView.setLayoutParams(contentViewParams);
        contentView.setOrientation(LinearLayout.VERTICAL);
        mPopupWindow.setContentView(contentView);

        LinearLayout btnGrid = new LinearLayout(mContext);
        LinearLayout.LayoutParams btnGridParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // setMargins takes raw pixels, so these 10s are not scaled for screen density.
        btnGridParams.setMargins(10, 0, 10, 0);
        btnGrid.setLayoutParams(btnGridParams);
        btnGrid.setBackgroundResource(R.drawable.hlig_action_sheet_corners_bg);
        btnGrid.setOrientation(LinearLayout.VERTICAL);

        // A null or empty title skips both the header and its separator, so the first item button
        // sits at the top of the rounded background.
        if (!TextUtils.isEmpty(mTitle)) {
            TextView headView = new TextView(mContext);

            headView.setText(mTitle);
            headView.setTextColor(0xffdcdcdc);
            headView.setTextSize(12);
            headView.setBackgroundColor(Color.TRANSPARENT);
            headView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, GmuUtils.dip2px(mContext, 30));
            headView.setLayoutParams(layoutParams);
            btnGrid.addView(headView);

            View sepView = new View(mContext);
            sepView.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT, GmuUtils.dip2px(mContext, 1)));
            sepView.setBackgroundResource(R.drawable.hlig_qii_list_divider);
            btnGrid.addView(sepView);
        }

        for (int i = 0; i < mItems.size(); i++) {
            btnGrid.addView(createItemButton(mItems.get(i)));

            // Separators go only between buttons: three items give button, line, button, line,
            // button. With no items the grid holds at most the title, and the cancel button is
            // still added.
            if (i != mItems.size() - 1) {
                View sepView = new View(mContext);
                sepView.setLayoutParams(new LayoutParams(
                        LayoutParams.MATCH_PARENT, GmuUtils.dip2px(mContext, 1)));
                sepView.setBackgroundResource(R.drawable.hlig_qii_list_divider);
                btnGrid.addView(sepView);
            }
        }
        contentView.addView(btnGrid);

        // The cancel button sits outside the grid with its own rounded background and margins, so
        // it appears as a separate block below the items.
        Button cancelBtn = new Button(mContext);
        cancelBtn.setText("取消");
        cancelBtn.setTextSize(18);
        cancelBtn.setTextColor(0xff2484ef);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel dismisses the dialog, so its window is detached.
                mPopupWindow.dismiss();
            }
        });
        cancelBtn.setPadding(0, 10, 0, 10);
        LinearLayout.LayoutParams cancelBtnParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, GmuUtils.dip2px(mContext, 45));
        cancelBtnParams.setMargins(10, 10, 10, 10);
        cancelBtn.setLayoutParams(cancelBtnParams);
        cancelBtn.setBackgroundResource(R.drawable.hlig_action_sheet_corners_bg);
        contentView.addView(cancelBtn);

        WindowManager.LayoutParams params = mPopupWindow.getWindow().getAttributes();
        params.height = LayoutParams.WRAP_CONTENT;
        params.width = LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        mPopupWindow.getWindow().setAttributes(params);
    }

    /**
     * Acts only on the dialog from the latest show(), and does nothing before the first show().
     */
    public void dismiss() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return mPopupWindow != null ? mPopupWindow.isShowing() : false;
    }

    /**
     * A non-static inner class, so instances are created through an ActionSheet, e.g. sheet.new
     * ActionItem(text, id, listener).
     */
    public class ActionItem {
        private String text;
        private int id;
        private View.OnClickListener onClickListener;

        public String getName() {
            return text;
        }

        public int getId() {
            return id;
        }

        public ActionItem(String text, int id, View.OnClickListener onClickListener) {
            this.text = text;
            this.id = id;
            this.onClickListener = onClickListener;
        }
    }
}
