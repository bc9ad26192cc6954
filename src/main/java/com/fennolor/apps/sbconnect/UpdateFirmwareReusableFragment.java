/*
 * Shows a two-step firmware update prompt for one of three speaker families, chosen by the
 * firmware key passed in through one of the setters before the fragment is attached.
 * onActivityCreated fills the step texts and icon for the matching family. It renders step two as
 * HTML with tappable links and wires both buttons to one shared listener. Remind and Done store a
 * reminder preference whose form depends on the family, then close the screen. onPause also closes
 * it and, for non-Chrono keys, clears the reminder unless remindPressed was set; each recognized
 * family raises its own shown flag on MainActivity.
 */
package com.fennolor.apps.sbconnect;

import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.media.Ringtone;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.JSON.JSONFWUpdateItem;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

public class UpdateFirmwareReusableFragment extends Fragment {

    @SuppressWarnings("unused")
    private SbxDeviceManager deviceManager = null;
    /**
     * Current device from the device manager; its firmware version is stored with a Chrono
     * reminder.
     */
    private SbxDevice device = null;
    private ImageView appIcon;

    private TextView step1View;
    private TextView step2View;
    private TextView stepTitle;
    Button remindButton,
            doneButton;

    private URLSpanNoUnderline urlSpan = null;
    String muvo2Link = "<a href=http://vendor.example/support/muvo2> Muvo 2";
    String muvo2cLink = "<a href=http://vendor.example/support/muvo2c> Muvo 2C";
    /**
     * Step-two HTML kept only when the key matches none of the three families; each recognized
     * family overwrites it before it is rendered.
     */
    String stepText = "2. Download firmware for  <a href=http://vendor.example/support/muvo2> Muvo 2 </a> or <a href=http://vendor.example/support/muvo2c> Muvo 2C </a> , and upgrade it to latest version.";
    String firmwareKey = null;
    String firmwareUrl = null;
    JSONFWUpdateItem firmwareItem;
    /**
     * Set only by the Katana/Edge Remind path; onPause reads it to leave that reminder in place
     * when the screen closes.
     */
    private boolean remindPressed = false;

    @SuppressWarnings("unused")
    private View progressView = null;
    @SuppressWarnings("unused")
    private ImageView progressIcon = null;
    @SuppressWarnings("unused")
    private TextView progressText = null;
    @SuppressWarnings("unused")
    private View statusView = null;
    @SuppressWarnings("unused")
    private ImageView statusIcon = null;
    @SuppressWarnings("unused")
    private TextView statusText = null;

    @SuppressWarnings("unused")
    private AnimatorSet showAnimator = null;
    @SuppressWarnings("unused")
    private AnimatorSet hideAnimator = null;

    @SuppressWarnings("unused")
    private Ringtone alertRingtone = null;

    /**
     * The setters return the fragment so they can be chained before it is added. They must run
     * before onActivityCreated, which reads these fields once.
     */
    public Fragment setFirmwareKey(String key) {
        firmwareKey = key;
        return this;
    }

    public Fragment setFirmware(String key, String url) {
        firmwareKey = key;
        firmwareUrl = url;
        return this;
    }

    /**
     * Only this setter supplies firmwareItem, whose download URL the Chrono branch needs to build
     * its link.
     */
    public Fragment setFirmwareWithItem(String key, String url, JSONFWUpdateItem item) {
        firmwareKey = key;
        firmwareUrl = url;
        firmwareItem = item;
        return this;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both must be available here: the click listener ignores every click while deviceManager
        // is null, and the Chrono buttons read the device's firmware version.
        deviceManager = AppServices.getInstance().getDeviceManager();
        device = deviceManager.getCurrentDevice();

        appIcon = (ImageView) getView().findViewById(R.id.app_icon);
        stepTitle = (TextView) getView().findViewById(R.id.step_title);
        step1View = (TextView) getView().findViewById(R.id.step1);
        step2View = (TextView) getView().findViewById(R.id.step2);

        // Any exception in the set-up below is only printed, which leaves the remaining steps
        // undone, including binding the buttons.
        try {
            // The first matching family wins. Muvo 2 and Katana/Edge take both step texts from
            // string resources, while Chrono builds a link into its text.
            if (DeviceUtils.isMuvo2(firmwareKey)) {
                if (step1View != null) {
                    step1View.setText(getString(R.string.update_muvo_firmware_step1));
                }
                if (stepTitle != null) {
                    stepTitle.setText(getString(R.string.connection_failed));
                }
                stepText = getString(R.string.update_muvo_firmware_step2);

                MainActivity.muvoFirmwareUpdateShown = true;
            } else if (DeviceUtils.isKatanaOrEdge(firmwareKey)) {
                if (step1View != null) {
                    step1View.setText(getString(R.string.update_katana_firmware_step1));
                }
                if (stepTitle != null) {
                    stepTitle.setText(getString(R.string.connection_failed));
                }
                stepText = getString(R.string.update_katana_firmware_step2);

                MainActivity.katanaFirmwareUpdateShown = true;
            } else if (DeviceUtils.isChrono(firmwareKey)) {
                String productName = getString(R.string.creative_chrono_title);
                // Turns the product name into an anchor that points at the item's download URL.
                String urlTemplate = "<a href='" + firmwareItem.getDownloadUrl() + "'>" + productName + "</a>";
                String templateString = getString(R.string.update_chrono_firmware_step2, productName);
                // Each occurrence of the product name in the translated sentence is swapped for
                // the anchor, so the link lands wherever the translation places the name.
                String newStepText = templateString.replaceAll(productName, urlTemplate);

                if (step1View != null) {
                    step1View.setText(getString(R.string.update_chrono_firmware_step1, productName));
                }
                if (stepTitle != null) {
                    // INVISIBLE rather than GONE keeps the title's space in the layout.
                    stepTitle.setVisibility(View.INVISIBLE);
                }
                if (appIcon != null) {
                    appIcon.setImageResource(R.drawable.svg_ic_firmware_chrono);
                }

                stepText = newStepText;

                MainActivity.chronoFirmwareUpdateShown = true;
            }

            if (step2View != null) {
                step2View.setClickable(true);
                // LinkMovementMethod is what makes the anchors produced by Html.fromHtml respond
                // to taps.
                step2View.setText(Html.fromHtml(stepText));
                step2View.setMovementMethod(LinkMovementMethod.getInstance());
            }

            remindButton = (Button) getView().findViewById(R.id.btnRemind);
            doneButton = (Button) getView().findViewById(R.id.btnDone);

            // One listener serves both buttons and tells them apart by view id.
            remindButton.setOnClickListener(clickListener);
            doneButton.setOnClickListener(clickListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_update_firmware_reusable, container, false);
    }

    /**
     * Leaving the screen closes it and clears the reminder for every family but Chrono, unless
     * Remind was pressed. Chrono keeps the preference its buttons set.
     */
    @Override
    public void onPause() {
        Log.debug("SBConnect.UpdateFirmwareReusableFragment", "[onPause]");
        super.onPause();

        if (!DeviceUtils.isChrono(firmwareKey)) {
            MainActivity.closeUpdateFirmware(getActivity());
            // remindPressed can only become true for Katana/Edge keys, so for Muvo 2 keys this
            // clears the reminder on every pause.
            if (!remindPressed) {
                PreferencesUtils.setFirmwareReminderReusable(getActivity(), firmwareKey, firmwareUrl, false);
            }
        }
    }

    @SuppressWarnings("unused")
    @Override
    public void onResume() {
        Log.debug("SBConnect.UpdateFirmwareReusableFragment", "[onResume]");
        super.onResume();

    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Clicks are ignored until onActivityCreated has fetched the device manager.
                if (deviceManager == null) return;

                switch (v.getId()) {
                    case R.id.btnRemind:
                        // Muvo 2 stores a single flag without key or URL, Katana/Edge stores a
                        // keyed reminder, and Chrono also records the device's firmware version.
                        if (DeviceUtils.isMuvo2(firmwareKey)) {
                            PreferencesUtils.setFirmwareReusable(getActivity(), true);
                        } else if (DeviceUtils.isKatanaOrEdge(firmwareKey)) {
                            remindPressed = true;
                            PreferencesUtils.setFirmwareReminderReusable(getActivity(), firmwareKey, firmwareUrl, true);
                        } else if (DeviceUtils.isChrono(firmwareKey)) {
                            PreferencesUtils.setChronoFirmwareUpdateReminder(getActivity(), firmwareKey, firmwareUrl, device.firmwareVersion, true);
                        }
                        // The screen closes for every key, including one that matched no family
                        // and stored nothing.
                        MainActivity.closeUpdateFirmware(getActivity());
                        break;

                    case R.id.btnDone:
                        if (DeviceUtils.isMuvo2(firmwareKey)) {
                            PreferencesUtils.setFirmwareReusable(getActivity(), false);
                        } else if (DeviceUtils.isKatanaOrEdge(firmwareKey)) {
                            PreferencesUtils.setFirmwareReminderReusable(getActivity(), firmwareKey, firmwareUrl, false);
                        } else if (DeviceUtils.isChrono(firmwareKey)) {
                            PreferencesUtils.setChronoFirmwareUpdateReminder(getActivity(), firmwareKey, firmwareUrl, device.firmwareVersion, false);
                        }
                        MainActivity.closeUpdateFirmware(getActivity());
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Created with the no-argument constructor, so it binds to the looper of the thread that
     * creates the fragment.
     */
    @SuppressLint("HandlerLeak")
    public final Handler uiHandler = new Handler();
}
