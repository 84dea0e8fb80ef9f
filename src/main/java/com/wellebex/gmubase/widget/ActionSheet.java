/*
 * Collects action items and an optional title, then show() builds a dialog pinned to the bottom
 * edge. The dialog holds a rounded group with the title and one button per item, separated by 1dp
 * dividers, and a separate cancel button below it. Views are built from the item list at the
 * moment show() runs, so items added afterwards appear only on a later show(). Item clicks go
 * straight to each item's own listener. Only the cancel button and dismiss() close the dialog.
 */
package com.wellebex.gmubase.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.gmubase.R;
import com.wellebex.gmubase.utils.GmuUtils;

import java.util.ArrayList;
import java.util.List;

public class ActionSheet {
    private Context mContext;
    /**
     * Null until the first show(). Each show() creates a new dialog and overwrites this reference,
     * so dismiss() and isShowing() only see the latest one.
     */
    private AlertDialog mDialog;
    /**
     * List order is display order, top to bottom.
     */
    private ArrayList<ActionItem> mItems;
    private String mTitle;

    /**
     * Returns the live list rather than a copy, so changes made through it affect the next show().
     */
    public List<ActionItem> getItems() {
        return mItems;
    }

    public ActionSheet(Context context) {
        this.mContext = context;
        mItems = new ArrayList<ActionItem>();
    }

    public void addActionItem(ActionItem item) {
        this.mItems.add(item);
    }

    public void setTitle(String title) {
        this.mTitle=title;
    }
    /**
     * 根据ActionItem创建对应的按钮
     */
    private Button createItemButton(final ActionItem item) {
        Button button = new Button(mContext);
        button.setId(item.id);
        button.setText(item.text);
        button.setTextSize(18);
        button.setTextColor(mContext.getResources().getColor(R.color.hlgb_action_sheet_item_color));
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setPadding(0,10,0,10);
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, GmuUtils.dip2px(mContext, 45));
        button.setLayoutParams(btnParams);
        // Only the item's own listener is attached. Clicking an item does not close the sheet
        // unless that listener calls dismiss().
        button.setOnClickListener(item.onClickListener);
        return button;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // builder.show() displays an empty dialog at once. The content below is installed
        // afterwards with setContentView, and the window attributes are set at the end.
        mDialog = builder.show();

        LinearLayout contentView=new LinearLayout(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        contentView.setLayoutParams(params);
        contentView.setOrientation(LinearLayout.VERTICAL);
        mDialog.setContentView(contentView);

        LinearLayout itemGroup=new LinearLayout(mContext);
        LinearLayout.LayoutParams params_buttonText = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params_buttonText.setMargins(0, 0, 0, 0);
        itemGroup.setLayoutParams(params_buttonText);
        itemGroup.setBackgroundResource(R.drawable.action_sheet_corners_bg);
        itemGroup.setOrientation(LinearLayout.VERTICAL);
        // The header is added only when the title is non-null and non-empty: a 30dp-high strip
        // with centred 12sp gray text, followed by a divider.
        if (!TextUtils.isEmpty(mTitle)) {
            TextView top = new TextView(mContext);
            top.setText(mTitle);
            top.setTextColor(mContext.getResources().getColor(R.color.hlgb_gray));
            top.setTextSize(12);
            top.setBackgroundColor(Color.TRANSPARENT);
            top.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams layoutParamshead=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, GmuUtils.dip2px(mContext, 30));
            top.setLayoutParams(layoutParamshead);
            itemGroup.addView(top);
            View view = new View(mContext);
            view.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, GmuUtils.dip2px(mContext, 1)));
            view.setBackgroundResource(R.drawable.hlgb_qii_list_divider);
            itemGroup.addView(view);
        }

        // A divider goes between items only. With 3 items the group gets 5 children: button,
        // divider, button, divider, button. With no items the group holds only the title, if any.
        for (int i = 0; i < mItems.size(); i++) {
            Button btn = createItemButton(mItems.get(i));
            itemGroup.addView(btn);
            // 最后一个按钮之后不加分割线
            if (i != mItems.size() - 1) {
                View view = new View(mContext);
                view.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, GmuUtils.dip2px(mContext, 1)));
                view.setBackgroundResource(R.drawable.hlgb_qii_list_divider);
                itemGroup.addView(view);
            }
        }

        contentView.addView(itemGroup);

        // The cancel button is a sibling of the item group rather than a child. It therefore shows
        // as its own block with the same rounded background, directly below the group.
        Button button_cancel=new Button(mContext);
        button_cancel.setText("取消");
        button_cancel.setTextSize(18);
        button_cancel.setTextColor(mContext.getResources().getColor(R.color.hlgb_action_sheet_item_color));
        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() detaches the dialog window. isShowing() then
                // reports false.
                mDialog.dismiss();
            }
        });
        button_cancel.setPadding(0,0,0,0);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, GmuUtils.dip2px(mContext, 45));
        params1.setMargins(0,0,0,0);
        button_cancel.setLayoutParams(params1);
        button_cancel.setBackgroundResource(R.drawable.action_sheet_corners_bg);


        contentView.addView(button_cancel);


        // Zeroing the decor padding and setting full width, wrap-content height and bottom gravity
        // makes the sheet span the screen width and sit on the bottom edge.
        WindowManager.LayoutParams lay = mDialog.getWindow().getAttributes();
        mDialog.getWindow().getDecorView().setPadding(0,0,0,0);

        lay.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lay.width = WindowManager.LayoutParams.MATCH_PARENT;
        lay.gravity=Gravity.BOTTOM;
        mDialog.getWindow().getDecorView().setBackgroundColor(Color.WHITE);
        mDialog.getWindow().setAttributes(lay);
    }

    /**
     * Does nothing before the first show().
     */
    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * Reports false before the first show().
     */
    public boolean isShowing() {
        return mDialog != null?
                mDialog.isShowing():false;
    }

    /**
     * A non-static inner class, so instances are created through a sheet instance (sheet.new
     * ActionItem(...)). Its fields have no setters and stay fixed after construction, and
     * getName() returns the button text.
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
