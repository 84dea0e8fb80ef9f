package com.wellebex.quotationgmu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellebex.gmubase.widget.PageBaseFragment;

/**
 * Stand-in for the quote module's page (outside code: not in this tree, not served). The fragment view
 * component (fragmentname "globalquote") loads it by name; it shows a plain text page.
 */
public class QuotationGmuFragment extends PageBaseFragment {
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getActivity());
        view.setText("quotes");
        return view;
    }

    @Override
    protected void onInitPage() {
    }
}
