/*
 * Shows a page with one button whose click handler reads index 10 of an empty int array, so every
 * click throws and ends the app.
 */
package com.wellebex.gmubase.widget;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.wellebex.gmubase.R;

public class CrashTest extends PageBaseFragment {
    Button btnHello;

    @Override
    protected void onInitPage() {
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.hlgb_activity_crash_test, null);
        btnHello = (Button) view.findViewById(R.id.btn_hello);
        btnHello.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 故意越界访问以触发崩溃
                int SS[] = new int[]{};
                // SS has length 0, so evaluating SS[10] throws ArrayIndexOutOfBoundsException
                // before Log.i is ever called.
                Log.i("CrashTest", "onClick: " + SS[10]);
            }
        });
        return view;
    }
}
