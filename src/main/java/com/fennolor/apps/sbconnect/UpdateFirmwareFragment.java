/*
 * Shows the firmware update instructions with a link to the update page, and records the user's
 * choice as a reminder preference. The remind button turns the reminder on, the done button turns
 * it off, and both go back to the previous screen. Pause and resume are passed on to MainActivity
 * after 500 ms through a handler on the main thread.
 */
package com.fennolor.apps.sbconnect;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

public class UpdateFirmwareFragment extends Fragment {

    Button btnRemindButton;
    Button btnDoneButton;
    private SbxDeviceManager deviceManager = null;

    // URL span without text colour and underline
    private URLSpanNoUnderline urlSpan = null;

    /**
     * Inserted into the format argument of the step-two string resource when the instructions are
     * filled in.
     */
    String firmwareUrl = "firmware.example/update";
    @SuppressLint("HandlerLeak")
    public final Handler mainHandler = new Handler();

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Taps are ignored until onActivityCreated has set deviceManager.
            if (deviceManager == null)
                return;

            switch (v.getId()) {

                case R.id.btnRemind:
                    // The reminder flag is true for remind and false for done; both then leave the
                    // screen.
                    PreferencesUtils.setFirmwareReminder(getActivity(), true);
                    MainActivity.goBack(getActivity());
                    break;
                case R.id.btnDone:
                    PreferencesUtils.setFirmwareReminder(getActivity(), false);
                    MainActivity.goBack(getActivity());
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        deviceManager = AppServices.getInstance().getDeviceManager();

        // URL span without text colour and underline
        TextView textView = (TextView) getView().findViewById(R.id.step2);
        if (textView != null) {
            // The text is set with the URL first; only after that are its URL spans available to
            // be swapped.
            textView.setText(getString(R.string.update_firmware_step2, firmwareUrl));

            // The cast needs the TextView to hold its text as a Spannable; replaceUrlSpans then
            // changes the spans in that text.
            Spannable s = (Spannable) textView.getText();
            URLSpanNoUnderline.replaceUrlSpans(s);
        }

        btnRemindButton = (Button) getView().findViewById(R.id.btnRemind);
        btnDoneButton = (Button) getView().findViewById(R.id.btnDone);

        btnRemindButton.setOnClickListener(clickListener);
        btnDoneButton.setOnClickListener(clickListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView = inflater.inflate(R.layout.fragment_update_firmware, container, false);
        return rootView;
    }

    @Override
    public void onPause() {

        Log.debug("SBConnect.updateFirmwareFragment", "[onPause]");
        super.onPause();

        if (mainHandler != null) {
            // The notice is posted with a 500 ms delay, and the posted Runnable is never removed,
            // so it still runs if the fragment resumes before that time.
            mainHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    MainActivity.onUpdateFirmwarePaused(getActivity());
                }
            }, 500);
        }

    }

    @Override
    public void onResume() {

        Log.debug("SBConnect.updateFirmwareFragment", "[onResume]");

        super.onResume();

        if (mainHandler != null) {
            // Uses the same 500 ms delay on the same handler as onPause, so the activity hears
            // about the resume after the lifecycle call has returned.
            mainHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    MainActivity.onUpdateFirmwareResumed(getActivity());
                }
            }, 500);
        }

    }
}
