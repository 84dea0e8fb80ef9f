package com.wellebex.quotationgmu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellebex.gmubase.widget.PageBaseFragment;

/** Test stand-in for the optional quotation module's page, which the fragmentview component loads by name. */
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
