package com.bririlin.bibicargo.kankan.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface.
 * <p>Common interface for wheel items providers.
 * <p>Adapter keeps a number of items which can be obtained by
 * index from 0 to number of items-1 via {@link #getItem(int, View, ViewGroup)} method
 */
public interface WheelViewAdapter {

    /**
     * Gets items count
     *
     * @return the count of wheel items
     */
    public int getItemsCount();

    /**
     * Get a View that displays the data at the specified position in the data set.
     *
     * @param index The position of the item within the adapter's data set of the item whose view we want.
     * @param cachedView a View that can be used, set to null if can't
     * @param parent The parent that this view will eventually be attached to
     * @return A View corresponding to the data at the specified position.
     */
    public View getItem(int index, View cachedView, ViewGroup parent);

    /**
     * Gets empty item.
     *
     * @param cachedView a View that can be used, set to null if can't
     * @param parent The parent that this view will eventually be attached to
     * @return An empty View for use in cases when item is empty.
     */
    public View getEmptyItem(View cachedView, ViewGroup parent);

    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     *
     * @param observer the object that gets notified when the data set changes.
     */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered via
     * {@link #registerDataSetObserver(DataSetObserver)}. The
     * specified observer will no longer receive any notification of data set changes.
     *
     * @param observer the object to unregister.
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}
