/*
 * Builds an iOS-style share sheet: callers queue ActionItems and a title, then show() inflates a
 * layout with a title, a grid of icon-and-label cells and a cancel view, and pins the dialog full
 * width to the bottom of the screen. Grid cells map one-to-one, by position, onto the item list,
 * and a tap forwards to that item's listener. mPopupWindow is null until show() runs with an
 * Activity context, and dismiss() and isShowing() treat null as not shown.
 */
package com.wellebex.share.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.wellebex.gmubase.R;
import com.wellebex.share.utils.DimenUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 仿iOS ActionSheet效果
 */
public class ActionSheetDialog {
    /**
     * Tag for the error logged when show() is given a context that is not an Activity.
     */
    private static final String TAG = ActionSheetDialog.class.getSimpleName();

    private Context mContext;
    private AlertDialog mPopupWindow;

    /**
     * Insertion order is display order: the item at index i becomes grid position i, which the
     * click handler uses to find its listener.
     */
    private ArrayList<ActionItem> mItems;

    /**
     * Read only inside show(), so calling setTitle after show() does not change a sheet that is
     * already displayed.
     */
    private String mTitle;

    public ActionSheetDialog(Context context) {
        mContext = context;
        mItems = new ArrayList<ActionItem>();
    }

    // 添加条目
    public void addActionItem(ActionItem item) {
        mItems.add(item);
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    private Button createItemButton(ActionItem item) {
        Button button = new Button(mContext);
        button.setId(item.id);
        button.setText(item.text);
        button.setTextSize(18);
        button.setTextColor(mContext.getResources().getColor(
                R.color.hlgb_action_sheet_item_color));
        button.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DimenUtils.dip2px(mContext, 45));
        button.setLayoutParams(btnParams);
        button.setOnClickListener(item.onClickListener);
        return button;
    }

    // 显示窗口
    public void show() {
        // A dialog needs an Activity to attach to, so any other context is rejected with a log,
        // nothing is shown and mPopupWindow keeps its previous value.
        if (!(mContext instanceof Activity)) {
            Log.e(TAG,"Context must be instance of activity");
            return;
        }

        Builder dialogBuilder = new Builder(mContext);
        // The dialog is shown before setContentView and the window changes below, so its window
        // already exists when its content and attributes are replaced.
        mPopupWindow = dialogBuilder.show();
        LinearLayout contentView = (LinearLayout) View.inflate(mContext,
                R.layout.hlgb_share_dialog, null);

        TextView titleView = (TextView) contentView
                .findViewById(R.id.share_title);
        titleView.setText(mTitle);

        TextView cancelButton = (TextView) contentView
                .findViewById(R.id.share_button);
        // Only this cancel view and dismiss() close the sheet; tapping a grid item does not.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        mPopupWindow.setContentView(contentView);
        GridView gridview = (GridView) contentView
                .findViewById(R.id.share_gridView);

        // The map keys must match the from array given to SimpleAdapter below; iconId is an int
        // drawable id, which SimpleAdapter binds to an ImageView as an image resource.
        ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < mItems.size(); i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("itemImage", mItems.get(i).iconId);
            map.put("itemText", mItems.get(i).text);
            lstImageItem.add(map);
        }
        // The from and to arrays pair by index: itemImage fills R.id.itemImage and itemText fills
        // R.id.itemName in each cell layout.
        SimpleAdapter saImageItems = new SimpleAdapter(mContext, lstImageItem,
                R.layout.hlgb_share_diaglog_gridview_item, new String[] {
                        "itemImage", "itemText" }, new int[] { R.id.itemImage,
                        R.id.itemName });
        gridview.setAdapter(saImageItems);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                // Guards against a position past the item list; the listener receives the grid
                // cell view, and the sheet stays open unless the listener dismisses it.
                if (position < mItems.size()) {
                    mItems.get(position).onClickListener.onClick(view);
                }

            }
        });

        // 获取窗口对象
        WindowManager.LayoutParams wmlp = mPopupWindow.getWindow()
                .getAttributes();
        // 宽度铺满，显示在底部
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Full width, content height and bottom gravity give the sheet its bottom-anchored look.
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.gravity = Gravity.BOTTOM;
        // setAttributes pushes the edited attributes to the window so the new size and gravity are
        // applied.
        mPopupWindow.getWindow().setAttributes(wmlp);
    }

    public void dismiss(){
        // Does nothing when show() has not yet created the dialog.
        if(mPopupWindow != null){
            mPopupWindow.dismiss();
        }
    }

    
    /**
     * 是否显示中
     * @return
     */
    public boolean isShowing(){
        return mPopupWindow != null ? mPopupWindow.isShowing() : false;
    }
    
    /**
     * Non-static inner class, so an item is created from a dialog instance, e.g. sheet.new
     * ActionItem(...).
     */
    public class ActionItem {
        private int id;

        private String text;

        private int iconId;

        private View.OnClickListener onClickListener;

        /**
         * iconId is a drawable resource id shown in the grid cell, and onClickListener runs when
         * that item's cell is tapped.
         */
        public ActionItem(String text, int iconId, int id, View.OnClickListener onClickListener) {
            this.text = text;
            this.iconId = iconId;
            this.id = id;
            this.onClickListener = onClickListener;
        }
    }

}
