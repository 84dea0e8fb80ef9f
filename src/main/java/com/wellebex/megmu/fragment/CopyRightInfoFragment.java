package com.wellebex.megmu.fragment;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.widget.PageBaseFragment;
import com.wellebex.megmu.R;
import com.wellebex.megmu.utils.Tool;

import org.json.JSONArray;
import org.json.JSONException;

public class CopyRightInfoFragment extends PageBaseFragment {
    
	private GmuConfig gmuConfig;
	protected AlertDialog mTelDialog;
	/**
	 * Action the cached mTelDialog was built for; showCallDialog compares against it to decide
	 * whether to rebuild.
	 */
	private String mTelAction;

	 @Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onInitPage() {
		setTitle("关于");
		loadView();
	}
	
	public static String getGMUName(){
		 return "about_us";
	 }

	@Override
	protected View onCreateContentView(LayoutInflater layoutInflater,
			ViewGroup viewGroup, Bundle bundle) {
		View view = View.inflate(layoutInflater.getContext(),
				 R.layout.activity_qii_other_copy_right,
				null);
		return view;
		
		
	
	}
	/**
	 * A missing "menus" array adds no buttons. The catch block is at the end of the try, so
	 * the version and app name lines below are skipped when a JSON lookup throws.
	 */
	private void loadView() {
		gmuConfig = mGmuConfig;
		TextView tv = (TextView) findViewById(R.id.app_version_tv);
		TextView versionN = (TextView) findViewById(R.id.versionNumbers);
		TextView	FeedBackDescriptionTV = (TextView) findViewById(R.id.FeedBackDescriptionTV);
		LinearLayout copyrightInfoLayout = (LinearLayout)findViewById(R.id.copyrightInfoLayout);
		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		try{	 
		if (gmuConfig != null) {
			int backgroundColor = gmuConfig
					.getStyleColor("backgroundColor");
			// The code treats Integer.MIN_VALUE from getStyleColor as an unset color, so the
			// layout default is kept.
			if (backgroundColor != Integer.MIN_VALUE) {
				copyrightInfoLayout.setBackgroundColor(backgroundColor);
			}

			int appNameColor = gmuConfig
					.getStyleColor("appNameColor");
			if (appNameColor != Integer.MIN_VALUE) {
				tv.setTextColor(appNameColor);
			}

			int appVersionColor = gmuConfig
					.getStyleColor("appVersionColor");
			if (appVersionColor != Integer.MIN_VALUE) {
				versionN.setTextColor(appVersionColor);
			}
			
			int copyrightColor = gmuConfig
					.getStyleColor("copyrightColor");
			if (copyrightColor != Integer.MIN_VALUE) {
				FeedBackDescriptionTV.setTextColor(copyrightColor);
			}
			if (gmuConfig.getConfig() != null){
			
			FeedBackDescriptionTV.setText(gmuConfig.getConfig().optString("copyright"));
			final JSONArray jsonArray = gmuConfig.getConfig().optJSONArray("menus");
			int copryrightButtonCount = jsonArray == null ? 0 : jsonArray.length();
			if (copryrightButtonCount > 0) {
				for(int i=0;i<jsonArray.length();i++){
				View target = View.inflate(getActivity(),
						R.layout.activity_qii_other_copy_right_button_gmu,
						null);
				
				TextView disclaimer_tv = (TextView) target
						.findViewById(R.id.disclaimer_tv);
				TextView desc_tv = (TextView) target.findViewById(R.id.description_tv);
				
				int textColor = gmuConfig.getStyleColor("textColor");
				if (textColor != Integer.MIN_VALUE) {
					disclaimer_tv.setTextColor(textColor);
				}
				int tableCellBackgroundColor = gmuConfig
						.getStyleColor("tableCellBackgroundColor");
				if (tableCellBackgroundColor != Integer.MIN_VALUE) {
					disclaimer_tv.setBackgroundColor(tableCellBackgroundColor);
				}
				int tableCellHighlightedColor = gmuConfig
						.getStyleColor("tableCellHighlightedColor");
				// The pressed-state selector replaces the plain background set just above, but
				// only when both the normal and the highlighted colors are configured.
				if (tableCellBackgroundColor != Integer.MIN_VALUE
						&& tableCellHighlightedColor != Integer.MIN_VALUE) {

					disclaimer_tv
							.setBackgroundDrawable(Tool.createSelector(
									tableCellBackgroundColor,
									tableCellHighlightedColor));
					
					
					
				}
					// A missing "title" shows an empty button.
					disclaimer_tv.setText(jsonArray.getJSONObject(i).optString("title", ""));
					
				// The row index is stored as the tag so the listener can look up this row's entry
				// in the captured jsonArray.
				target.setTag(i);
				target.setOnClickListener(new View.OnClickListener(){
					
					@Override
					public void onClick(View v) {
						try {
							int position =(Integer) v.getTag();
						// getString throws when "action" is missing, and the catch below turns
						// that into a tap that does nothing.
						String action = jsonArray.getJSONObject(position).getString("action");
						if (action != null) {
							if (action.startsWith("tel:")) {
								showCallDialog(action);
							} else {
								GmuManager.getInstance().openGmu(
										getActivity(), action, null, null);
							}
						}
						} catch (Exception e) {

							e.printStackTrace();
						}

					}
					
				});
				
					// The description text and its color are set only for a non-empty "desc", so
					// other rows keep the layout's default text.
					if(!"".equals(jsonArray.getJSONObject(i).optString("desc", ""))){
						desc_tv.setText(jsonArray.getJSONObject(i).optString("desc", ""));
					
					int telcolor = gmuConfig.getStyleColor("tableCellSubTextColor");
					if (telcolor != Integer.MIN_VALUE) {
						desc_tv.setTextColor(telcolor);
					}
					
					}
				// Rows are appended in array order.
				contentLayout.addView(target);
				}
			}
		}
	}
	     	String versionName = Tool.getVersionName();
		tv.setText(AppConfig.getAppName());
		
		// Manifest meta-data BUILD_VERSION, or "9999" when it is absent or cannot be read.
		String buildversion = getMetaDataValue("BUILD_VERSION",
				"9999");

		 // For example, version name "2.1.0" with build 57 shows "2.1.0(Build 57)".
		 versionN.setText(versionName + "(Build "
					+ buildversion + ")");
	    	
      

		} catch (JSONException e) {

			e.printStackTrace();
		}
		

	}
	
	/**
	 * The dialog is rebuilt when the action differs from the last one; otherwise it is only
	 * shown again.
	 */
	private void showCallDialog(final String action) {

		if (mTelDialog == null || !action.equals(mTelAction)) {
			mTelAction = action;
			View dialogmain = View.inflate(getActivity(),
					 R.layout.qii_level2_infotip, null);
            

			TextView infoContent = (TextView) dialogmain.findViewById(R.id.level2_infotip);
			TextView yesbtn = (TextView) dialogmain.findViewById(R.id.buyButton);
			TextView nobtn = (TextView) dialogmain.findViewById(R.id.continueButton);
	        infoContent.setText(action.substring(action.indexOf("//")+2));
			
			AlertDialog.Builder sStockDlg = new AlertDialog.Builder(getActivity());
			// show() runs first so the custom view set next replaces the layout the builder
			// installed.
			mTelDialog = sStockDlg.show();
			mTelDialog.setContentView(dialogmain);
			yesbtn.setText("确定");
			yesbtn.setTextColor(Color.RED);
			nobtn.setText("取消");
            nobtn.setTextColor(Color.parseColor("#696969"));
			yesbtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Intent intent = new Intent(Intent.ACTION_CALL);
						String stringTemp = "tel:"
								+ action.substring(action.indexOf("//")+2);
						intent.setData(Uri.parse(stringTemp));//拨出电话   
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						LogUtils.e("1", "Error dialing : " + e.toString());
					}
					// The dialog closes whether or not an activity handled the call.
					mTelDialog.dismiss();
				}
			});
			
			nobtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mTelDialog.dismiss();
				}
			});
		} else {
			mTelDialog.show();
		}
	}
	/**
	 * Falls back to def when the key is absent or the package lookup fails.
	 */
	private String getMetaDataValue(String name, String def) {
		String value = getMetaDataValue(name);
		return (value == null) ? def : value;
	}

	private String getMetaDataValue(String name) {
		Object value = null;
		PackageManager packageManager = getActivity().getPackageManager();

		try {
			ApplicationInfo applicationInfo = packageManager
					.getApplicationInfo(getActivity().getPackageName(),
							PackageManager.GET_META_DATA);
			if (applicationInfo != null && applicationInfo.metaData != null) {
				// Meta-data values may be stored as numbers or booleans, so the result is
				// converted with toString; an integer 57 becomes "57".
				value = applicationInfo.metaData.get(name);
			}

		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}

		return value == null ? null : value.toString();
	}

	
}
