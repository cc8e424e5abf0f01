package com.bririlin.bibicargo.kankan.wheel;

/**
 * Wheel adapter interface.
 * <p>Common interface for wheel items providers. 
 * <p>Adapter keeps a number of items which can be obtained by 
 * index from 0 to number of items-1 via {@link #getItem(int)} method
 * Adapter can also provide item's maximum length. 
 */
@Deprecated
public interface WheelAdapter {
	
	/**
	 * Gets items count
	 * 
	 * @return the count of wheel items
	 */
	public int getItemsCount();
	
	/**
     * Gets a wheel item by index.
     *
     * @param index the item index
     * @return the wheel item text
     */
	public String getItem(int index);
	
	/**
	 * Gets maximum item length.
	 * 
	 * @return the maximum item length
	 */ 
	public int getMaximumLength();
}
