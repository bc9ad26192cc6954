/*
 * Maps a wheel type to a new renderer on each call: FLOWER gives a FlowerColorWheelRenderer and
 * CIRCLE a SimpleColorWheelRenderer. Any other value throws IllegalArgumentException, and a null
 * type throws NullPointerException at the switch.
 */
package com.fennolor.apps.sbconnect.widget.colorpicker.builder;

import com.fennolor.apps.sbconnect.widget.colorpicker.ColorPickerView;
import com.fennolor.apps.sbconnect.widget.colorpicker.renderer.AbsColorWheelRenderer;
import com.fennolor.apps.sbconnect.widget.colorpicker.renderer.ColorWheelRenderer;
import com.fennolor.apps.sbconnect.widget.colorpicker.renderer.FlowerColorWheelRenderer;
import com.fennolor.apps.sbconnect.widget.colorpicker.renderer.SimpleColorWheelRenderer;

public class ColorWheelRendererBuilder {

  public static ColorWheelRenderer getRenderer(ColorPickerView.WHEEL_TYPE wheelType) {
    AbsColorWheelRenderer renderer;
    switch (wheelType){
      case FLOWER:
        renderer = new FlowerColorWheelRenderer();
        break;
      case CIRCLE:
        renderer = new SimpleColorWheelRenderer();
        break;
      default:
        throw new IllegalArgumentException("wrong WHEEL_TYPE");
    }
    return renderer;
  }
}
