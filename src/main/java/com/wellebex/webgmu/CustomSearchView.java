/*
 * Builds the search header shown as a navigation bar's custom title, using a JSON config. init
 * reads icon, colours, placeholder, type and action, then inflates the layout and styles the icon,
 * a rounded background and the text. A type of "input" makes the field an editable box that
 * reports each edit to the callback. Any other type makes it a button that reports "click" and
 * opens the action page. The callback is static, so every instance reports to the last non-null
 * callback passed to any init call.
 */
package com.wellebex.webgmu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;

import com.wellebex.gmubase.Interface.ISearchHeaderCallBack;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.widget.NavBarLayout;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * 自定义查询框，封装初始查询框的view和code
 * */
public class CustomSearchView {

	/*初始查询框控件*/
  private EditText searchInitEditText = null;
	private View customSerachInitHeader = null;
	/**
	 * Static and only replaced by a non-null argument, so a null callback in a later init keeps
	 * the earlier one.
	 */
	private static ISearchHeaderCallBack iSearchHeaderCallBack = null;
  /**
   * Cleared on a click and set back when the window regains focus, so the click handler fires at
   * most once until the page is shown again.
   */
  private boolean clickable = true;

	/**
	 * Does nothing, and attaches no header, when the context or nav bar is null. A null config
	 * leaves the icon and action null and the type empty, which gives a clickable header with a
	 * hidden icon and default colours.
	 */
	public  void init(final Context context,NavBarLayout mNavBarLayout,JSONObject customSearchHearConfigJSONObject,
			ISearchHeaderCallBack configICallback){
		if(context == null || mNavBarLayout == null){
			return ;
		}
		if(configICallback!= null){
			iSearchHeaderCallBack = configICallback;
		}
		String iconURL_edit = null;
		String backgroundColor = null;
		String placeholderText = "";
		String placeholderTextColor = null;
		String type = "";
		String action = null;
		if(customSearchHearConfigJSONObject != null){
			// isNull is true both for a missing key and for an explicit JSON null. Either case, or
			// a blank value, selects the bundled search icon.
			if(customSearchHearConfigJSONObject.isNull("icon")){
				iconURL_edit = "default";
			}else{
				iconURL_edit = customSearchHearConfigJSONObject.optString("icon","default").trim();
				if(TextUtils.isEmpty(iconURL_edit)){
					iconURL_edit = "default";
				}
			}
			
			if(customSearchHearConfigJSONObject.isNull("backgroundColor")){
			  backgroundColor = "";
				//RGB格式（如#FF0000或者100 %红色） 
			}else{
			  backgroundColor = customSearchHearConfigJSONObject.optString("backgroundColor","").trim();
			}
			if(customSearchHearConfigJSONObject.isNull("placeholderText")){
			  placeholderText = "";
			}else{
			  placeholderText = customSearchHearConfigJSONObject.optString("placeholderText","").trim();
			}
			
			if(customSearchHearConfigJSONObject.isNull("placeholderTextColor")){
			  placeholderTextColor = "";
				//RGB格式（如#FF0000或者100 %红色） 
			}else{
			  placeholderTextColor = customSearchHearConfigJSONObject.optString("placeholderTextColor","").trim();
			}
			
			if(customSearchHearConfigJSONObject.isNull("type")){
			  type = "";
			}else{
			  type = customSearchHearConfigJSONObject.optString("type","").trim();
			}
		  // Read without the isNull check used for the other keys. It stays null only when there
		  // is no config at all.
		  action = customSearchHearConfigJSONObject.optString("action","").trim();

		}

		customSerachInitHeader = View.inflate(context, R.layout.hlwg_search_custom_init_header,null);
		searchInitEditText = (EditText) customSerachInitHeader.findViewById(R.id.searchInitEditText);
		ImageView searchInitImageView = (ImageView) customSerachInitHeader.findViewById(R.id.searchInitImageView);
		// Outside input mode the field cannot take focus, so a tap raises no keyboard and reaches
		// the click listener instead.
		if(!"input".equalsIgnoreCase(type)){
		  searchInitEditText.setFocusable(false);
		  searchInitEditText.setFocusableInTouchMode(false);
		}
		if(!TextUtils.isEmpty(iconURL_edit) && !"default".equals(iconURL_edit)){
			try {
        // The icon name becomes an asset file name. For example, "scan" resolves to the
        // gmu/gmu_icon asset folder plus "/scan.png".
        InputStream inputStream = context.getAssets().open(
            String.format(
                GmuUtils.constructAssetName("gmu/gmu_icon") + "/%s.png",
                iconURL_edit));
        if(inputStream!=null){
            BitmapDrawable bitmapDrawable = new BitmapDrawable((Resources) null,BitmapFactory.decodeStream(inputStream));
            searchInitImageView.setImageDrawable(bitmapDrawable);
        }
    } catch (IOException e) {
        // If the asset is missing, the image view keeps whatever the layout gave it.
        e.printStackTrace();
    }
		}else{
			if("default".equals(iconURL_edit)){
			  searchInitImageView.setImageResource(R.drawable.hlwg_custom_header_search);
			}else{
			  // Reached only when the config was null, because any config sets the icon name to
			  // "default" or a non-empty name.
			  searchInitImageView.setVisibility(View.GONE);
			}
		}
    GradientDrawable gradientDrawable = new GradientDrawable();  
    // Set in pixels, so the visible rounding does not scale with screen density.
    gradientDrawable.setCornerRadius(8);
		//设置背景颜色，默认是白色
		if(!TextUtils.isEmpty(backgroundColor)){
		  try {
        // Color.parseColor throws IllegalArgumentException on an unrecognised format such as
        // "red2". That case falls back to white, like an empty value.
        gradientDrawable.setColor(Color.parseColor(backgroundColor));
      } catch (Exception e) {
        gradientDrawable.setColor(Color.parseColor("#ffffff"));
      }
		}else{
		  gradientDrawable.setColor(Color.parseColor("#ffffff"));
		}
		customSerachInitHeader.setBackgroundDrawable(gradientDrawable);
		//设置默认文案与对应文案颜色
		if(!"input".equalsIgnoreCase(type)){
		  // In click mode the placeholder is the field's real text, not a hint, since the field is
		  // never edited there.
		  searchInitEditText.setText(placeholderText);
		  if(!TextUtils.isEmpty(placeholderTextColor)){
		    try {
          searchInitEditText.setTextColor(Color.parseColor(placeholderTextColor));
        } catch (Exception e) {
          searchInitEditText.setTextColor(Color.parseColor("#a9a9a9"));
        }
		  }else{
		    searchInitEditText.setTextColor(Color.parseColor("#a9a9a9"));
		  }
		}else{
		  searchInitEditText.setHint(placeholderText);
		  if(!TextUtils.isEmpty(placeholderTextColor)){
        try {
          searchInitEditText.setHintTextColor(Color.parseColor(placeholderTextColor));
      } catch (Exception e) {
        searchInitEditText.setHintTextColor(Color.parseColor("#a9a9a9"));
      }
      }else{
        searchInitEditText.setHintTextColor(Color.parseColor("#a9a9a9"));
      }
		}
		// A final copy so the anonymous click listener can capture it.
		final String finalAction = action;
		if(!"input".equalsIgnoreCase(type)){
		  // Resets the one-shot click guard each time the window regains focus, for example on
		  // returning from the page the click opened.
		  searchInitEditText.getViewTreeObserver().addOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener() {
        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
          if (hasFocus) {
            clickable = true;
          }
        }
      });
		  searchInitEditText.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view){
          // A second tap before focus comes back is ignored, which keeps the action page from
          // opening twice.
          if (clickable) {
            clickable = false;
            if (iSearchHeaderCallBack != null) {
              iSearchHeaderCallBack.searchOnClick("click");
            }
            if (!TextUtils.isEmpty(finalAction)) {
              GmuManager.getInstance().openGmu(context, finalAction);
            }
          }
        }
      });
		}else{
		  // Input mode sends the full current text after every change through the same callback
		  // method that click mode uses with "click".
		  searchInitEditText.addTextChangedListener(new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void afterTextChanged(Editable s) {
          if (iSearchHeaderCallBack != null) {
            iSearchHeaderCallBack.searchOnClick(s.toString());
          }
        
        }
      });
		}
		// The header replaces the nav bar title only after every style and listener is in place.
		mNavBarLayout.setCustomTitleView(customSerachInitHeader);
	}
}
