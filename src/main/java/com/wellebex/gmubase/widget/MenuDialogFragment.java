/*
 * Builds a popup menu dialog from the fragment arguments. The style and items strings are parsed
 * as JSON, and empty or malformed text falls back to an empty object or array. Together with the
 * position and any red point badges, they go to MenuDialogAdapter, which fills a ListView. The
 * dialog window is then placed by position, and the fragment passes itself to the adapter as
 * IMenuCallback, so an item can close the menu through hide.
 */
package com.wellebex.gmubase.widget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.wellebex.gmubase.widget.adapter.MenuDialogAdapter;
import com.wellebex.gmubase.widget.bean.SparseParcelableArray;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Popup menu of a title bar button (action type "popMenus"), created by reflection. Arguments: position
 * ("top": under the title bar at the right, otherwise at the bottom), style (JSON, backgroundColor and
 * titleColor), items (JSON array of {title, icon, action}) and redPoints (item position -> badge).
 */
public class MenuDialogFragment extends DialogFragment implements IMenuCallback {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Missing arguments act as an empty Bundle, which gives a bottom menu with no items and no
        // style.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        String position = args.getString("position");
        JSONObject style = parse(args.getString("style"));
        JSONArray items;
        try {
            items = TextUtils.isEmpty(args.getString("items")) ? new JSONArray() : new JSONArray(args.getString("items"));
        } catch (JSONException e) {
            items = new JSONArray();
        }
        // Only a SparseParcelableArray is passed on; a missing value or any other type means no
        // badges.
        SparseArray<?> redPoints = args.getSparseParcelableArray("redPoints");

        MenuDialogAdapter adapter = new MenuDialogAdapter(getActivity());
        adapter.setMenuCallback(this);
        adapter.buildMenuItems(position, style.optString("backgroundColor"), style.optString("titleColor"), items,
                redPoints instanceof SparseParcelableArray ? (SparseParcelableArray) redPoints : null);

        ListView listView = new ListView(getActivity());
        listView.setAdapter(adapter);

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(listView);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            float density = getResources().getDisplayMetrics().density;
            if ("top".equals(position)) {
                lp.gravity = Gravity.TOP | Gravity.RIGHT;
                // Example: at density 3 the top menu sits 141 px below the window top, matching
                // NavBarLayout's 47 dp height, and is 480 px wide against the right edge.
                lp.y = (int) (47 * density);
                lp.width = (int) (160 * density);
            } else {
                // Any other position, null included, gives a full-width menu at the bottom.
                lp.gravity = Gravity.BOTTOM;
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            }
            window.setAttributes(lp);
        }
        return dialog;
    }

    private static JSONObject parse(String text) {
        try {
            return TextUtils.isEmpty(text) ? new JSONObject() : new JSONObject(text);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    @Override
    public void hide() {
        // Allowing state loss lets an item close the menu even after the activity has saved its
        // state, where a plain dismiss would throw.
        dismissAllowingStateLoss();
    }
}
