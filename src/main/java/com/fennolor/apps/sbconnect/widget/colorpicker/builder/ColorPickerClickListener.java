/*
 * Callback receiving the dialog, the last selected colour and all colours.
 */
package com.fennolor.apps.sbconnect.widget.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {

  void onClick(DialogInterface dialog, int lastSelectedColor, Integer[] allColors);
}
