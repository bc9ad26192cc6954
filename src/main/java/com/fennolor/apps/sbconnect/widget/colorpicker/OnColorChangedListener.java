package com.fennolor.apps.sbconnect.widget.colorpicker;

/**
 * Interface to be invoked when a color is changed
 * inside a ColorPicker
 */
public interface OnColorChangedListener {
    /**
     * Called every time a color has been selected
     * in the ColorPickerView.
     *
     * @param selectedColor The selected color.
     */
    void onColorChanged(int selectedColor);
}
