/*
 * Wheel adapter for string items that shows the item whose index equals currentValue fully opaque
 * and at full height, and every other item faded and shrunk. getItem records the index being built
 * before it delegates, so that configureTextView, when called during that build, compares the
 * right index with currentValue.
 */
package com.wellebex.jsnative.extend.component.multiPicker.widget.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ArrayAdapter extends ArrayWheelAdapter<String> {
    int currentValue;
    int currentItem;

    public ArrayAdapter(Context context, String[] items, int current) {
        super(context, items);
        this.currentValue = current;
    }

    @Override
    protected void configureTextView(TextView view) {
        super.configureTextView(view);
        view.setTextColor(Color.parseColor("#030000"));
        if (currentItem == currentValue) {
            view.setAlpha(1.0f);
            view.setScaleY(1f);
        } else {
            view.setAlpha(0.2f);
            view.setScaleY(0.8f);
        }
        view.setPadding(0, 15, 0, 15);
        view.setTypeface(Typeface.DEFAULT);
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // Set before delegating so that a configureTextView call made while this item is built
        // sees this index rather than the previous one.
        currentItem = index;
        return super.getItem(index, convertView, parent);
    }

    @Override
    public void setCurrentValue(int value) {
        currentValue = value;
    }

}
