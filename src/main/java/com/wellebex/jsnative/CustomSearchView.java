/*
 * Builds a custom search title view from a JSON config and installs it in the navigation bar
 * header. The config's type picks the mode. "input", in any case, gives an editable field whose
 * hint is the placeholder and whose every edit goes to the callback. Any other type shows the
 * placeholder as text in a non-focusable field that reports "click" and may open the gmu named by
 * action. Icon and background color fall back to defaults when absent or unparsable.
 */
package com.wellebex.jsnative;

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
import android.widget.EditText;
import android.widget.ImageView;

import com.wellebex.gmubase.Interface.ISearchHeaderCallBack;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.widget.NavBarLayout;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class CustomSearchView {
    private EditText searchInitEditText = null;
    private View customSerachInitHeader = null;

    /**
     * Reads every option first, then inflates and styles the view, wires the listener for the
     * mode, and only then hands the view to the header.
     */
    public void init(Context context, NavBarLayout header, JSONObject customSearchHearConfigJSONObject, final ISearchHeaderCallBack callback) {
        if (context == null || header == null) {
            return;
        }
        String icon = null;
        String backgroundColor = null;
        String placeholderText = "";
        String placeholderTextColor = null;
        String type = "";
        String action = null;
        // With a null config the defaults above stand: icon stays null so the image is hidden,
        // type is empty so click mode applies, and action stays null so a click opens nothing.
        if (customSearchHearConfigJSONObject != null) {
            // isNull is true for a missing key or a JSON null; both cases, and a blank value,
            // become "default", so with a config present the icon is never empty.
            if(customSearchHearConfigJSONObject.isNull("icon")) {
                icon = "default";
            } else {
                icon = customSearchHearConfigJSONObject.optString("icon", "default").trim();
                if (TextUtils.isEmpty(icon)) {
                    icon = "default";
                }
            }
            if(customSearchHearConfigJSONObject.isNull("backgroundColor")) {
                backgroundColor = "";
            } else {
                backgroundColor = customSearchHearConfigJSONObject.optString("backgroundColor", "").trim();
            }
            if(customSearchHearConfigJSONObject.isNull("placeholderText")) {
                placeholderText = "";
            } else {
                placeholderText = customSearchHearConfigJSONObject.optString("placeholderText", "").trim();
            }
            if(customSearchHearConfigJSONObject.isNull("placeholderTextColor")) {
                placeholderTextColor = "";
            } else {
                placeholderTextColor = customSearchHearConfigJSONObject.optString("placeholderTextColor", "").trim();
            }
            if(customSearchHearConfigJSONObject.isNull("type")) {
                type = "";
            } else {
                type = customSearchHearConfigJSONObject.optString("type", "").trim();
            }
            action = customSearchHearConfigJSONObject.optString("action", "").trim();
        }

        customSerachInitHeader = View.inflate(context, R.layout.hljsn_search_custom_init_header, null);
        searchInitEditText = (EditText) customSerachInitHeader.findViewById(R.id.searchInitEditText);
        ImageView searchInitImageView = (ImageView) customSerachInitHeader.findViewById(R.id.searchInitImageView);
        // A non-focusable field never takes the keyboard, so a tap goes to the click listener set
        // below.
        if (!"input".equalsIgnoreCase(type)) {
            searchInitEditText.setFocusable(false);
            searchInitEditText.setFocusableInTouchMode(false);
        }
        // "default" shows the bundled search drawable, a null or empty icon hides the image view,
        // and any other name loads a PNG asset.
        if(TextUtils.isEmpty(icon) || "default".equals(icon)) {
            if("default".equals(icon)) {
                searchInitImageView.setImageResource(R.drawable.hljsn_custom_header_search);
            }
            else {
                searchInitImageView.setVisibility(View.GONE);
            }
        } else {
            try {
                // For example, icon "scan" opens "scan.png" in the gmu icon asset folder; a
                // missing file throws IOException and the image view keeps its inflated look.
                InputStream inputStream = context.getAssets().open(String.format(GmuUtils.constructAssetName("gmu/gmu_icon") + "/%s.png", icon));
                if (inputStream != null) {
                    BitmapDrawable bmpdw = new BitmapDrawable((Resources) null, BitmapFactory.decodeStream(inputStream));
                    searchInitImageView.setImageDrawable(bmpdw);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // This rounded background, with an 8 pixel corner radius, replaces the inflated view's own
        // background.
        GradientDrawable gd=new GradientDrawable();
        gd.setCornerRadius(8);
        if (!TextUtils.isEmpty(backgroundColor)) {
            try {
                // Color.parseColor throws on strings it cannot read, such as "#12", and the catch
                // then applies the same fallback as an empty value.
                gd.setColor(Color.parseColor(backgroundColor));
            } catch (Exception e) {
                gd.setColor(Color.parseColor("#ffffff"));
            }
        } else {
            gd.setColor(Color.parseColor("#ffffff"));
        }
        customSerachInitHeader.setBackgroundDrawable(gd);

        // The placeholder is a hint in input mode, so it disappears once the user types, but real
        // text in click mode; its color follows the same parse-or-fallback rule.
        if ("input".equalsIgnoreCase(type)) {
            searchInitEditText.setHint(placeholderText);
            if (!TextUtils.isEmpty(placeholderTextColor)) {
                try {
                    searchInitEditText.setHintTextColor(Color.parseColor(placeholderTextColor));
                } catch (Exception e) {
                    searchInitEditText.setHintTextColor(Color.parseColor("#a9a9a9"));
                }
            } else {
                searchInitEditText.setHintTextColor(Color.parseColor("#a9a9a9"));
            }
        } else {
            searchInitEditText.setText(placeholderText);
            if (!TextUtils.isEmpty(placeholderTextColor)) {
                try {
                    searchInitEditText.setTextColor(Color.parseColor(placeholderTextColor));
                } catch (Exception e) {
                    searchInitEditText.setTextColor(Color.parseColor("#a9a9a9"));
                }
            } else {
                searchInitEditText.setTextColor(Color.parseColor("#a9a9a9"));
            }
        }

        final String finalAction = action;
        if ("input".equalsIgnoreCase(type)) {
            // Each edit sends the whole current text to searchOnClick, including an empty string
            // when the field is cleared.
            searchInitEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if(callback != null){
                        callback.searchOnClick(s.toString());
                    }
                }
            });
        } else {
            // The callback hears "click" first; the gmu opens only for a non-empty action, so a
            // null or blank action only notifies.
            searchInitEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(callback != null){
                        callback.searchOnClick("click");
                    }
                    if (!TextUtils.isEmpty(finalAction)) {
                        GmuManager.getInstance().openGmu(context, finalAction);
                    }
                }
            });
        }

        header.setCustomTitleView(customSerachInitHeader);
    }
}
