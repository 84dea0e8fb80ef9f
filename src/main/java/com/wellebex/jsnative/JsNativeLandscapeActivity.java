/*
 * Locks the wrapper activity to landscape and writes CommonJsNativeFragment's class name into the
 * intent extras under the fragment-class key.
 */
package com.wellebex.jsnative;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.wellebex.gmubase.widget.FragmentWrapperActivity;

import java.util.HashMap;
import java.util.Map;

public class JsNativeLandscapeActivity extends FragmentWrapperActivity {

    @Override
    public void setScreenOritention(){
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    protected void onInitPage() {
        super.onInitPage();
        // getExtras hands back a copy, so the key reaches the intent only through putExtras; with
        // no extras no key is set.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            bundle.putString("bundle_key_fragment_class", CommonJsNativeFragment.class.getName());
            getIntent().putExtras(bundle);
        }
    }

    @Override
    public Map<String, String> outputParams() {
        return new HashMap<>();
    }
}
