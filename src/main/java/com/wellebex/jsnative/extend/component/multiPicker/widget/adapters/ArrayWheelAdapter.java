/*
 * Shows array elements by index; a null element shows as empty text, and an index outside the
 * array gives null text. The array is kept as given, not copied, so changes to it appear when rows
 * are next built.
 */
package com.wellebex.jsnative.extend.component.multiPicker.widget.adapters;

import android.content.Context;

/**
 * A wheel adapter over an array; each row shows the item's toString().
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index >= 0 && index < items.length) {
            T item = items[index];
            return item == null ? "" : item.toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }
}
