/*
 * Supplies slide menu rows from a JSON array of items with title, action and icon, styled by an
 * optional style object. getView fills a recycled row view. Its click opens the item's action and
 * then asks the listener to hide the menu. Icons come from the icon folder, or, for web addresses,
 * from a background thread whose result returns through the handler. The handler sets an icon only
 * while the row's image tag still equals the fetched address.
 */
package com.wellebex.frameworkgmu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellebex.gmubase.R;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.ImageTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlideMenuAdapter extends BaseAdapter {

	private JSONArray dataJSONArray = null;
	private Context context = null;
	private JSONObject styleJSONObject;
	private SlideMenuGMUAction.HideSlideMenuListener hideSlideMenuListener = null;
	public SlideMenuAdapter(JSONArray dataJSONArray, Context context,
			JSONObject styleJSONObject,SlideMenuGMUAction.HideSlideMenuListener hideSlideMenuListener) {
		this.context = context;
		this.dataJSONArray = dataJSONArray;
		this.styleJSONObject = styleJSONObject;
		this.hideSlideMenuListener = hideSlideMenuListener;
	}

	@Override
	public int getCount() {
		// A null array gives zero rows.
		return dataJSONArray != null ? dataJSONArray.length() : 0;
	}

	@Override
	public Object getItem(int position) {
		try {
			// 对获取到的数据作处理
			if (dataJSONArray != null) {
				// For an index with no value, JSONArray.get throws JSONException, which is caught,
				// and the method returns null.
				return dataJSONArray.get(position);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		/*
		 * 根据layout文件创建一个Item的布局对象 通过Item的id获取组件对象 通过json数据对组件进行赋值
		 */

		try {
			// A recycled row is reused, and only the views below are updated.
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.hlgb_slidemenu_item, null);
			}
			TextView text = (TextView) convertView.findViewById(R.id.text);
			View separatorLine = convertView.findViewById(R.id.separatorLine);
			ImageView image = (ImageView) convertView.findViewById(R.id.image);
			if (dataJSONArray != null) {
				// An entry that is not a JSON object leaves the row unchanged.
				JSONObject jsonObject = dataJSONArray.optJSONObject(position);
				if (jsonObject != null) {
					String title = jsonObject.optString("title", "");

					text.setText(title);

					if (styleJSONObject != null) {
						String menuTitleColor = styleJSONObject.optString(
								"menuTitleColor", "");
						if (!TextUtils.isEmpty(menuTitleColor)) {
							// An unparsable color falls back to black. An empty one leaves the
							// layout's color.
							try {
								text.setTextColor(Color
										.parseColor(menuTitleColor));
							} catch (Exception e) {
								text.setTextColor(Color
										.parseColor("#000000"));
							}
						}
						String separatorColor = styleJSONObject.optString(
								"separatorColor", "");
						if (!TextUtils.isEmpty(separatorColor)) {
							try {
								separatorLine.setBackgroundColor(Color
										.parseColor(separatorColor));
							} catch (Exception e) {
								separatorLine.setBackgroundColor(Color
										.parseColor("#000000"));
							}
						}
						
						
						
					}
					
					String action = jsonObject.optString("action", "");
					// The action is kept in the tag, so the click listener reads it from the
					// clicked view.
					convertView.setTag(action);
					convertView.setOnClickListener( new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (v.getTag()!=null) {
								if(v.getTag().toString().startsWith("gmu://")||v.getTag().toString().startsWith("http")){
									GmuManager.getInstance().openGmu(context, v.getTag().toString());
								}
							}
							if (hideSlideMenuListener != null) {
								hideSlideMenuListener.requestHideSLideMenu();
							}
						}
					});
					
					String iconSrc = jsonObject.optString("icon", "");
					if (!TextUtils.isEmpty(iconSrc)) {
						// Marks which icon this image view expects, so that if the row is reused
						// for another item before a download finishes, the handler ignores the
						// earlier download.
						image.setTag(iconSrc);
						if ((!TextUtils.isEmpty(iconSrc))
								&& (iconSrc.startsWith("http:") || iconSrc
										.startsWith("https://"))) {
							getImageFromServer(image, iconSrc);
						} else {

							// Local icons load synchronously from the current activity's icon
							// folder.
							Bitmap b = ImageTool.getImageFromGmuIconFolder(
									HybridCore.getInstance().getPageManager()
											.getCurrentActivity(), iconSrc);
							if (b != null) {
								image.setBackgroundDrawable(new BitmapDrawable(b));
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Each call starts a new thread. A null bitmap or an exception leaves the image unchanged.
	 */
	public void getImageFromServer(final View view, final String url) {
		try {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Retrieve an image from the net
					try {
						Bitmap bitmap = ImageTool.getImageFromUrl(url);
						if (bitmap != null) {
							Entry entry = new Entry();
							entry.image = view;
							entry.url = url;
							entry.bitmap = bitmap;
							Message message = handler.obtainMessage();
							message.obj = entry;
							handler.sendMessage(message);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A Handler created with no looper argument binds to the thread that constructs the adapter,
	 * and the bitmap is applied on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Entry entry = (Entry) msg.obj;
			if (entry.image.getTag() != null
					&& entry.image.getTag().equals(entry.url)) {
				entry.image.setBackgroundDrawable(new BitmapDrawable(
						entry.bitmap));
			}
		}
	};

	/**
	 * Carries the target view, its address and the downloaded bitmap from the worker thread to the
	 * handler.
	 */
	class Entry {
		public View image;
		public Bitmap bitmap;
		public String url;
	}
}
