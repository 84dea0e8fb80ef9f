/*
 * Shows a centred dialog card over a transparent full-screen page, built from the extras Bundle: a
 * title bar, an optional image, an optional HTML message in a WebView, and either a row of custom
 * buttons or a single close button. onSetContentView does everything in one pass. It reads the
 * extras, lets the "notice" GMU config override the title and set a fixed size, takes colours from
 * this GMU's style with the main GMU's "content" style as fallback, then shows, hides and sizes
 * views for the image and message combination. A custom button reports its zero-based index
 * through the static callback and closes the page.
 */
package com.wellebex.dialoggmu.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.dialoggmu.R;
import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.ImageAdapterManager;
import com.wellebex.gmubase.widget.PageBaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonDialogActivity extends PageBaseActivity {
	TextView[] buttons;
	private String mTitle;
	private String mMessage;
	private String mButtons;
	private String headbackgroundColor;
	private String headerTextColor;
	private String textColor;
	private String descriptionTextColor;
	private String mPic;
	/**
	 * Parsed from mButtons. It stays null when that extra is empty or not valid JSON, and then no
	 * custom buttons are built.
	 */
	private JSONArray myJsonArray;
	private String mDialogType;
	private RelativeLayout rela_bom;
	private RelativeLayout rela_common;
	private RelativeLayout rela_dialog;
	/**
	 * Starts true and turns false when the notice config has showNotice "true", which skips the
	 * coloured reload of the message.
	 */
	private Boolean flag = true;
	/**
	 * Numbers of dp kept as strings from the notice config; both must be present for the
	 * fixed-size layout.
	 */
	private String noticeWidth;
	private String noticeHeight;
	/**
	 * Read from the "href" extra, which LightJSAPI never sets, so on that path the close button
	 * only finishes the page.
	 */
	private String href;
	
	/**
	 * Shared by all instances and read at click time, so it only has to be set before a button is
	 * tapped.
	 */
	private static IPluginCallback mPluginCallback = null;
	
	public static void setPluginCallback(IPluginCallback pluginCallback) {
		CommonDialogActivity.mPluginCallback = pluginCallback;
	}

	@Override
	public void pageIn() {
		// Uses the system dialog animation for this window.
		getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
	}

	@Override
	public void pageOut() {
	}

	@Override
	protected void onInitPage() {
	}

	@Override
	public void onCreate(Bundle saveStateBundle) {
		super.onCreate(saveStateBundle);
		// Fills the whole screen so the transparent backdrop built in onSetContentView can catch
		// taps outside the card.
		getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page header is hidden so only the dialog card shows.
		getHeader().setVisibility(View.GONE);
		setImmersiveMode(true);
	}

	@Override
	protected void onSetContentView(Context context, ViewGroup root) {
		final LayoutInflater inflater = getActivity().getLayoutInflater();
		final View rootView = inflater.inflate(R.layout.hlgb_common_dialog_layout, null);
		rela_common = (RelativeLayout) rootView.findViewById(R.id.rela_common);
		rela_dialog = (RelativeLayout) rootView.findViewById(R.id.rela_dialog);
		TextView dialog_title = (TextView) rootView.findViewById(R.id.dialog_title);
		WebView text_dialog = (WebView) rootView.findViewById(R.id.text_dialog);
		ScrollView scroll = (ScrollView) rootView.findViewById(R.id.scroll);
		//显示的网页内容不能够滑动轮播
		text_dialog.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch on the message content, so the WebView
				// itself never handles taps or drags.
				return true;
			}
		});
		ImageView pic_img_dialog = (ImageView) rootView.findViewById(R.id.pic_img_dialog);
		TextView close_dialog = (TextView) rootView.findViewById(R.id.close_dialog);
		LinearLayout linear_bom = (LinearLayout) rootView.findViewById(R.id.linear_bom);
		final LinearLayout linear_line_horizontal = (LinearLayout) rootView.findViewById(R.id.linear_line_horizontal);
		rela_bom = (RelativeLayout) rootView.findViewById(R.id.rela_bom);
		// These extras come from the Bundle LightJSAPI builds. "type" and "href" are also read,
		// but LightJSAPI never puts them, so they are null on that path.
		Bundle mBundle = getIntent().getExtras();
		if (mBundle != null) {
			//弹窗type
			mDialogType = mBundle.getString("type");
			//弹窗标题
			mTitle = mBundle.getString("title");
			//弹窗内容
			mMessage = mBundle.getString("message");
			//弹窗button（为空则只显示关闭按钮）
			mButtons = mBundle.getString("buttons");
			//图片地址
			mPic = mBundle.getString("image");
			//点击关闭按钮的跳转地址
			href = mBundle.getString("href");
		}
		
		// When the notice config has showNotice "true", noticeTitle replaces the title from the
		// extras, and noticeWidth/noticeHeight switch on the fixed-size layout further down. Any
		// other value leaves the extras as they are.
		if (GmuManager.getInstance().loadGmuConfig("notice")!=null) {
			if (GmuManager.getInstance().loadGmuConfig("notice").has("config")) {
				try {
					if (GmuManager.getInstance().loadGmuConfig("notice").getJSONObject("config").has("showNotice") && GmuManager.getInstance().loadGmuConfig("notice").getJSONObject("config").getString("showNotice").equals("true")) {
						if (GmuManager.getInstance().loadGmuConfig("notice").getJSONObject("config").has("noticeTitle")) {
							mTitle = GmuManager.getInstance().loadGmuConfig("notice").getJSONObject("config").getString("noticeTitle");
						}
						if (GmuManager.getInstance().loadGmuConfig("notice").getJSONObject("config").has("noticeWidth")) {
							noticeWidth = GmuManager.getInstance().loadGmuConfig("notice").getJSONObject("config").getString("noticeWidth");
						}
						if (GmuManager.getInstance().loadGmuConfig("notice").getJSONObject("config").has("noticeHeight")) {
							noticeHeight = GmuManager.getInstance().loadGmuConfig("notice").getJSONObject("config").getString("noticeHeight");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		//解析按钮列表
		if (!TextUtils.isEmpty(mButtons)) {
			// Invalid JSON is only logged, leaving myJsonArray null, so no custom buttons appear.
			// The close button is still hidden, because mButtons is not empty.
			try {
				myJsonArray = new JSONArray(mButtons);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		//获取本GMU配置的样式颜色
		try {
			//头部背景色，头部文字颜色，文字内容颜色，按钮文字颜色
			JSONObject style = mGmuConfig.getStyle();
			// getString throws on the first missing key, and keys are read in this order. A style
			// without headerTextColor therefore also leaves descriptionTextColor and textColor
			// null, and each falls back to the main GMU config.
			if (style != null) {
				headbackgroundColor = style.getString("headerBackgroundColor");
				headerTextColor = style.getString("headerTextColor");
				descriptionTextColor = style.getString("descriptionTextColor");
				textColor = style.getString("textColor");
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		//设置title
		dialog_title.setText(mTitle);
		// Kept to one line and cut with an ellipsis at the end when too long.
		dialog_title.setSingleLine();
		dialog_title.setEllipsize(TruncateAt.valueOf("END"));
		//图片不为空并且消息内容为空
		if (!TextUtils.isEmpty(mPic) && TextUtils.isEmpty(mMessage)) {
			//scroll和text_dialog不显示，pic_img_dialog显示
			scroll.setVisibility(View.GONE);
			text_dialog.setVisibility(View.GONE);
			pic_img_dialog.setVisibility(View.VISIBLE);
			//设置RelativeLayout的底栏
			LayoutParams ralaprarams = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(48*getResources().getDisplayMetrics().density));
			//再pic_img_dialog下边去显示
			ralaprarams.addRule(RelativeLayout.BELOW, R.id.pic_img_dialog);
			ralaprarams.setMargins(0, (int)(5*getResources().getDisplayMetrics().density), 0, 0);
			// Bottom bar 48 dp high, 5 dp below the image; at density 2 that is 96 px with a 10 px
			// gap.
			rela_bom.setLayoutParams(ralaprarams);
			ImageAdapterManager.getInstance().getIHsImgLoaderAdapter().setImage(getActivity(), mPic, pic_img_dialog);
		}else if(TextUtils.isEmpty(mPic) && !TextUtils.isEmpty(mMessage)){
			//图片为空，消息内容不为空
			//pic_img_dialog 不显示
			scroll.setVisibility(View.VISIBLE);
			text_dialog.setVisibility(View.VISIBLE);
			pic_img_dialog.setVisibility(View.GONE);
			//加载网页内容
			text_dialog.loadDataWithBaseURL(null,mMessage, "text/html", "utf-8", null);
			// JavaScript is enabled after this first load, so the coloured reload further down
			// runs with it on.
			text_dialog.getSettings().setJavaScriptEnabled(true);
			text_dialog.setWebChromeClient(new WebChromeClient());
		}else if (!TextUtils.isEmpty(mPic) && !TextUtils.isEmpty(mMessage)) {
			//图片不为空，消息内容不为空
			text_dialog.setVisibility(View.VISIBLE);
			scroll.setVisibility(View.VISIBLE);
			pic_img_dialog.setVisibility(View.VISIBLE);
			text_dialog.loadDataWithBaseURL(null,mMessage, "text/html", "utf-8", null);
			text_dialog.getSettings().setJavaScriptEnabled(true);
			text_dialog.setWebChromeClient(new WebChromeClient());
			
			// With both image and message, the scroll area sits under the image, centred, with 5
			// dp margins on left, top and right, and the bottom bar follows the scroll area.
			RelativeLayout.LayoutParams relaparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			relaparams.addRule(RelativeLayout.BELOW, R.id.pic_img_dialog);
			relaparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			//ScrollView设置边距
			relaparams.setMargins((int)(5*getResources().getDisplayMetrics().density), (int)(5*getResources().getDisplayMetrics().density), (int)(5*getResources().getDisplayMetrics().density), (int)(0*getResources().getDisplayMetrics().density));
			//设置边距
			scroll.setLayoutParams(relaparams);
			
			//设置RelativeLayout的底栏
			LayoutParams ralaprarams = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(48*getResources().getDisplayMetrics().density));
			//再scroll下边去显示
			ralaprarams.addRule(RelativeLayout.BELOW, R.id.scroll);
			ralaprarams.setMargins(0, (int)(5*getResources().getDisplayMetrics().density), 0, 0);
			rela_bom.setLayoutParams(ralaprarams);
			// When image and message are both empty, none of these branches run and the views keep
			// the visibility set in the layout.
			ImageAdapterManager.getInstance().getIHsImgLoaderAdapter().setImage(getActivity(), mPic, pic_img_dialog);
		}
		
		
		
		//判断是否有自定义按钮
		if (!TextUtils.isEmpty(mButtons)) {
			// Any non-empty buttons extra hides the close button and shows the divider line. The
			// buttons themselves are added later from myJsonArray.
			linear_line_horizontal.setVisibility(View.VISIBLE);
			close_dialog.setVisibility(View.GONE);
		} else {
			//只显示关闭按钮
			close_dialog.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(textColor)) {
				//button字体颜色
				try {
					// A colour string that cannot be parsed falls back to black.
					close_dialog.setTextColor(Color.parseColor(textColor));
				} catch (Exception e) {
					close_dialog.setTextColor(Color.BLACK);
				}
			}else{
				final GmuConfig gmuConfig = GmuManager.getInstance().getMainGmuConfig();
				if (gmuConfig != null) {
					//content的色值
					int color = gmuConfig.getStyleColor("content", "textColor");
					// getStyleColor returning Integer.MIN_VALUE is treated as no colour set,
					// giving white here.
					color = color == Integer.MIN_VALUE ? Color.WHITE : color;
					close_dialog.setTextColor(color);
				}
			}
			close_dialog.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 点击弹窗之后关闭按钮跳转页面
					if(!TextUtils.isEmpty(href) && href.startsWith("http")){
						// Only links starting with "http" are opened as a new page before this one
						// closes.
						GmuManager.getInstance().openGmu(CommonDialogActivity.this, href, null, null);
						finish();
					}else{
						finish();
					}
				}
			});
		}
		
		//头部背景颜色
		if (!TextUtils.isEmpty(headbackgroundColor)) {
			//头部背景色
			rela_dialog.setBackgroundColor(Color.parseColor(headbackgroundColor));
		} else {
			// Without this GMU's header colour, the main GMU's content header colour is used, or
			// red for Integer.MIN_VALUE. Nothing is set when there is no main config.
			final GmuConfig gmuConfig = GmuManager.getInstance().getMainGmuConfig();
			if (gmuConfig != null) {
				int color = gmuConfig.getStyleColor("content", "headerBackgroundColor");
				color = color == Integer.MIN_VALUE ? Color.RED : color;
				rela_dialog.setBackgroundColor(color);
			}
		}
		//头部文字颜色
		if (!TextUtils.isEmpty(headerTextColor)) {
			//头部文字颜色
			try {
				dialog_title.setTextColor(Color.parseColor(headerTextColor));
			} catch (Exception e) {
				dialog_title.setTextColor(Color.BLACK);
			}
		} else {
			final GmuConfig gmuConfig = GmuManager.getInstance().getMainGmuConfig();
			if (gmuConfig != null) {
				int color = gmuConfig.getStyleColor("content", "headerTextColor");
				color = color == Integer.MIN_VALUE ? Color.WHITE : color;
				dialog_title.setTextColor(color);
			}
		}
		
		// Same showNotice check as above. With it on, the message keeps the HTML loaded earlier
		// and is not reloaded with colour styling.
		if (GmuManager.getInstance().loadGmuConfig("notice")!=null) {
			if (GmuManager.getInstance().loadGmuConfig("notice").has("config")) {
				try {
					if (GmuManager.getInstance().loadGmuConfig("notice").getJSONObject("config").has("showNotice") && GmuManager.getInstance().loadGmuConfig("notice").getJSONObject("config").getString("showNotice").equals("true")) {
						flag = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		//dialog主体内容文字颜色
		if (flag) {
			if (!TextUtils.isEmpty(descriptionTextColor)) {
				// The earlier load is replaced by the message inside a <p>, after a style block
				// that sets 18px text and colours paragraphs and links.
				String CSS_STYLE = "<style>* {font-size:18px;}p {color:"+descriptionTextColor+";} a {color:"+descriptionTextColor+";}</style>";
				text_dialog.loadDataWithBaseURL(null,CSS_STYLE+"<p>"+mMessage+"</p>", "text/html", "utf-8", null);
			} else {
				final GmuConfig gmuConfig = GmuManager.getInstance().getMainGmuConfig();
				if (gmuConfig != null) {
					int color = gmuConfig.getStyleColor("content", "descriptionTextColor");
					color = color == Integer.MIN_VALUE ? Color.WHITE : color;
					String CSS_STYLE = "<style>* {font-size:16px;line-height:20px;}p {color:"+color+";}</style>";
					text_dialog.loadDataWithBaseURL(null,CSS_STYLE+"<p>"+mMessage+"</p>", "text/html", "utf-8", null);
				}
			}
		}
		
		// Every button cell gets weight 1 in the bottom LinearLayout, so the buttons split the
		// width equally; three buttons take a third each. Each label is centred in its cell.
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
		LayoutParams ralaprarams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		ralaprarams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		//设置分割线
		LayoutParams ralaParamsLine = new LayoutParams(1, LayoutParams.MATCH_PARENT);
		ralaParamsLine.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		mLayoutParams.gravity = Gravity.CENTER;
		if (myJsonArray != null && myJsonArray.length() > 0) {
			for (int i = 0; i < myJsonArray.length(); i++) {
				// Copied into a final local so each click listener reports its own index.
				final int finalI = i;
				final TextView button = new TextView(this);
				button.setGravity(Gravity.CENTER);
				try {
					button.setText(myJsonArray.getString(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				button.setLayoutParams(ralaprarams);
				final RelativeLayout relativeLayout = new RelativeLayout(this);
				relativeLayout.setLayoutParams(mLayoutParams);
				relativeLayout.addView(button);
				
				//循环添加分割线,给relativeLayout添加布局样式
				
				if (myJsonArray.length() > 1 && i<myJsonArray.length()-1) {
					LinearLayout mLinearLine = new LinearLayout(this);
					mLinearLine.setLayoutParams(ralaParamsLine);
					mLinearLine.setBackgroundColor(Color.parseColor("#333333"));
					relativeLayout.addView(mLinearLine);
				}
				
				linear_bom.addView(relativeLayout);
				
				if (!TextUtils.isEmpty(textColor)) {
					// button字体颜色
					try {
						button.setTextColor(Color.parseColor(textColor));
					} catch (Exception e) {
						button.setTextColor(Color.BLACK);
					}
				}else{
					final GmuConfig gmuConfig = GmuManager.getInstance().getMainGmuConfig();
					if (gmuConfig != null) {
						//content的色值
						int color = gmuConfig.getStyleColor("content", "textColor");
						color = color == Integer.MIN_VALUE ? Color.WHITE : color;
						button.setTextColor(color);
					}
				}
				button.setSingleLine();
				button.setEllipsize(TruncateAt.valueOf("END"));
				relativeLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						JSONObject result = new JSONObject();
						try {
							// The result is the button's zero-based index as a string, for example
							// {"resultCode":"1"} for the second button.
							result.put("resultCode", "" + finalI);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if(mPluginCallback!=null){
							mPluginCallback.sendSuccessInfoJavascript(result);
						}
						// The page closes even when no callback is set.
						finish();
					}
				});
			}
		}
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		final RelativeLayout rela = new RelativeLayout(this);
		LayoutParams relaparamss;
		// Fixed-size mode needs both notice sizes. They are parsed as whole dp and scaled by
		// density, and the bottom bar is pinned to the card's bottom edge.
		if (!TextUtils.isEmpty(noticeWidth)&&!TextUtils.isEmpty(noticeHeight)) {
			relaparamss = new LayoutParams((int)(Integer.parseInt(noticeWidth)*getResources().getDisplayMetrics().density), (int)(Integer.parseInt(noticeHeight)*getResources().getDisplayMetrics().density));
			
			//设置RelativeLayout的底栏
			LayoutParams ralabom = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(48*getResources().getDisplayMetrics().density));
			ralabom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rela_bom.setLayoutParams(ralabom);
			
			if (!TextUtils.isEmpty(mPic) && TextUtils.isEmpty(mMessage)) {
				//图片不为空，消息内容为空
				RelativeLayout.LayoutParams pic_img_dialogParams = (RelativeLayout.LayoutParams) pic_img_dialog.getLayoutParams();
				// With an image only, the image height is the card height less 106 dp. With
				// noticeHeight "300" at density 2 that is 600 − 212 = 388 px.
				pic_img_dialogParams.height = (int)(Integer.parseInt(noticeHeight)*getResources().getDisplayMetrics().density)-(int)(106*getResources().getDisplayMetrics().density);
				pic_img_dialogParams.width = (int)(Integer.parseInt(noticeHeight)*getResources().getDisplayMetrics().density)-(int)(106*getResources().getDisplayMetrics().density);
				pic_img_dialog.setLayoutParams(pic_img_dialogParams);
			}else if (!TextUtils.isEmpty(mPic) && !TextUtils.isEmpty(mMessage)) {
				//图片不为空，消息内容不为空
				RelativeLayout.LayoutParams pic_img_dialogParams = (RelativeLayout.LayoutParams) pic_img_dialog.getLayoutParams();
				// With image and message, integer division gives the image a third of
				// noticeHeight, and the scroll area two thirds less 106 dp. For "300" at density 2
				// that is 200 px and 400 − 212 = 188 px; "301" also gives 100 dp for the image.
				pic_img_dialogParams.height = (int)(Integer.parseInt(noticeHeight)/3*getResources().getDisplayMetrics().density);
				pic_img_dialogParams.width = (int)(Integer.parseInt(noticeHeight)/3*getResources().getDisplayMetrics().density);
				pic_img_dialog.setLayoutParams(pic_img_dialogParams);
				
				RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) scroll.getLayoutParams();
				linearParams.height = (int)(Integer.parseInt(noticeHeight)*2/3*getResources().getDisplayMetrics().density)-(int)(106*getResources().getDisplayMetrics().density);
				scroll.setLayoutParams(linearParams);
			}else if(TextUtils.isEmpty(mPic) && !TextUtils.isEmpty(mMessage)){
				RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) scroll.getLayoutParams();
				// With a message only, the scroll area gets the full notice height less 106 dp.
				linearParams.height = (int)(Integer.parseInt(noticeHeight)*getResources().getDisplayMetrics().density)-(int)(106*getResources().getDisplayMetrics().density);
				scroll.setLayoutParams(linearParams);
			}
		} else {
			// Without both notice sizes the card wraps its content, and the scroll area is fixed
			// at 200 dp, which is 400 px at density 2.
			relaparamss = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) scroll.getLayoutParams();
			linearParams.height = (int)(200*getResources().getDisplayMetrics().density);
			scroll.setLayoutParams(linearParams);
		}
		// The card is centred on a transparent backdrop that fills the page.
		relaparamss.addRule(RelativeLayout.CENTER_IN_PARENT);
		rela.addView(rootView, relaparamss);
		rela.setBackgroundColor(Color.TRANSPARENT);
		mLayout.setBackgroundColor(Color.TRANSPARENT);
		setFinishOnTouchOutside(true);
		// A tap on the backdrop outside the card closes the page.
		rela.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The empty listener makes the card consume taps, so they never reach the backdrop and
		// close it.
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// The backdrop is added to the page content with MATCH_PARENT in both directions.
		mLayout.getContent().addView(rela, lp);
	}

}
