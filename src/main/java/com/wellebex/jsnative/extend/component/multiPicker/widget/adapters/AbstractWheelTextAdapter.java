/*
 * Builds the row for each valid index by reusing a TextView convertView or creating a new one. The
 * row is filled with getItemText, with null becoming empty text, and then configureTextView is
 * applied. Colour and size are read when a row is built, so changes show only on rows built
 * afterwards. An out-of-range index gives null, which WheelView replaces with a blank view.
 */
package com.wellebex.jsnative.extend.component.multiPicker.widget.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A wheel adapter whose rows are TextViews of one colour and size; subclasses give the text of
 * each row and may restyle it in configureTextView.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
    protected Context context;
    private int textColor = Color.BLACK;
    /**
     * Pixels; applied with COMPLEX_UNIT_PX, so no density or font scaling is added.
     */
    private float textSize = 24;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * @param textSize size in pixels
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    /**
     * The index of the selected row, told by the wheel when its current item changes.
     */
    public void setCurrentValue(int value) {
    }

    protected abstract CharSequence getItemText(int index);

    protected void configureTextView(TextView view) {
        view.setTextColor(textColor);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // setLines(1) shows exactly one line of text per row.
        view.setLines(1);
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        // A convertView that is not a TextView is ignored and a new TextView is made.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        CharSequence text = getItemText(index);
        view.setText(text == null ? "" : text);
        configureTextView(view);
        return view;
    }
}
