/*
 * getItem may reuse convertView and may return null for an index it cannot show; WheelView puts a
 * blank view there.
 */
package com.wellebex.jsnative.extend.component.multiPicker.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * Rows of a WheelView.
 */
public interface WheelViewAdapter {
    int getItemsCount();

    View getItem(int index, View convertView, ViewGroup parent);
}
