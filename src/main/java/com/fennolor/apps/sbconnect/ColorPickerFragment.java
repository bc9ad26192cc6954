/*
 * Shows a colour picker with lightness and alpha sliders and stores the chosen values in
 * preferences. The slot preferenceSlot holds colour, lightness and alpha under field indexes 0, 1
 * and 2. When a dial segment index is given, the colour, alpha and lightness are also stored under
 * keys index+100, index+200 and index+300. onCreateView reads the segment index and colour from
 * the arguments, and onActivityCreated binds views and listeners before turning on saving.
 * onResume runs bindColorListeners again with saving already on.
 */
package com.fennolor.apps.sbconnect;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennolor.apps.sbconnect.widget.colorpicker.ColorPickerView;
import com.fennolor.apps.sbconnect.widget.colorpicker.OnColorChangedListener;
import com.fennolor.apps.sbconnect.widget.colorpicker.OnColorSelectedListener;
import com.fennolor.apps.sbconnect.widget.colorpicker.slider.AlphaSlider;
import com.fennolor.apps.sbconnect.widget.colorpicker.slider.LightnessSlider;
import com.fennolor.apps.sbconnect.widget.colorpicker.slider.OnValueChangedListener;

public class ColorPickerFragment extends Fragment {
    private TextView hexValueText = null;
    private ColorPickerView colorPickerView;
    private LightnessSlider lightnessSlider = null;
    private AlphaSlider alphaSlider = null;
    /**
     * Last colour reported by the picker. Until a report arrives it keeps this starting value,
     * which the sliders receive in bindColorListeners.
     */
    private int selectedColor = 0xbcc27b96;
    /**
     * Preference slot for the picker's colour, lightness and alpha; left at 0 in this class.
     */
    private int preferenceSlot = 0;
    /**
     * False until onActivityCreated has finished its first bindColorListeners call, so any colour
     * listener call during that setup stores nothing.
     */
    private boolean saveEnabled = false;

    /**
     * Segment being edited, or -1 when no arguments were given; the per-segment keys are written
     * only when it is 0 or more.
     */
    private int dialSegmentIndex = -1;
    /**
     * Colour the picker starts from: taken from the arguments, otherwise opaque white; the colour
     * listeners update it once saving is on.
     */
    private int dialSegmentColor = 0xFFFFFFFF;
    private LinearLayout previewLayout;

    /**
     * Attaches the colour listeners and links the sliders. It then restores the picker from
     * dialSegmentColor plus the slot's stored lightness and alpha. Any exception is printed and
     * swallowed.
     */
    private void bindColorListeners() {
        try {
            if (colorPickerView != null) {
                colorPickerView.addOnColorChangedListener(new OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int color) {
                        Log.debug("SBConnect.ColorPickerFragment", "onColorChanged: 0x" + Integer.toHexString(color) + " selectedColor " + color);
                        if (hexValueText != null) {
                            // Integer.toHexString drops leading zeros, so 0x00FF0000 shows as
                            // 0xff0000 while 0xFFFFFFFF shows as 0xffffffff. The null check on
                            // this text view also gates all saving below.
                            hexValueText.setText("0x" + Integer
                                    .toHexString(color));

                            selectedColor = color;

                            if (saveEnabled) {
                                dialSegmentColor = color;
                                if (dialSegmentIndex > -1) {
                                    // Per-segment keys sit in bands of 100: for segment 3 the
                                    // alpha goes to key 203 and the colour to 103. The float alpha
                                    // is truncated toward zero to an int.
                                    PreferencesUtils.setSegmentColor(getActivity(), dialSegmentIndex + 200, (int) colorPickerView.getAlphaValue());
                                    PreferencesUtils.setSegmentColor(getActivity(), dialSegmentIndex + 100, color);
                                }
                                PreferencesUtils.setColorPickerColor(getActivity(), preferenceSlot, 0, color);
                                PreferencesUtils.setColorPickerColor(getActivity(), preferenceSlot, 2, colorPickerView.getAlphaValue());
                                PreferencesUtils.setColorPickerColor(getActivity(), preferenceSlot, 1, colorPickerView.getLightnessValue());
                            }
                        }
                    }
                });

                // Same bookkeeping as onColorChanged, run for the selected-colour event.
                colorPickerView.addOnColorSelectedListener(new OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int color) {
                        Log.debug("SBConnect.ColorPickerFragment", "onColorSelected: 0x" + Integer.toHexString(color) + " selectedColor " + color);
                        if (hexValueText != null) {
                            hexValueText.setText("0x" + Integer
                                    .toHexString(color));

                            selectedColor = color;

                            if (saveEnabled) {
                                dialSegmentColor = color;
                                if (dialSegmentIndex > -1) {
                                    PreferencesUtils.setSegmentColor(getActivity(), dialSegmentIndex + 200, (int) colorPickerView.getAlphaValue());
                                    PreferencesUtils.setSegmentColor(getActivity(), dialSegmentIndex + 100, color);
                                }
                                PreferencesUtils.setColorPickerColor(getActivity(), preferenceSlot, 0, color);
                                PreferencesUtils.setColorPickerColor(getActivity(), preferenceSlot, 2, colorPickerView.getAlphaValue());
                                PreferencesUtils.setColorPickerColor(getActivity(), preferenceSlot, 1, colorPickerView.getLightnessValue());
                            }
                        }
                    }
                });

                // Together with the setColorPicker calls below, this links picker and sliders in
                // both directions.
                colorPickerView.setAlphaSlider(alphaSlider);
                colorPickerView.setLightnessSlider(lightnessSlider);

                // The loaded colour is ignored; the picker starts from dialSegmentColor, which
                // comes from the arguments or defaults to opaque white, and then follows the colours
                // chosen once saving is enabled.
                PreferencesUtils.getColorPickerColor(getActivity(), preferenceSlot, 0);
                float colorAlpha = PreferencesUtils.getColorPickerColor(getActivity(), preferenceSlot, 2);
                float colorLightness = PreferencesUtils.getColorPickerColor(getActivity(), preferenceSlot, 1);

                Log.debug("SBConnect.ColorPickerFragment", "colorPicker " + dialSegmentColor);
                Log.debug("SBConnect.ColorPickerFragment", "colorAlpha " + colorAlpha);
                Log.debug("SBConnect.ColorPickerFragment", "colorLightness " + colorLightness);

                // The colour is set first, then lightness and alpha read from the slot, such as
                // slot 0 field 1 for lightness.
                colorPickerView.setInitialColor(dialSegmentColor, true);
                colorPickerView.setLightness(colorLightness);
                colorPickerView.setAlpha(colorAlpha);
            }

            if (lightnessSlider != null) {
                lightnessSlider.setColorPicker(colorPickerView);
                lightnessSlider.setColor(selectedColor);
                // Slider moves are stored whether or not saveEnabled is set. Lightness goes to
                // slot field 1 and, for segment 3, to key 303 as a truncated int.
                lightnessSlider.setOnValueChangedListener(new OnValueChangedListener() {
                    @Override
                    public void onValueChanged(float value) {
                        Log.debug("SBConnect.ColorPickerFragment", "mlightness_slider value  " + value);
                        PreferencesUtils.setColorPickerColor(getActivity(), preferenceSlot, 1, value);
                        if (dialSegmentIndex > -1) {
                            PreferencesUtils.setSegmentColor(getActivity(), dialSegmentIndex + 300, (int) value);
                        }
                    }
                });
            }

            if (alphaSlider != null) {
                alphaSlider.setColorPicker(colorPickerView);
                alphaSlider.setColor(selectedColor);
                // Alpha goes to slot field 2 and to key index+200, the same key the colour
                // listeners write.
                alphaSlider.setOnValueChangedListener(new OnValueChangedListener() {
                    @Override
                    public void onValueChanged(float value) {
                        Log.debug("SBConnect.ColorPickerFragment", "mAlpha_slider value  " + value);
                        PreferencesUtils.setColorPickerColor(getActivity(), preferenceSlot, 2, value);
                        if (dialSegmentIndex > -1) {
                            PreferencesUtils.setSegmentColor(getActivity(), dialSegmentIndex + 200, (int) value);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs getView() to be non-null, so it runs from onActivityCreated, after onCreateView has
     * inflated the layout.
     */
    private void bindViews() {
        hexValueText = (TextView) getView().findViewById(R.id.color_hex_value);
        colorPickerView = (ColorPickerView) getView().findViewById(R.id.color_picker_view);
        lightnessSlider = (LightnessSlider) getView().findViewById(R.id.v_lightness_slider);
        alphaSlider = (AlphaSlider) getView().findViewById(R.id.v_alpha_slider);
        previewLayout = (LinearLayout) getView().findViewById(R.id.ll_color_preview);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Log.debug("SBConnect.ColorPickerFragment", "[onActivityCreated]");

        bindViews();
        bindColorListeners();

        saveEnabled = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_color_picker, container, false);

        Bundle args = getArguments();

        if (args != null) {
            // Bundle.getInt returns 0 for a missing key, so arguments without these keys give
            // segment 0 and the colour 0, fully transparent black.
            dialSegmentIndex = args.getInt("DialSegmentIndex");
            dialSegmentColor = getArguments().getInt("DialSegmentColor");
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.debug("SBConnect.ColorPickerFragment", "[onDestroy]");
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.debug("SBConnect.ColorPickerFragment", "[onPause]");
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.debug("SBConnect.ColorPickerFragment", "[onResume]");

        // Runs on every resume. saveEnabled is already true by then, so values restored here pass
        // through listeners that save.
        bindColorListeners();
    }

    @Override
    public void onStop() {
        super.onStop();

        Log.debug("SBConnect.ColorPickerFragment", "onStop");
    }

}
