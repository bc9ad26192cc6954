package com.fennolor.apps.sbconnect.widget.colorpicker;

/**
 * Interface definition for a callback to be invoked when a color has been
 * selected.
 */
public interface OnColorSelectedListener {

    /**
     * Called when a color has been selected.
     * 
     * @param color The color that has been selected.
     */
    void onColorSelected(int color);
}
