/*
 * Shows a three-position dial for a sound profile's Dolby strength, plus a description text that
 * can be expanded. onActivityCreated reads the profile and its Dolby settings from the arguments
 * and sets the dial from the stored strength. When both are present, it installs a listener.
 * During a drag the listener maps the dial position to strength 1, 2 or 3 in the local settings
 * object. On release it snaps the dial to 0, 50 or 100 and writes the strength through the
 * settings manager. A description of at least 70 characters is cut to its first 70 with a
 * clickable read-more link after it.
 */
package com.fennolor.apps.sbconnect;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennolor.apps.sbconnect.widget.DialSeekBarView;
import com.fennolor.logic.sbxapplogic.SoundExperience.SbxSoundExpProfile;
import com.fennolor.logic.sbxapplogic.SoundExperience.SbxSoundExpProfileManager;
import com.fennolor.logic.sbxapplogic.SoundExperience.SbxSoundExpProfileSettings;
import com.fennolor.logic.sbxapplogic.SoundExperience.SbxSoundExpProfileSettingsManager;

public class DolbyDecoderFragment extends Fragment {
    private static final String TAG = DolbyDecoderFragment.class.getName();

    private DialSeekBarView dolbySeekBar = null;
    private TextView descriptionView = null;
    private SbxSoundExpProfileSettings profileSettings;
    private SbxSoundExpProfile profile;
    private SbxSoundExpProfileSettingsManager settingsManager;
    private SbxSoundExpProfileManager profileManager;


    /**
     * This method will set the correct value of the dolby seek bar
     * using the data from corresponding sound settings of the profile
     */
    private void applyDolbySettings(SbxSoundExpProfileSettings profileSettings) {
        float progressValue;
        int val1;
        if(dolbySeekBar != null) {
            dolbySeekBar.setColor(0xFF1DE9B6);
            // Strength 1 maps to 0, 2 to 50 and any other value to 100, the same stops
            // onStopTrackingTouch snaps to; here false is passed where the stop handler passes
            // true.
            if(profileSettings.getStrength() == 1) {
                // this means its off
                progressValue = 0;
                val1 = 0;
            } else if(profileSettings.getStrength() == 2) {
                // this means downmix
                progressValue = 50;
                val1 = 50;
            } else {
                progressValue = 100;
                val1 = 100;
            }
            dolbySeekBar.setProgress((int)progressValue, val1 ,false);
        }
    }

    /**
     * This method builds the span string for the dolby description string,
     * while also setting the onclick function for the read-more text
     * @return the SpannableString of the dolby description
     */
    private SpannableString buildDescriptionSpan() {
        StringBuilder sb = new StringBuilder();
        // substring(0, 70) throws on a description shorter than 70 characters, so the caller only
        // builds the span when the length is at least 70.
        String text = getResources().getString(R.string.dolby_description).substring(0,70);
        sb.append(text);
        String readmore = getResources().getString(R.string.read_more_expandable);
        sb.append(" ");
        sb.append(readmore);
        SpannableString fullStr = new SpannableString(sb.toString());

        ClickableSpan readMoreAction = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // set the full text of dolby description
                descriptionView.setText(getResources().getString(R.string.dolby_description));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The base call applies the link styling; only the underline is then removed.
                ds.setUnderlineText(false);
            }
        };
        // The span covers only the read-more text, starting after the 70 kept characters and the
        // space; with a 9-character read-more string it spans indices 71 up to, but not including,
        // 80.
        if (text.length() >= 70) {
            fullStr.setSpan(readMoreAction, text.length() + 1,
                    text.length() + 1 +
                            getResources().getString(R.string.read_more_expandable).length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return fullStr;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dolbySeekBar = (DialSeekBarView) getView().findViewById(R.id.prostudio_dolby);


        // retrieve the manager instances from the application services
        profileManager = SbxSoundExpProfileManager.getInstance(AppServices.getInstance().getDeviceManager(), getActivity());
        // The settings manager is fetched from the profile manager by type; it receives the new
        // strength in onStopTrackingTouch.
        settingsManager = (SbxSoundExpProfileSettingsManager) profileManager.getManager(SbxSoundExpProfileManager.ManagerType.SOUND_SETTINGS);

        // retrieve arguments
        profile = getArguments().getParcelable("profile_name");
        profileSettings = getArguments().getParcelable("profile_dolby_settings");
        descriptionView = (TextView) getView().findViewById(R.id.tv_dolby_desc);

        // Without either argument, the dial gets no initial value and no listener, and only the
        // description is set.
        if (profile != null && profileSettings != null) {
            applyDolbySettings(profileSettings);

            // if its the dolby seekbar initialize the following
            if (dolbySeekBar != null) {
                dolbySeekBar.setOnSeekBarChangeListener(new DialSeekBarView.OnSeekBarChangeListener() {
                    private int numDolbyModes = 0;
                    private int[] dolbyPoints = null;
                    private int[] sortedDolbyPoints = null;

                    @Override
                    public void onProgressChanged(final View v, final int progress,
                                                  final boolean fromUser,
                                                  final boolean finished) {
                        // The points are rebuilt on every callback from the number of multi modes:
                        // with three modes the interval is 100 / 3 = 33 and the points are [0, 33,
                        // 66]. The lookups at indexes 1 and 2 below need at least three modes.
                        numDolbyModes = profileSettings.getMultiModes().length;
                        dolbySeekBar.setColor(0xFF1DE9B6);
                        dolbyPoints = new int[numDolbyModes];
                        sortedDolbyPoints = new int[numDolbyModes];

                        int interval = 100 / numDolbyModes;
                        // populate points values
                        for (int i = 0; i < numDolbyModes; i++) {
                            if (i == 0) {
                                dolbyPoints[i] = i;
                                sortedDolbyPoints[i] = i;
                            } else {
                                dolbyPoints[i] = dolbyPoints[i - 1] + interval;
                                sortedDolbyPoints[i] = sortedDolbyPoints[i - 1] + interval;
                            }
                        }

                        // if we can change the value
                        if (fromUser) {
                            float value = (float) progress;

                            // make sure the value is not greater than 100
                            if (value > 100) value = 100;
                            // make sure the value is not less than 0
                            if (value < 0) value = 0;
                            float percentValue = value / 100f;

                            // use the sorted points while the touch is not finished
                            if (!finished) {
                                // Until the touch ends, the evenly spaced points serve as
                                // thresholds.
                                dolbyPoints = sortedDolbyPoints;
                            }

                            float curValue = 0;
                            float strength = 1;
                            // Below the second point gives off, below the third gives downmix,
                            // otherwise full; with points [0, 33, 66], a progress of 40 gives
                            // strength 2 and enabled true.
                            if (value < dolbyPoints[1]) {
                                // off mode
                                curValue = 0f;
                                strength=1;
                            } else if (value < dolbyPoints[2]) {
                                // downmix mode
                                curValue = 0.67f;
                                strength = 2;
                            } else {
                                curValue = 1.0f;
                                strength = 3;
                            }

                            // store the strength
                            profileSettings.setStrength(strength);
                            // store the enable value
                            profileSettings.setEnabled(curValue > 0);

                            // set the settings, but we don't comfirm yet

                        }

                    }

                    @Override
                    public void onTouchDown(View v) {
                    }

                    @Override
                    public void onTouchUp(View v) {
                    }

                    @Override
                    public void onStartTrackingTouch(View v) {
                        // Picks threshold points from the strength stored when the drag starts;
                        // the next onProgressChanged replaces them with points rebuilt from the
                        // mode count.
                        float curValue = profileSettings.getStrength();
                        if (curValue == 1) {
                            // set the dolby points
                            dolbyPoints = new int[]{0, 16, 58};
                        } else if (curValue == 2) {
                            dolbyPoints = new int[]{0, 42, 58};
                        } else {
                            dolbyPoints = new int[]{0, 42, 84};
                        }
                    }

                    @Override
                    public void onStopTrackingTouch(View v) {
                        if (dolbySeekBar != null) {
                            float sValue;
                            float fValue;
                            // The strength was updated during the drag by onProgressChanged, so
                            // the dial snaps to its stop: 1 gives 0, 2 gives 50, anything else
                            // 100.
                            float curValue = profileSettings.getStrength();
                            curValue = profileSettings.getStrength();
                            if (curValue == 1) {
                                sValue = 0;
                                fValue = 0;
                            } else if (curValue == 2) {
                                sValue = 50;
                                fValue = 50;
                            } else {
                                sValue = 100;
                                fValue = 100;
                            }

                            Log.info(TAG, "curValue : " + curValue + " value : " + sValue);
                            dolbySeekBar.setProgress((int) sValue, (int)fValue ,true);
                            try {
                                // set the new settings to the profile
                                settingsManager.setSoundSetting(profile.getName(), profileSettings.getSettingType(), profileSettings.getStrength());
                            } catch (SbxSoundExpProfileSettingsManager.SoundSettingsNotSupportedException e) {
                                e.printStackTrace();
                            } catch (SbxSoundExpProfileSettingsManager.SoundSettingsValueInvalidException e) {
                                e.printStackTrace();
                            } catch (SbxSoundExpProfileSettingsManager.ProfileNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                // The maximum of 100 matches the clamp in onProgressChanged and the 0, 50 and 100
                // stops.
                dolbySeekBar.setMaxValue(100);
                dolbySeekBar.setColor(0xFF1DE9B6);
                dolbySeekBar.setCtrlPointResource(R.drawable.zii_sbxc_dial_control_point_hud);
                dolbySeekBar.setStartLineResource(R.drawable.zii_sbxc_dial_a_value_0_hud);
            }
        }

        // set description for dolby text
        if(descriptionView != null) {
                // Descriptions of 70 characters or more get the truncated text with a read-more
                // link, which meets the length buildDescriptionSpan needs; shorter ones are shown
                // whole.
                if (getResources().getString(R.string.dolby_description).length() >= 70) {
                    descriptionView.setText(buildDescriptionSpan());
                } else {
                    descriptionView.setText(getResources().getString(R.string.dolby_description));
                }
                // LinkMovementMethod lets the ClickableSpan receive taps, and the transparent
                // highlight hides the colour otherwise shown when the link is tapped.
                descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
                descriptionView.setHighlightColor(Color.TRANSPARENT);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle bundle) {
        Log.debug(TAG, "[onCreateView]");
        return inflater.inflate(R.layout.fragment_dolby_decoder, container, false);
    }
}
