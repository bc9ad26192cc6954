package com.fennolor.apps.sbconnect;

import static org.junit.Assert.assertEquals;
import static standin.Host.await;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.Host;
import standin.SbxSpeaker;
import standin.SbxSpeakerLink;
import standin.ShadowSpeakerSocket;

/** The Katana's slots list the profiles the speaker holds; add, activate, rename and delete reach it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSpeakerSocket.class, instrumentedPackages = "standin")
public class SbxModifiableProfileMainFragmentTest {

    @Test
    public void slotsListTheSpeakersProfilesAndChangesReachIt() throws Exception {
        final SbxSpeaker speaker = SbxSpeakerLink.attach();
        final MainActivity activity = SbxSpeakerLink.launch();
        Host.tapDrawerRow(activity, "sbxeffects"); // the drawer's Sound Experience row
        // the speaker's active profile is marked once the screen has read them all
        await(() -> "Music Movie Gaming Slot 4".equals(slotTitles(activity))
                && slot(activity, 0).findViewById(R.id.sbxProfile_icon_select).getVisibility() == View.VISIBLE);

        // an empty name is refused with the length its check asks for
        activity.findViewById(R.id.add_profile).performClick();
        // An empty name must be refused.
        answer("");
        // The refusal is recognised as the newest dialog with no text field, meaning the name
        // dialog has gone.
        await(() -> editText(ShadowDialog.getLatestDialog().getWindow().getDecorView()) == null);
        AlertDialog refusal = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The profile name must have 1 to 31 characters.",
                ((TextView) refusal.findViewById(android.R.id.message)).getText().toString());
        // The refusal is closed before the next add, because answer() always works on the newest
        // dialog.
        refusal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !refusal.isShowing());

        // a new profile is written to the speaker's scratch slot and plays from there
        activity.findViewById(R.id.add_profile).performClick();
        answer("Mine");
        // The added profile is not one of the four listed slots; the titles checked at the end
        // still leave it out.
        await(() -> "Mine".equals(speaker.profiles.get(SbxSpeaker.SCRATCH_SLOT).name)
                && speaker.activeProfile == SbxSpeaker.SCRATCH_SLOT);

        // a tap activates the second slot; a second tap opens its details, where it is renamed
        slot(activity, 1).findViewById(R.id.sbxProfile_title).performClick();
        await(() -> speaker.activeProfile == 2);
        slot(activity, 1).findViewById(R.id.sbxProfile_title).performClick();
        await(() -> activity.findViewById(R.id.rename_profile) != null);
        activity.findViewById(R.id.rename_profile).performClick();
        answer("Films");
        await(() -> "Films".equals(speaker.profiles.get(2).name));

        // the third slot's profile is deleted in edit mode
        activity.onBackPressed();
        await(() -> activity.findViewById(R.id.edit_profile) != null);
        activity.findViewById(R.id.edit_profile).performClick();
        // Laying out at full height makes every row a child, since getChildCount counts only
        // laid-out rows.
        RecyclerView list = (RecyclerView) laidOut(activity.findViewById(R.id.not_installed_profile_recycler_view));
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows are matched by profile name; every row named Gaming gets its delete tap.
            if ("Gaming".contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.profile_name)).getText())) {
                list.getChildAt(i).findViewById(R.id.delete_profile_main_page_unselected).performClick();
            }
        }
        activity.findViewById(R.id.edit_profile_done).performClick();
        // Gaming sat in speaker slot 3, which must now be empty and show a placeholder title.
        await(() -> speaker.profiles.get(3).name == null && "Music Films Slot 3 Slot 4".equals(slotTitles(activity)));
    }

    /** The view laid out on a screen tall enough for all its rows, as the user scrolls through them. */
    static View laidOut(View view) {
        // An exact 1080x4000 size makes the RecyclerView bind all its rows at once.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
        return view;
    }

    static View slot(MainActivity activity, int position) {
        RecyclerView slots = (RecyclerView) laidOut(activity.findViewById(R.id.installed_profile_recycler_view));
        // findViewHolderForAdapterPosition gives null for an unbound position; laidOut keeps that
        // from happening here.
        return slots.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String slotTitles(MainActivity activity) {
        // Gives "" while the slots screen is not shown, so the await keeps polling instead of
        // throwing.
        if (activity.findViewById(R.id.installed_profile_recycler_view) == null) {
            return "";
        }
        StringBuilder titles = new StringBuilder();
        // Always four slots, joined by single spaces, as in "Music Movie Gaming Slot 4".
        for (int position = 0; position < 4; position++) {
            titles.append(position > 0 ? " " : "").append(((TextView) slot(activity, position).findViewById(R.id.sbxProfile_title)).getText());
        }
        return titles.toString();
    }

    /** Types the text into the dialog on screen and confirms it. */
    private static void answer(String text) throws InterruptedException {
        // Waits until a dialog is showing, since the newest dialog can still be an earlier, closed
        // one.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Depth-first; returns the first EditText found, or null when there is none.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
