/*
 * Keeps an index, currentItem, and five child views that stand for the items from two above it to
 * two below it. Every change of the index or of the adapter's data goes through rebuild, which
 * reuses the old children slot by slot as convert views. setViewAdapter must run first:
 * setCurrentItem returns early and touches are refused while there is no adapter. A press becomes
 * a scroll once the drag covers a full row height, and a press that never scrolls counts as a tap
 * when released.
 */
package com.bririlin.bibicargo.kankan.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.bririlin.bibicargo.kankan.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel that shows the adapter's items around one current item. Dragging moves the
 * current item an item per row height; a tap reports the item under the finger.
 */
public class WheelView extends LinearLayout {
    /**
     * An odd count keeps the current item in the middle slot, with 5 / 2 = 2 rows on each side.
     */
    private static final int VISIBLE_ITEMS = 5;
    private WheelViewAdapter viewAdapter;
    /**
     * Starts at 0, and every value set through setCurrentItem is clamped to 0..count-1.
     */
    private int currentItem;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    /**
     * downY and downItem are captured on ACTION_DOWN, so each move is measured from the press and
     * not from the previous move.
     */
    private float downY;
    private int downItem;
    private boolean scrolling;

    /**
     * Any data change in the adapter rebuilds the visible rows around the same currentItem.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        // The old adapter is unregistered so its later changes no longer rebuild this wheel.
        if (this.viewAdapter != null) {
            this.viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        this.viewAdapter = viewAdapter;
        viewAdapter.registerDataSetObserver(dataObserver);
        rebuild();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        // Clamped to the ends: with 10 items, 12 becomes 9 and -3 becomes 0. An unchanged index
        // neither rebuilds nor notifies.
        index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            // Rebuilding before notifying means the listeners already see the new rows.
            rebuild();
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    /** Lays out the items from current - 2 to current + 2, empty items past either end. */
    private void rebuild() {
        // The old children are kept before removal so that slot i can hand its view back to the
        // adapter for reuse.
        List<View> old = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            old.add(getChildAt(i));
        }
        removeAllViews();
        int first = currentItem - VISIBLE_ITEMS / 2;
        for (int i = 0; i < VISIBLE_ITEMS; i++) {
            int index = first + i;
            View cached = i < old.size() ? old.get(i) : null;
            // With currentItem 0 the indices are -2 to 2, so the first two slots come from
            // getEmptyItem.
            View item = index >= 0 && index < viewAdapter.getItemsCount()
                    ? viewAdapter.getItem(index, cached, this) : viewAdapter.getEmptyItem(cached, this);
            // A null from the adapter is replaced by a blank view, so every slot keeps its height.
            if (item == null) {
                item = new View(getContext());
            }
            item.setBackgroundColor(index == currentItem ? Color.LTGRAY : Color.TRANSPARENT);
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight()));
        }
    }

    /**
     * 40 dp converted to pixels and truncated, so density 2.0 gives 80 px. The same value sets
     * each row's height and converts drag distance into steps.
     */
    private int itemHeight() {
        return (int) (40 * getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Taking every event keeps the item views from receiving touches, so all taps and drags
        // reach onTouchEvent.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (viewAdapter == null) {
            return false;
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downY = event.getY();
            downItem = currentItem;
            scrolling = false;
            // Returning true for the press is what makes the later move and up events arrive here.
            return true;
        case MotionEvent.ACTION_MOVE:
            // Distance from the press in whole rows, truncated toward zero, with an upward drag
            // counting as positive. With 80 px rows, a 170 px upward drag gives 2, so current
            // becomes downItem + 2.
            int steps = (int) ((downY - event.getY()) / itemHeight());
            // Scrolling starts only at the first full row and notifies the start listeners once.
            // After that, a return to 0 steps still counts as scrolling and moves current back to
            // downItem.
            if (steps != 0 && !scrolling) {
                scrolling = true;
                for (OnWheelScrollListener listener : scrollingListeners) {
                    listener.onScrollingStarted(this);
                }
            }
            if (scrolling) {
                setCurrentItem(downItem + steps);
            }
            return true;
        case MotionEvent.ACTION_UP:
            if (scrolling) {
                scrolling = false;
                for (OnWheelScrollListener listener : scrollingListeners) {
                    listener.onScrollingFinished(this);
                }
            } else {
                // The touched slot is y divided by the row height, offset from current by two:
                // current 5, y 100 px and 80 px rows give slot 1 and index 4. Slots past either
                // end of the data report nothing.
                int index = currentItem - VISIBLE_ITEMS / 2 + (int) (event.getY() / itemHeight());
                if (index >= 0 && index < viewAdapter.getItemsCount()) {
                    for (OnWheelClickedListener listener : clickingListeners) {
                        listener.onItemClicked(this, index);
                    }
                }
            }
            return true;
        default:
            // Other actions, ACTION_CANCEL among them, go to the default handling and leave
            // scrolling as it was until the next ACTION_DOWN clears it.
            return super.onTouchEvent(event);
        }
    }
}
