/*
 * Text source for a wheel: item count, the string at an index, and the maximum length.
 */
package com.pelvalor.android.weight.datepicker.wheelview;

public interface WheelAdapter {
    
    int getItemsCount();
    
    String getItem(int index);
    
    int getMaximumLength();
}
