/*
 * Turns a JSON array of menu actions into rows for a menu dialog's list. buildMenuItems must run
 * before the adapter is used, because it creates the list that getCount and getView read. Each row
 * takes its colors from the explicit color strings or, for position "top", from the main config's
 * navigation bar style, and loads an icon from assets by name. A click hides the dialog through
 * the callback, reports an event on a worker thread, then opens the row's action on the main
 * thread.
 */
package com.wellebex.gmubase.widget.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellebex.gmubase.R;
import com.wellebex.gmubase.buryingPoint.InformationCollection;
import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.widget.IMenuCallback;
import com.wellebex.gmubase.widget.bean.MenuItem;
import com.wellebex.gmubase.widget.bean.SparseParcelableArray;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @brief 菜单适配器
 * menu格式如下
 * {
 *     "backgroundColor": "",
 *     "textColor": "",
 *     "actions": [
 *       {
 *         "icon": "removeqrcode",
 *         "title": "去水印",
 *         "action": "http://www.baidu.com"
 *       }
 *     ]
 *  }
 */

public class MenuDialogAdapter extends BaseAdapter {

    /**最多显示10个*/
    private static final int MAX_ITEM_COUNT = 10;

    /**
     * Used to inflate rows, read assets and open the clicked action.
     */
    private Context mContext;
    /**菜单数据*/
    private ArrayList<MenuItem> mMenuItems;
    /**
     * Must be set before any row is clicked, because the click handler calls hide() on it without
     * a null check.
     */
    private IMenuCallback mMenuCallback;
    /**
     * Badge data looked up by row position; a row's entry is removed when that row is clicked.
     */
    private SparseParcelableArray mRedPoints;
    /**背景颜色*/
    private String mBgColor;
    /**文字颜色*/
    private String mTextColor;
    /**在哪个区域下*/
    private String mPosition;

    public MenuDialogAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        // Shows at most ten rows: 14 items give 10 rows and 3 items give 3.
        return mMenuItems.size() < MAX_ITEM_COUNT ? mMenuItems.size() : MAX_ITEM_COUNT;
    }

    @Override
    public Object getItem(int position) {
        return mMenuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Rows are inflated once and reused; the ViewHolder stored as the tag avoids repeated
            // findViewById calls.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.hlgb_menu_dialog_item, null);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
            viewHolder.title = (TextView) convertView.findViewById(R.id.item_title);
            viewHolder.redPoint = (TextView) convertView.findViewById(R.id.item_red_point);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (position < mMenuItems.size()) {
            //设置背景
            if (!TextUtils.isEmpty(mBgColor)) {
                // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
                // IllegalArgumentException otherwise, which this method does not catch.
                convertView.setBackgroundColor(Color.parseColor(mBgColor));
            } else if ("top".equals(mPosition)) {
                GmuConfig mainGmuConfig = GmuManager.getInstance().getMainGmuConfig();
                if (mainGmuConfig != null) {
                    // A style value of Integer.MIN_VALUE is treated as "not configured", and the
                    // red default is kept.
                    int backgroundColor = android.graphics.Color.RED;
                    int styleColor = mainGmuConfig.getStyleColor("navigationbar", "backgroundColor");
                    if (styleColor != Integer.MIN_VALUE) {
                        backgroundColor = styleColor;
                    }
                    convertView.setBackgroundColor(backgroundColor);
                }
            }
            //设置文字颜色
            if (!TextUtils.isEmpty(mTextColor)) {
                viewHolder.title.setTextColor(Color.parseColor(mTextColor));
            } else if ("top".equals(mPosition)) {
                GmuConfig mainGmuConfig = GmuManager.getInstance().getMainGmuConfig();
                if (mainGmuConfig != null) {
                    // The same sentinel rule applies here, with white as the default title color.
                    int textColor = android.graphics.Color.WHITE;
                    int styleColor = mainGmuConfig.getStyleColor("navigationbar", "titleColor");
                    if (styleColor != Integer.MIN_VALUE) {
                        textColor = styleColor;
                    }
                    viewHolder.title.setTextColor(textColor);
                }
            }
            // The icon name becomes an asset path ending in "/<icon>.png", e.g. icon "share" gives
            // ".../share.png". A missing file hides the icon but keeps its space. An empty name
            // leaves the icon view as it was, which may be the state of a reused row.
            if (!TextUtils.isEmpty(mMenuItems.get(position).getIcon())) {
                InputStream open;
                try {
                    open = mContext.getAssets().open(String.format(GmuUtils.constructAssetName("gmu/gmu_icon") + "/%s.png", mMenuItems.get(position).getIcon()));
                    Drawable drawable = new BitmapDrawable(BitmapFactory.decodeStream(open));
                    viewHolder.icon.setBackgroundDrawable(drawable);
                    viewHolder.icon.setVisibility(View.VISIBLE);
                } catch (IOException e) {
                    viewHolder.icon.setVisibility(View.INVISIBLE);
                    e.printStackTrace();
                }
            }
            viewHolder.title.setText(mMenuItems.get(position).getTitle());

            // Badges appear only for position "top"; otherwise the badge view's visibility is not
            // changed here.
            if (mRedPoints != null && mRedPoints.size() > 0 && "top".equals(mPosition)) {
                if (mRedPoints.get(position) != null) {
                    viewHolder.redPoint.setText(mRedPoints.get(position).toString());
                    viewHolder.redPoint.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.redPoint.setVisibility(View.GONE);
                }
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only event reporting runs on the worker; opening the action is posted back
                    // to the main looper afterwards.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Only event reporting runs on this worker; the page is opened on the
                            // main thread, so the thread ends after the click.
                            try {
                                if (InformationCollection.getInstance() != null) {
                                    HashMap<String, String> eventObject = new HashMap<>();
                                    // The event position is a fixed prefix plus the row index,
                                    // e.g. row 2 gives "pop_menus_right2".
                                    eventObject.put("position", "pop_menus_right" + position);

                                    if (mMenuItems.get(position).getAction() != null && mMenuItems.get(position).getAction().startsWith("http")) {
                                        eventObject.put("startpage", mMenuItems.get(position).getAction());
                                        InformationCollection.getInstance().sendEvent("enter_web_external", eventObject);
                                    } else {
                                        URI uri = URI.create(mMenuItems.get(position).getAction());
                                        String action = uri.getAuthority();
                                        String name = uri.getFragment();
                                        if (name != null && !TextUtils.isEmpty(name)) {
                                            InformationCollection.getInstance().sendEvent("enter_" + action + "_" + name, eventObject);
                                        } else {
                                            InformationCollection.getInstance().sendEvent("enter_" + action, eventObject);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The open is posted after the try block, so it still happens when
                            // reporting throws.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    GmuManager.getInstance().openGmu(mContext, mMenuItems.get(position).getAction());
                                }
                            });
                        }
                    }).start();
                    // Hiding the dialog and clearing the badge happen right away on the click
                    // thread, before the worker has finished.
                    mMenuCallback.hide();
                    if (mRedPoints != null && mRedPoints.size() > 0) {
                        // The cleared badge disappears only when getView runs again for this row.
                        mRedPoints.remove(position);
                    }
                }
            });
        }

        return convertView;
    }

    static class ViewHolder {
        ImageView icon;
        TextView title;
        TextView redPoint;
    }

    /**
     * 设置菜单数据及红点信息
     */
    public void buildMenuItems(String position, String backgroundColor, String textColor, JSONArray actions, SparseParcelableArray redPoints) {
        // Only this overload sets red points; the four-argument overload keeps whatever was stored
        // before.
        mRedPoints = redPoints;
        buildMenuItems(position, backgroundColor, textColor, actions);
    }

    /**
     * 设置菜单数据
     */
    public void buildMenuItems(String position, String backgroundColor, String textColor, JSONArray actions) {
        mPosition = position;
        mBgColor = backgroundColor;
        mTextColor = textColor;

        // A new list replaces the old items on every call.
        mMenuItems = new ArrayList<>();

        int len = actions.length();
        for (int i = 0; i < len; i++) {
            JSONObject jsonObject = actions.optJSONObject(i);
            MenuItem menuItem = new MenuItem();
            // optString returns an empty string for a missing key, so a missing icon is skipped in
            // getView.
            menuItem.setIcon(jsonObject.optString("icon"));
            menuItem.setTitle(jsonObject.optString("title"));
            menuItem.setAction(jsonObject.optString("action"));
            mMenuItems.add(menuItem);
        }
        notifyDataSetChanged();
    }

    public void setMenuCallback(IMenuCallback menuCallback) {
        this.mMenuCallback = menuCallback;
    }

}
