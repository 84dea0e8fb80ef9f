/*
 * Shows a grouped navigation list built from the "menus" array of the page's GMU configuration,
 * and each tap opens the row's action as a GMU page. onInitPage turns the config into ListItem
 * entries, builds the adapter, sets a pressed-state selector, applies style colors to the adapter
 * and list, and only then attaches the adapter. Each group begins with a divider item that the
 * adapter draws as an invisible 12dp spacer; other items become rows with an optional icon, a
 * title, an arrow and a separator line. The adapter reads its color fields at the time it draws
 * rows.
 */
package com.wellebex.megmu.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.widget.PageBaseFragment;
import com.wellebex.megmu.R;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NavigationMenuFragment extends PageBaseFragment {

	protected ListView mApiListView;

	protected NavigationMenuAdapter mAdapter;
	private static boolean isMenuFragment = false;

	public static String getGMUName(){
		 return "nav_menu";
	 }

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}
	@Override
	protected View onCreateContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
		View view = layoutInflater.inflate(R.layout.fragment_navigation_menu, null);
		return view;
	}


	@Override
	protected void onInitPage() {

		mApiListView = (ListView) findViewById(R.id.lh_list);
		mAdapter = new NavigationMenuAdapter(this.getActivity(),
				loadMenus());

		mApiListView.setSelector(createSelector());
		mApiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onListItemClick(parent, position);

			}
		});
		// Runs after mAdapter exists, because it writes the adapter's color fields.
		applyGmuConfig();
		mApiListView.setAdapter(mAdapter);

	}

	protected void onListItemClick(AdapterView<?> parent, int position) {
		ListItem item = (ListItem) parent.getItemAtPosition(position);
		// Dividers are ignored; an item built from a null menu object has a null title and action,
		// so it is skipped too.
		if (item != null && item.isDivider == false) {
			if (item.gmuURL != null || item.title != null) {

				// item.params is passed through as the page parameters, and ListItem's
				// constructors leave it null.
				GmuManager.getInstance().openGmu(getActivity(),
						item.gmuURL, item.params, null);
			}
		}
	}

	protected void applyGmuConfig() {
		GmuConfig gmuConfig = mGmuConfig;
		if (gmuConfig == null) {
			return;
		}
		JSONObject styles = gmuConfig.getStyle();
		if (styles == null || gmuConfig == null) {
			return;
		}

		// The code treats Integer.MIN_VALUE from getStyleColor as an unset style, keeping the
		// adapter's or the list's default.
		int textColor = gmuConfig.getStyleColor("textColor");
		if (textColor != Integer.MIN_VALUE) {
			mAdapter.setTextColor(textColor);
		}
		int tableCellBackgroundColor = gmuConfig
				.getStyleColor("tableCellBackgroundColor");
		if (tableCellBackgroundColor != Integer.MIN_VALUE) {
			mAdapter.setBackgroundColor(tableCellBackgroundColor);
		}
		int seperatorLineColor = gmuConfig.getStyleColor("seperatorLineColor");
		if (seperatorLineColor != Integer.MIN_VALUE) {
			mAdapter.setDividerColor(seperatorLineColor);
		}
		int bgColor = gmuConfig.getStyleColor("backgroundColor");
		if (bgColor != Integer.MIN_VALUE) {
			mApiListView.setBackgroundColor(bgColor);
		}
		
		
		

	}

	public class NavigationMenuAdapter extends ArrayAdapter<ListItem> {

		int fontColor;
		int itemBgColor;
		/**
		 * Not set in the constructor, so it stays 0, which is fully transparent, unless
		 * seperatorLineColor is configured.
		 */
		int dividerColor;
		float fontSize;

		public void setTextColor(int color) {
			fontColor = color;
		}

		public void setBackgroundColor(int bgColor) {
			itemBgColor = bgColor;
		}

		public void setDividerColor(int dividerColor) {
			this.dividerColor = dividerColor;
		}

		public NavigationMenuAdapter(Context context, ListItem[] objects) {
			super(context, R.layout.qii_setting_simple_list_item,
					objects);
			fontColor = context.getResources().getColor(
					R.color.qii_listview_item_font_color);
			itemBgColor = context.getResources().getColor(R.color.white);
			// setTextSize with a plain float uses sp, so titles are 16sp.
			fontSize = 16;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ListItem listItem = getItem(position);
			// Neither branch reuses convertView; each call inflates or creates a fresh view.
			View rv = null;
			if (listItem.isDivider == true) {
				rv = new View(parent.getContext());

				// Dividers are 12dp tall, take the list's background and are invisible, so they
				// show as gaps between groups.
				final AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						GmuUtils.dip2px(parent.getContext(), 12));
				rv.setLayoutParams(lp);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					rv.setBackground(parent.getBackground());
				} else {

					rv.setBackgroundDrawable(parent.getBackground());
				}
				rv.setClickable(false);
				rv.setVisibility(View.INVISIBLE);

			} else {

				rv = View.inflate(parent.getContext(),
						R.layout.qii_setting_simple_list_item, null);
				// Each row gets a fresh selector from createSelector, so its pressed and normal
				// colors follow the style config.
				rv.setBackgroundDrawable(createSelector());
				ImageView iv = (ImageView) rv.findViewById(R.id.img);
				ImageView arrow = (ImageView) rv.findViewById(R.id.img_arrow);
				arrow.setImageResource(R.drawable.arrow_right);
				TextView textView = (TextView) rv.findViewById(R.id.text);
				final View list_divider = rv.findViewById(R.id.list_divider);
				// The separator line is made visible only when a next item exists and is not a
				// divider, so the last row of each group keeps the layout's default visibility.
				if (position < this.getCount() - 1) {
					if(!this.getItem(position+1).isDivider){
						
						list_divider.setVisibility(View.VISIBLE);
					}
				}
				textView.setTextColor(fontColor);
				textView.setBackgroundColor(itemBgColor);
				list_divider.setBackgroundColor(dividerColor);
				
				textView.setTextSize(fontSize);
				textView.setText(listItem.title);
				String iconName = listItem.iconName;
				try {
					if (iconName != null) {

						InputStream in = null;
						// Icons load from the assets folder when no GMU file path is set;
						// otherwise "gmu/gmu_icon/<name>.png" is appended directly to that path.
						// For example, icon "home" reads "gmu/gmu_icon/home.png".
						if (TextUtils.isEmpty(GmuManager.getInstance()
								.getGmuFilePath())) {
							in = getActivity()
									.getAssets()
									.open(String.format("gmu/gmu_icon/%s.png",
											listItem.iconName));
						} else {
							in = new FileInputStream(
									GmuManager.getInstance().getGmuFilePath()
											+ String.format(
													"gmu/gmu_icon/%s.png",
													listItem.iconName));
						}
						Bitmap bmp = BitmapFactory.decodeStream(in);
						iv.setImageBitmap(bmp);

						in.close();
					}

				} catch (Exception e) {
					// a missing icon leaves the item without an image
				}

			}

			return rv;
		}
	}

	/**
	 * Pressed and enabled shows tableCellHighlightedColor, default transparent; any other state
	 * shows tableCellBackgroundColor, default white. States are matched in the order they are
	 * added, so the pressed entry comes before the enabled one and the empty set comes last as the
	 * catch-all.
	 */
	StateListDrawable createSelector() {
		GmuConfig mainConfig = mGmuConfig;
		int highLightColor = getResources().getColor(
				android.R.color.transparent);
		highLightColor = mainConfig.getStyleColor("tableCellHighlightedColor",
				highLightColor);

		int normalColor = getResources().getColor(R.color.white);
		normalColor = mainConfig.getStyleColor("tableCellBackgroundColor",
				normalColor);

		StateListDrawable selector = new StateListDrawable();
		ColorDrawable highLightDrawable = new ColorDrawable(highLightColor);
		ColorDrawable normalColorDrawable = new ColorDrawable(normalColor);

		selector.addState(new int[] { android.R.attr.state_pressed,
				android.R.attr.state_enabled }, highLightDrawable);
		selector.addState(new int[] { android.R.attr.state_enabled },
				normalColorDrawable);
		selector.addState(new int[] {}, normalColorDrawable);
		return selector;
	}

	/**
	 * The "menus" value is an array of groups, each an array of item objects, and every group is
	 * preceded by a divider. For example, [[a, b], [c]] gives divider, a, b, divider, c. A missing
	 * config or "menus" gives an empty array.
	 */
	ListItem[] loadMenus() {
		ArrayList<ListItem> menuList = new ArrayList<ListItem>();
		GmuConfig gmuConfig = mGmuConfig;
		if (gmuConfig == null) {
			return menuList.toArray(new ListItem[0]);
		}
		JSONObject rootConfig = gmuConfig.getConfig();
		if (rootConfig == null) {
			return menuList.toArray(new ListItem[0]);
		}

		JSONArray menus = rootConfig.optJSONArray("menus");
		if (menus == null) {
			return menuList.toArray(new ListItem[0]);
		}

		for (int i = 0, length = menus.length(); i < length; i++) {
			menuList.add(new ListItem(true));
			JSONArray subMenus = menus.optJSONArray(i);
			for (int j = 0, sublength = subMenus.length(); j < sublength; j++) {
				menuList.add(new ListItem(subMenus.optJSONObject(j)));
			}
		}
		return menuList.toArray(new ListItem[0]);

	}

	public static class ListItem {
		/**
		 * Divider items carry no title, icon or action.
		 */
		public ListItem(boolean isDivider) {
			this.isDivider = isDivider;
		}

		/**
		 * optString returns "" for absent keys, so missing fields become empty strings; only a
		 * null object leaves them null.
		 */
		public ListItem(JSONObject params) {
			if (params != null) {
				this.title = params.optString("title");
				this.iconName = params.optString("icon");
				this.gmuURL = params.optString("action");
			}
		}

		public String title;
		public String iconName;
		public String gmuURL;
		public JSONObject params;
		public boolean isDivider;

		@Override
		public String toString() {

			return title;
		}
	}

}
