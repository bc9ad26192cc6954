/*
 * Lists the sound-experience profiles that are not yet installed, so the user can pick one to
 * install into a given slot. onCreateView wires the recycler view, device manager and profile
 * manager. onActivityCreated, which runs after it, fetches every profile, keeps those whose state
 * is neither INSTALLED nor ACTIVATED_AND_INSTALLED, and hands them to the adapter. The adapter
 * writes the picked row into the fragment's selectedPosition, and binding that row records its
 * profile name. Done, from either the toolbar or the options menu, navigates back and then asks
 * the profile manager to install that profile into the slot given by the "slot_index" argument.
 */
package com.fennolor.apps.sbconnect;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.SoundExperience.SbxSoundExpProfile;
import com.fennolor.logic.sbxapplogic.SoundExperience.SbxSoundExpProfileManager;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;

public class SbxInstallProfileListFragment extends Fragment
        implements
        Toolbar.OnMenuItemClickListener {
    private ProfileListAdapter adapter;
    private RecyclerView recyclerView;
    private boolean selectionMade = false;
    private SbxDeviceManager deviceManager = null;
    /**
     * Row picked by a row click, a check-mark tap or the D-pad, or -1 for none. bindProfile
     * compares each bound position against it.
     */
    private int selectedPosition = -1;
    /**
     * Name of the profile at selectedPosition, recorded when that row is bound and passed as the
     * id in the install call.
     */
    private String selectedProfileId = null;
    /**
     * Target slot, read from the fragment arguments in onActivityCreated.
     */
    private int slotIndex = -1;
    private Toolbar toolbar;
    /**
     * The now-playing toolbar's menu, kept so onCreateOptionsMenu can replace its items and
     * onPause can clear them.
     */
    private Menu menu;
    private SlidingUpPanelLayout slidingPanel = null;
    private SbxSoundExpProfileManager profileManager;
    private Context appContext;
    private ArrayList<SbxSoundExpProfile> allProfiles;
    private ArrayList<SbxSoundExpProfile> notInstalledProfiles;
    private ArrayList<Integer> slotIds;

    /**
     * Only the Done item acts, and other ids fall through the switch with no effect. Navigation
     * back happens first, and the install is sent only when a profile name was recorded and a slot
     * is set.
     */
    private void handleMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.done_menu:
                MainActivity.goBack(getActivity());
                if (selectedProfileId != null && slotIndex != -1) {
                    profileManager.executeOperation(SbxSoundExpProfile.Operation.INSTALL, selectedProfileId, String.valueOf(slotIndex));
                }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        RecyclerView.LayoutManager layoutManager;

        // Both views belong to the activity, not this fragment, and either may be absent; later
        // uses check for null first.
        toolbar = (Toolbar) getActivity().findViewById(R.id.nowplaying_toolbar);
        slidingPanel = (SlidingUpPanelLayout) getActivity().findViewById(R.id.sliding_layout);
        allProfiles = new ArrayList<>();
        try {
            // If fetching the profiles fails, allProfiles stays empty, and the loop below lists
            // nothing.
            allProfiles = profileManager.getProfilesByType(SbxSoundExpProfile.Type.ALL);
        } catch (SbxSoundExpProfileManager.ProfileNotFoundException err) {
            err.printStackTrace();
        } catch (NullPointerException err) {
            err.printStackTrace();
        }

        // Bundle.getInt returns 0 when the key is absent, so a missing argument targets slot 0,
        // not -1.
        slotIndex = getArguments().getInt("slot_index");

        notInstalledProfiles = new ArrayList<>();
        for (SbxSoundExpProfile p : allProfiles) {
            // Example: of three profiles in states INSTALLED, ACTIVATED_AND_INSTALLED and any
            // other state, only the third is listed.
            if (!(p.getState().equals(SbxSoundExpProfile.State.INSTALLED) || p.getState().equals(SbxSoundExpProfile.State.ACTIVATED_AND_INSTALLED))) {
                notInstalledProfiles.add(p);
            }
        }

        layoutManager = new LinearLayoutManager(getActivity());
        ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        // recyclerView was set in onCreateView, which runs before onActivityCreated.
        recyclerView.setLayoutManager(layoutManager);
        // The adapter keeps this same list object.
        adapter = new ProfileListAdapter(notInstalledProfiles);
        recyclerView.setAdapter(adapter);

        if (null != toolbar) {
            menu = toolbar.getMenu();
        }

        // Requests onCreateOptionsMenu, which places the Done item.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // When the now-playing panel is expanded or anchored, Done goes into that panel's toolbar
        // and its clicks arrive through onMenuItemClick. Otherwise it goes into the menu passed in
        // and arrives through onOptionsItemSelected. The toolbar path only runs if
        // onActivityCreated found a toolbar and stored its menu.
        if (null != slidingPanel && (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED
                || slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
            if (null != this.menu) {
                this.menu.clear();
                toolbar.inflateMenu(R.menu.sbx_option_done_menu);
                toolbar.setOnMenuItemClickListener(this);
            }
        } else {
            if (null != menu) {
                menu.clear();
                inflater.inflate(R.menu.sbx_option_done_menu, menu);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_install_profile_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.not_installed_profile_recycler_view);
        deviceManager = AppServices.getInstance().getDeviceManager();
        // appContext is assigned first, so the profile manager always receives a valid context.
        appContext = getActivity().getApplicationContext();
        profileManager = SbxSoundExpProfileManager.getInstance(deviceManager, appContext);
        slotIds = new ArrayList<>();
        return view;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (deviceManager != null && deviceManager.isRemoteConnected()) {
            handleMenuItem(item);
        } else {
            MainActivity.showNotConnected(getActivity());
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (deviceManager != null && deviceManager.isRemoteConnected()) {
            handleMenuItem(item);
        } else {
            MainActivity.showNotConnected(getActivity());
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the Done item from the shared toolbar when this fragment leaves the foreground.
        if (null != menu) {
            menu.clear();
        }
    }


    /**
     * selectedIndex drives D-pad movement inside the adapter. Every selection change also writes
     * the fragment's selectedPosition, which binding reads.
     */
    private class ProfileListAdapter extends RecyclerView.Adapter {
        private ArrayList<SbxSoundExpProfile> profiles;
        private LayoutInflater inflater;
        private int selectedIndex = -1;

        public ProfileListAdapter(ArrayList<SbxSoundExpProfile> profiles) {
            this.profiles = profiles;
        }

        /**
         * Moves the highlight by delta rows only if the target stays in range, then redraws the
         * old and new rows and scrolls to the new one. Example: with three rows and selectedIndex
         * 2, delta +1 gives 3, which is out of range, so nothing changes and false leaves the key
         * unconsumed. From the starting value -1, delta +1 selects row 0.
         */
        private boolean moveSelection(RecyclerView.LayoutManager layoutManager, int delta) {
            boolean handled = false;
            int yet = selectedIndex + delta;
            if (yet >= 0 && yet < getItemCount()) {
                notifyItemChanged(selectedIndex);
                selectedIndex = yet;
                selectedPosition = selectedIndex;
                notifyItemChanged(selectedIndex);
                layoutManager.scrollToPosition(selectedIndex);
                handled = true;
            }
            return handled;
        }

        @Override
        public int getItemCount() {
            return profiles.size();
        }

        @Override
        public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            recyclerView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int code, KeyEvent keyEvent

                ) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    boolean handled = false;
                    // Only the key-down of D-pad up and down is consumed; other keys and key-up
                    // events return false and pass on.
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        if (code == KeyEvent.KEYCODE_DPAD_DOWN) {
                            handled = moveSelection(layoutManager, 1);
                        } else if (code == KeyEvent.KEYCODE_DPAD_UP) {
                            handled = moveSelection(layoutManager, -1);
                        }
                    }
                    return handled;
                }
            });
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder vh, int position

        ) {
            ViewHolder holder = (ViewHolder) vh;
            bindProfile(holder, position);
        }

        /**
         * Every bind sets the visibility of each view, because a row view may be recycled from
         * another position and carry its old state.
         */
        public void bindProfile(ViewHolder holder, final int position

        ) {
            try {
                SbxSoundExpProfile profile = profiles.get(position);

                // DEFAULT profiles hold resource names instead of display text, so their name and
                // description are looked up as string resources; other profiles show their text as
                // it is.
                if (profile.getType().equals(SbxSoundExpProfile.Type.DEFAULT)) {
                    holder.nameText.setText(Utils.getStringByName(profile.getName(), appContext));
                } else {
                    holder.nameText.setText(profile.getName());
                }
                if (profile.getType().equals(SbxSoundExpProfile.Type.DEFAULT)) {
                    holder.descriptionText.setText(Utils.getStringByName(profile.getDescription(), appContext));
                } else {
                    holder.descriptionText.setText(profile.getDescription());
                }

                holder.profileImage.setImageDrawable(getResources().getDrawable(Utils.getDrawableId(appContext, profile.getImageName())));

                holder.installButton.setVisibility(View.GONE);
                holder.slotNumberText.setVisibility(View.GONE);
                holder.arrowButton.setVisibility(View.GONE);
                holder.uncheckedMark.setVisibility(View.VISIBLE);
                holder.itemView.setBackgroundColor(Color.parseColor("#212124"));

                // This is the only place selectedProfileId is assigned, so a new selection counts
                // for the install only once its row has been rebound.
                if (position == selectedPosition) {
                    holder.checkedMark.setVisibility(View.VISIBLE);
                    selectedProfileId = profile.getName();
                } else {
                    holder.checkedMark.setVisibility(View.GONE);
                }

                if (null != holder.uncheckedMark) {
                    // The listener captures the position at bind time, and notifyDataSetChanged
                    // rebinds every row so the checked mark moves here.
                    holder.uncheckedMark.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectionMade = true;
                            selectedPosition = position;
                            notifyDataSetChanged();
                        }
                    });
                }
            } catch (NullPointerException err) {
                err.printStackTrace();
            }
        }

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType

        ) {
            return createItemViewHolder(parent, viewType);
        }

        public ViewHolder createItemViewHolder(ViewGroup parent, int viewType

        ) {
            // The inflater is fetched from the activity each time a holder is created.
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.sbx_profile_list_view, parent, false);
            return new ViewHolder(view);
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public TextView nameText;
            public TextView descriptionText;
            public ImageView profileImage;
            public ImageView arrowButton;
            public ImageView installButton;
            public ImageView uncheckedMark;
            public ImageView checkedMark;
            public TextView slotNumberText;

            public ViewHolder(View view) {
                super(view);
                nameText = (TextView) view.findViewById(R.id.profile_name);
                descriptionText = (TextView) view.findViewById(R.id.profile_description_long);
                profileImage = (ImageView) view.findViewById(R.id.profile_image);
                arrowButton = (ImageView) view.findViewById(R.id.arrow_button);
                installButton = (ImageView) view.findViewById(R.id.install_button);
                uncheckedMark = (ImageView) view.findViewById(R.id.check_mark_button_unselected);
                checkedMark = (ImageView) view.findViewById(R.id.check_mark_button_selected);
                slotNumberText = (TextView) view.findViewById(R.id.text_slot_number);
                view.setOnClickListener(this
                );
            }

            @Override
            public void onClick(View v

            ) {
                // A tap anywhere on the row selects it by its current layout position, so the
                // D-pad index and the fragment's selection stay in step.
                selectedIndex = getLayoutPosition();
                selectedPosition = selectedIndex;
                notifyDataSetChanged();
            }
        }
    }
}
