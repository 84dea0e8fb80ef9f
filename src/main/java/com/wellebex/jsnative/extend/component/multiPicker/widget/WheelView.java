/*
 * Keeps currentItem plus the pixel drag not yet turned into rows (scrollingOffset). Touch events
 * go to a GestureDetector, whose fling handler jumps several rows at once, and to onTouchEvent.
 * onTouchEvent turns each whole row dragged into a setCurrentItem call and shifts the rows by the
 * remainder. On release the remainder is rounded to a row, unless a fling already settled the
 * gesture. Each change rebuilds the row views through layoutRows, which gives every row an equal
 * share of the height.
 */
package com.wellebex.jsnative.extend.component.multiPicker.widget;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.wellebex.jsnative.extend.component.multiPicker.widget.adapters.AbstractWheelTextAdapter;
import com.wellebex.jsnative.extend.component.multiPicker.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel: shows visibleItems rows from the adapter centred on the current item. Dragging
 * moves the rows, and on release (or fling) the wheel snaps to the item nearest the centre. Every
 * change of the current item is told to the changing listeners.
 */
public class WheelView extends LinearLayout {
    private WheelViewAdapter viewAdapter;
    private int visibleItems = 5;
    private int currentItem = 0;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final GestureDetector gestureDetector;
    /**
     * Y of the previous touch event, used for per-move deltas.
     */
    private float lastY;
    /**
     * Drag in pixels not yet applied as whole rows. Positive means dragged down, which moves
     * toward lower indexes.
     */
    private float scrollingOffset;
    /**
     * Set by onFling, so the ACTION_UP case does not snap a second time.
     */
    private boolean flung;

    public WheelView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                int itemHeight = getItemHeight();
                if (itemHeight > 0) {
                    // A fling travels about a tenth of a second of its speed, in whole rows.
                    int rows = Math.round((scrollingOffset + velocityY / 10f) / itemHeight);
                    scrollingOffset = 0;
                    flung = true;
                    setCurrentItem(currentItem - rows);
                    // Relayout is still needed because setCurrentItem skips it when the item is
                    // unchanged, and the rows may still carry a translation.
                    layoutRows();
                }
                return true;
            }
        });
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        // No clamp here: zero or negative leaves no rows and makes getItemHeight return 0, which
        // stops dragging.
        layoutRows();
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        viewAdapter = adapter;
        // Clamps the kept index into the new adapter; an empty adapter gives 0. Listeners are not
        // told of this change.
        if (viewAdapter != null && currentItem >= viewAdapter.getItemsCount()) {
            currentItem = Math.max(0, viewAdapter.getItemsCount() - 1);
        }
        if (viewAdapter instanceof AbstractWheelTextAdapter) {
            ((AbstractWheelTextAdapter) viewAdapter).setCurrentValue(currentItem);
        }
        layoutRows();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        // Clamps to the adapter's range. Without an adapter, or with no items, only negative
        // values are raised to 0.
        if (viewAdapter != null && viewAdapter.getItemsCount() > 0) {
            index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
        } else if (index < 0) {
            index = 0;
        }
        // An unchanged index returns before relayout and before the listeners, so a caller that
        // needs fresh rows must call layoutRows itself.
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        if (viewAdapter instanceof AbstractWheelTextAdapter) {
            ((AbstractWheelTextAdapter) viewAdapter).setCurrentValue(currentItem);
        }
        layoutRows();
        // Iterates over a copy, so a listener can add listeners without a
        // ConcurrentModificationException.
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, old, currentItem);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int getItemHeight() {
        // Integer division: a 250px wheel with 5 rows gives 50. Before layout the height is 0,
        // which disables dragging.
        return visibleItems > 0 ? getHeight() / visibleItems : 0;
    }

    /**
     * Rebuilds the rows around the current item, reusing the old row views.
     */
    private void layoutRows() {
        List<View> old = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            old.add(getChildAt(i));
        }
        removeAllViews();
        // Centres the current item. For example, visibleItems 5 and item 7 show 5..9. Indexes
        // outside the adapter come back null and become blank views.
        int first = currentItem - visibleItems / 2;
        for (int i = 0; i < visibleItems; i++) {
            // Old rows are handed back by position as convertView, so they can be reused.
            View convert = i < old.size() ? old.get(i) : null;
            View row = viewAdapter == null ? null : viewAdapter.getItem(first + i, convert, this);
            if (row == null) {
                row = new View(getContext());
            }
            // Detaches a returned view that is still attached elsewhere, because addView rejects a
            // view that already has a parent.
            if (row.getParent() != null) {
                ((LinearLayout) row.getParent()).removeView(row);
            }
            // Clears any drag offset left on a reused row.
            row.setTranslationY(0);
            // Height 0 with weight 1 gives every row an equal share of the wheel.
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false when there is no adapter lets the parent handle the touch.
        if (!isEnabled() || viewAdapter == null) {
            return false;
        }
        // Fed first, so on the release that ends a fling, onFling runs and sets flung before the
        // ACTION_UP case below checks it.
        gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                scrollingOffset = 0;
                flung = false;
                // Stops a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                scrollingOffset += event.getY() - lastY;
                lastY = event.getY();
                int itemHeight = getItemHeight();
                if (itemHeight > 0) {
                    // Whole rows dragged past the centre change the current item at once; the rest
                    // of the distance only moves the rows.
                    int rows = (int) (scrollingOffset / itemHeight);
                    if (rows != 0) {
                        int before = currentItem;
                        setCurrentItem(currentItem - rows);
                        // Subtracts only the rows actually moved after clamping; after moving two
                        // rows from 95px, 15px remain.
                        scrollingOffset -= (before - currentItem) * itemHeight;
                        // At either end nothing moved, so the offset is dropped instead of growing
                        // past the edge.
                        if (before == currentItem) {
                            scrollingOffset = 0;
                        }
                    }
                }
                for (int i = 0; i < getChildCount(); i++) {
                    // The remainder is shown by shifting every row by the same amount.
                    getChildAt(i).setTranslationY(scrollingOffset);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!flung) {
                    int h = getItemHeight();
                    // Rounds to the nearest row: 25px of a 40px row snaps one row, while 15px
                    // snaps back.
                    int rows = h > 0 ? Math.round(scrollingOffset / h) : 0;
                    scrollingOffset = 0;
                    setCurrentItem(currentItem - rows);
                    // Relayout also clears row translation when the item did not change.
                    layoutRows();
                }
                break;
            default:
                break;
        }
        // Consumes every event, so the moves and the release keep coming to this view.
        return true;
    }
}
