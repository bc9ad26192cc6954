/*
 * Shows one sound experience profile in a header and lets the user install it into one of four
 * slots, uninstall it, rename a custom profile, or open its details. Construction gets the device
 * manager, the current device, the profile manager and the full profile list, and finds the header
 * widgets through ViewUtils.findView on the hosting activity. setTextView then fills those widgets
 * from a profile and attaches click listeners whose handlers call the profile manager's
 * executeOperation. Installing goes through a slot popup into handleMenuClick, which reloads the
 * shared profile list to find the slot's current occupant; getProfileName reads the same list to
 * label the popup.
 */
package com.fennolor.apps.sbconnect.widget.ScrollableViewPager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.fennolor.apps.sbconnect.AppServices;
import com.fennolor.apps.sbconnect.Log;
import com.fennolor.apps.sbconnect.MainActivity;
import com.fennolor.apps.sbconnect.PreferencesUtils;
import com.fennolor.apps.sbconnect.R;
import com.fennolor.apps.sbconnect.Utils;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.SoundExperience.SbxSoundExpProfile;
import com.fennolor.logic.sbxapplogic.SoundExperience.SbxSoundExpProfileManager;

import java.util.ArrayList;

/**
 * The context given to any constructor is cast to Activity and to ProfileDetailInfo, and later to
 * FragmentActivity, so it must be an activity of all three kinds or a ClassCastException is
 * thrown.
 */
public class SampleHeaderView extends FrameLayout {

    private static final String TAG = "SBConnect.SampleHeaderView";

    private SbxDeviceManager mDeviceManager = null;
    private SbxDevice mDevice = null;
    private Context mContext = null;
    private Activity mActivity = null;
    /**
     * Taken from SbxSoundExpProfileManager.getInstance in init; every install, uninstall and
     * rename goes through its executeOperation.
     */
    private SbxSoundExpProfileManager mSoundExpProfileManager;

    /**
     * Loaded in init and reloaded in handleMenuClick. When getProfilesByType throws
     * ProfileNotFoundException, the catch only prints the trace, so the field keeps its previous
     * value, which is null on the first load.
     */
    private ArrayList<SbxSoundExpProfile> mSbxSoundExpProfiles;
    private ImageView                     mProfileBackgroundImage;
    private TextView                      mSlotNumber;
    private TextView                      mProfileName;
    private LinearLayout                  mProfileCreatorLayout;
    private TextView                      mProfileCreatorName;
    private TextView                      mProfileCreatorProfession;
    private TextView                      mProfileComma;
    private ImageView                     mProfileIcon;
    private ImageView                     mProfileInstall;
    private ImageView                     mProfileInstallPressed;
    private TextView                      mProfileInstallText;
    private TextView                      mProfileInstallPressedText;
    private ImageView                     mProfileUninstall;
    private ImageView                     mProfileUninstallPressed;
    private TextView                      mProfileUninstallText;
    private TextView                      mProfileUninstallPressedText;
    private ImageView                     mProfileRename;
    private TextView                      mMoreDetails;
    private TextView                      mProfileShortDescription;
    /**
     * The hosting context, cast in init; it receives the profile when the more-details text is
     * clicked.
     */
    private ProfileDetailInfo             mProfileDetailInfo;


    public SampleHeaderView(Context context) {
        this(context, null);
    }

    public SampleHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * init runs before mContext and mActivity are assigned, so init works only from its own
     * context parameter and must not read those fields.
     */
    public SampleHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
        mContext = context;
        mActivity = (Activity) context;

    }

    /**
     * Builds LinearLayout parameters; the int weight is widened to the float the constructor
     * takes. With a width of 0, as in customParam(0, WRAP_CONTENT, 2), the weight alone decides
     * the view's share of the row.
     */
    private LinearLayout.LayoutParams customParam(int layout_width, int layout_height, int layout_weight){
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(layout_width ,layout_height, layout_weight);
        return params;
    }

    /**
     * Scans the whole list, so when several profiles report the same slot, the last one with a
     * non-null name wins. DEFAULT profiles store a resource name that Utils.getStringByName turns
     * into display text, while other profiles show their stored name. An empty slot, or one whose
     * profiles all have null names, gives "".
     */
    private String getProfileName (int slot) {

        String profileName = "";

        for (SbxSoundExpProfile sbxSoundExpProfile : mSbxSoundExpProfiles) {
            if (sbxSoundExpProfile.getSlot() == slot) {
                if (sbxSoundExpProfile.getName() != null) {
                    if (sbxSoundExpProfile.getType().equals(SbxSoundExpProfile.Type.DEFAULT)) {
                        profileName = Utils.getStringByName(sbxSoundExpProfile.getName(), mContext);
                    }
                    else {
                        profileName = sbxSoundExpProfile.getName();
                    }
                }
            }
        }

        return profileName;
    }

    /**
     * Reloads the profile list first so the occupant check sees the state after any earlier
     * installs. The last profile whose slot equals the chosen slot counts as the occupant to
     * replace.
     */
    private void handleMenuClick(SbxSoundExpProfile installingProfile, int slot) {

        SbxSoundExpProfile uninstallingProfile = null;

        try {
            mSbxSoundExpProfiles = mSoundExpProfileManager.getProfilesByType(SbxSoundExpProfile.Type.ALL);
        }
        catch (SbxSoundExpProfileManager.ProfileNotFoundException e) {
            e.printStackTrace();
        }


        for (SbxSoundExpProfile sbxSoundExpProfile : mSbxSoundExpProfiles) {
            if (sbxSoundExpProfile.getSlot() == slot)  {
                uninstallingProfile = sbxSoundExpProfile;
            }
        }

        // Occupied slot: the manager gets both names and replaces the old profile with the new one
        // in a single operation.
        if (uninstallingProfile != null) {
            mSoundExpProfileManager.executeOperation(SbxSoundExpProfile.Operation.INSTALL_AND_REPLACE,
                    installingProfile.getName(),
                    uninstallingProfile.getName());
        } else {
            // Empty slot: the manager gets the slot as its decimal string, for example "3" for
            // slot 3.
            mSoundExpProfileManager.executeOperation(SbxSoundExpProfile.Operation.INSTALL,
                    installingProfile.getName(),
                    String.valueOf(slot)).equals(SbxSoundExpProfile.OperationError.NO_ERROR);
        }

        // Show slot number
        if (slot > 0 && slot < 5)
            mSlotNumber.setVisibility(View.VISIBLE);

        else {
            // The popup only ever passes slots 1 through 4, so this branch runs only if another
            // caller passes a slot outside that range.
            mProfileUninstall.setVisibility(View.GONE);
            mProfileUninstallPressed.setVisibility(View.GONE);
        }

        // Formats R.string.slot_number with the slot, then reweights the row, since the label has
        // just become visible.
        mSlotNumber.setText(getResources().getString(R.string.slot_number, slot));
        refreshProfileTextLayout();

    }

    /**
     * Order matters: the device manager must exist before the profile manager is created from it,
     * and the profile list is read before any widget is looked up.
     */
    private void init(Context context, AttributeSet attrs){

        mDeviceManager = AppServices.getInstance().getDeviceManager();
        mDevice = mDeviceManager.getCurrentDevice();
        mSoundExpProfileManager = SbxSoundExpProfileManager.getInstance(mDeviceManager, context);

        try {
            mSbxSoundExpProfiles = mSoundExpProfileManager.getProfilesByType(SbxSoundExpProfile.Type.ALL);
        }
        catch (SbxSoundExpProfileManager.ProfileNotFoundException e) {
            e.printStackTrace();
        }

        // All widgets are looked up by id through the activity, not among this view's own
        // children, so the ids must resolve in the activity's view hierarchy.
        this.mProfileRename             = (ImageView)ViewUtils.findView  ((Activity)context, R.id.rename_profile);
        this.mProfileName               = (TextView)ViewUtils.findView   ((Activity)context, R.id.profile_name_detail);
        this.mProfileCreatorLayout      = (LinearLayout)ViewUtils.findView((Activity)context, R.id.author_layout);
        this.mProfileCreatorName        = (TextView)ViewUtils.findView   ((Activity)context, R.id.profile_creator_name_detail);
        this.mProfileCreatorProfession  = (TextView)ViewUtils.findView   ((Activity)context, R.id.profile_creator_profession_detail);
        this.mProfileComma              = (TextView)ViewUtils.findView   ((Activity)context, R.id.comma_symbol);
        this.mProfileIcon               = (ImageView)ViewUtils.findView  ((Activity)context, R.id.item_icon);
        this.mSlotNumber                = (TextView)ViewUtils.findView   ((Activity)context, R.id.slot_number);
        this.mProfileInstall            = (ImageView)ViewUtils.findView  ((Activity)context, R.id.install_button);
        this.mProfileInstallText        = (TextView)ViewUtils.findView   ((Activity)context, R.id.install_text);
        this.mProfileInstallPressed     = (ImageView)ViewUtils.findView  ((Activity)context, R.id.install_button_pressed);
        this.mProfileInstallPressedText = (TextView)ViewUtils.findView   ((Activity)context, R.id.install_text_pressed);
        this.mProfileUninstall          = (ImageView)ViewUtils.findView  ((Activity)context, R.id.uninstall_button);
        this.mProfileUninstallText      = (TextView)ViewUtils.findView   ((Activity)context, R.id.uninstall_text);
        this.mProfileUninstallPressed   = (ImageView)ViewUtils.findView  ((Activity)context, R.id.uninstall_button_pressed);
        this.mProfileUninstallPressedText = (TextView)ViewUtils.findView ((Activity)context, R.id.uninstall_text_pressed);
        this.mMoreDetails               = (TextView)ViewUtils.findView   ((Activity)context, R.id.more_details);
        this.mProfileShortDescription   = (TextView)ViewUtils.findView   ((Activity)context, R.id.short_description);
        this.mProfileBackgroundImage    = (ImageView)ViewUtils.findView  ((Activity)context, R.id.background_image);

        // Requires the hosting activity to implement ProfileDetailInfo; the more-details click
        // calls it.
        this.mProfileDetailInfo = (ProfileDetailInfo) context;

        // Adds R.layout.profile_header as a child of this FrameLayout.
        inflate(context, R.layout.profile_header, this);

    }

    /**
     * Assumes the rename icon, slot label and name sit in a LinearLayout, since LinearLayout
     * parameters are applied. With rename visible (custom profiles) all three size to content with
     * no weight. Otherwise the zero widths leave the 2 and 8 weights to split the row, giving the
     * slot label 20% and the name 80% of the free width.
     */
    private void refreshProfileTextLayout(){

        if (mProfileRename.getVisibility() == View.VISIBLE) {
            mProfileRename.setLayoutParams(customParam     (LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT ,0));
            mSlotNumber.setLayoutParams(customParam        (LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT ,0));
            mProfileName.setLayoutParams(customParam       (LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT ,0));
        } else {
            mSlotNumber.setLayoutParams(customParam   (0 ,LinearLayout.LayoutParams.WRAP_CONTENT , 2));
            mProfileName.setLayoutParams(customParam  (0 ,LinearLayout.LayoutParams.WRAP_CONTENT , 8));
        }

    }

    /**
     * Passes the value from PreferencesUtils.getSbxProfileCount as the slot argument to
     * renameSbxProfile, together with the old and new names; the log line records the old name.
     */
    private void renameCustomProfileFromSP(String oldEntry, String newEntry) {

        int selectedProfileSlot = PreferencesUtils.getSbxProfileCount(mContext);
        PreferencesUtils.renameSbxProfile(mContext, oldEntry, selectedProfileSlot, newEntry);

        Log.d(TAG, "removeSelectedProfilefromSP : " + oldEntry);
    }

    /**
     * Fills the header from the profile and then replaces every click listener. Each listener
     * captures this profile, so calling setTextView again rebinds all actions to the new profile.
     */
    public void setTextView (final SbxSoundExpProfile profile) {

        // For every profile type, the short description and the background image are resource
        // names resolved through Utils.
        mProfileShortDescription.setText(Utils.getStringByName(profile.getShortDescription(), mContext));
        mProfileBackgroundImage.setImageDrawable(getResources().getDrawable( Utils.getDrawableId(mContext, profile.getBackgroundImage())));
        // DEFAULT profiles store a resource name as their name, have the author line and cannot be
        // renamed; all other types take the else branch.
        if (profile.getType().equals(SbxSoundExpProfile.Type.DEFAULT)) {
            mProfileName.setText(Utils.getStringByName(profile.getName(), mContext));
            mProfileRename.setVisibility(View.GONE);
            mProfileCreatorLayout.setVisibility(View.VISIBLE);
            if (profile.getCreatorName() != null && !profile.getCreatorName().isEmpty()) {
                mProfileCreatorName.setText(profile.getCreatorName());
                mProfileComma.setVisibility(View.VISIBLE);
            } else {
                mProfileComma.setVisibility(View.GONE);
            }

            // This check runs after the creator check and sets the comma again, so the comma
            // follows the profession alone. For example, a creator name with an empty profession
            // leaves the comma GONE.
            if (profile.getCreatorProfession() != null && !profile.getCreatorProfession().isEmpty()) {
                mProfileCreatorProfession.setText(profile.getCreatorProfession());
                mProfileComma.setVisibility(View.VISIBLE);
            } else {
                mProfileComma.setVisibility(View.GONE);
            }
        } else {
            // Non-DEFAULT names are shown as stored, the author line is hidden, and the rename
            // icon appears, which refreshProfileTextLayout later uses to choose its layout.
            mProfileName.setText(profile.getName());
            mProfileCreatorLayout.setVisibility(View.GONE);
            mProfileRename.setVisibility(View.VISIBLE);
            mMoreDetails.setVisibility(View.GONE);
        }

        mProfileIcon.setImageDrawable(getResources().getDrawable( Utils.getDrawableId(mContext, profile.getIcon())));

        // Status decides whether install or uninstall is offered and whether the slot label shows.
        switch(profile.getStatus()) {
            // An installed profile in slot 0 sits in no slot, so it is offered for install again
            // like a profile that is not installed.
            case INSTALLED:

                // Slots 1 to 4 make the label visible; any other nonzero slot leaves its
                // visibility as it was, although the text is still set below.
                if (profile.getSlot() > 0 && profile.getSlot() < 5)
                    mSlotNumber.setVisibility(View.VISIBLE);

                if (profile.getSlot() == 0) {

                    mSlotNumber.setVisibility(View.GONE);
                    mProfileUninstall.setVisibility(View.GONE);
                    mProfileUninstallText.setVisibility(View.GONE);
                    mProfileInstall.setVisibility(View.VISIBLE);
                    mProfileInstallText.setVisibility(View.VISIBLE);

                } else {

                    mSlotNumber.setText(getResources().getString(R.string.slot_number,profile.getSlot()));
                    refreshProfileTextLayout();
                    mProfileUninstall.setVisibility(View.VISIBLE);
                    mProfileUninstallText.setVisibility(View.VISIBLE);
                    mProfileInstall.setVisibility(View.GONE);
                    mProfileInstallText.setVisibility(View.GONE);

                }

                break;

            // Same result as an installed profile in a nonzero slot, without the slot 0 check.
            case ACTIVATED_AND_INSTALLED:
                if (profile.getSlot() > 0 && profile.getSlot() < 5)
                    mSlotNumber.setVisibility(View.VISIBLE);

                mSlotNumber.setText(getResources().getString(R.string.slot_number,profile.getSlot()));
                refreshProfileTextLayout();
                mProfileUninstall.setVisibility(View.VISIBLE);
                mProfileUninstallText.setVisibility(View.VISIBLE);
                mProfileInstall.setVisibility(View.GONE);
                mProfileInstallText.setVisibility(View.GONE);
                break;

            // Both not-installed states offer install and hide the slot label and the uninstall
            // button.
            case ACTIVATED_NOT_INSTALLED:
                mProfileInstall.setVisibility(View.VISIBLE);
                mProfileInstallText.setVisibility(View.VISIBLE);
                mSlotNumber.setVisibility(View.GONE);
                mProfileUninstall.setVisibility(View.GONE);
                mProfileUninstallText.setVisibility(View.GONE);
                break;

            case NOT_INSTALLED:

                mProfileInstall.setVisibility(View.VISIBLE);
                mProfileInstallText.setVisibility(View.VISIBLE);
                mSlotNumber.setVisibility(View.GONE);
                mProfileUninstall.setVisibility(View.GONE);
                mProfileUninstallText.setVisibility(View.GONE);

                break;

            // Any other status only shows the install button and leaves all other widgets as they
            // were.
            default:

                mProfileInstall.setVisibility(View.VISIBLE);

                break;
        }



        // The install button opens a popup, anchored to it, that lists the slots with their
        // current occupants.
        if (mProfileInstall != null) {
            mProfileInstall.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                        PopupMenu popup = new PopupMenu((Activity)mContext, mProfileInstall);
                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.profile_install_slots_menu, popup.getMenu());

                        // Items at positions 1 to 4 are titled with slot numbers 1 to 4 and the
                        // occupant's name from getProfileName, for example slot 2 with "" when it
                        // is empty. The item at position 0 keeps its inflated title, and the menu
                        // resource must have at least five items or getItem throws.
                        for (int slot = 1; slot <= 4; ++slot) {
                            popup.getMenu().getItem(slot).setTitle(mContext.getString(
                                    R.string.slot_index_with_name, slot, getProfileName(slot)));
                        }
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                            @Override
                            public boolean onMenuItemClick(MenuItem item) {

                                // The buttons switch to uninstall before the item id is checked,
                                // so this happens for any item clicked.
                                mProfileUninstall.setVisibility(View.VISIBLE);
                                mProfileUninstallText.setVisibility(View.VISIBLE);
                                mProfileInstall.setVisibility(View.GONE);
                                mProfileInstallText.setVisibility(View.GONE);
                                // Overwritten by each case; each case passes its own slot to
                                // handleMenuClick.
                                int slot = 1;

                                switch(item.getItemId()) {
                                    case R.id.slot1:slot = 1;
                                        handleMenuClick(profile, slot);
                                        break;
                                    case R.id.slot2:slot = 2;
                                        handleMenuClick(profile, slot);
                                        break;
                                    case R.id.slot3:slot = 3;
                                        handleMenuClick(profile, slot);
                                        break;
                                    case R.id.slot4:slot = 4;
                                        handleMenuClick(profile, slot);
                                        break;
                                }

                                // Returning false tells PopupMenu the click was not consumed here.
                                return false;
                            }
                        });
                        popup.show();

                    }

                });

        }


        // The uninstall button asks for confirmation before doing anything.
        if (mProfileUninstall != null) {
            mProfileUninstall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    // CUSTOM names are shown as stored, and every other type is resolved as a
                    // resource name. This test checks CUSTOM while setTextView checks DEFAULT, so
                    // a type that is neither takes the resolving branch here.
                    if (profile.getType().equals(SbxSoundExpProfile.Type.CUSTOM)) {
                        builder.setTitle(getResources().getString(R.string.uninstall_profile_title, profile.getName()));
                    } else {
                        builder.setTitle(getResources().
                                getString(R.string.uninstall_profile_title, Utils.getStringByName(profile.getName(), mContext)));
                    }
                    builder.setMessage(getResources().getString(R.string.uninstall_profile_message));
                    builder.setCancelable(true);
                    builder.setPositiveButton(getResources().getString(android.R.string.ok),
                                              new DialogInterface.OnClickListener() {
                                                  @Override
                                                  public void onClick(DialogInterface dialog, int which) {

                                                      // On confirm, the button shows its pressed state and
                                                      // the slot label is hidden before the UNINSTALL
                                                      // runs. The host is then notified through
                                                      // MainActivity.notifyProfileChanged, which needs the
                                                      // context as a FragmentActivity.
                                                      mProfileUninstall.setVisibility(View.GONE);
                                                      mProfileUninstallText.setVisibility(View.GONE);
                                                      mProfileUninstallPressed.setVisibility(View.VISIBLE);
                                                      mProfileUninstallPressedText.setVisibility(View.VISIBLE);
                                                      mSlotNumber.setVisibility(View.GONE);

                                                      mSoundExpProfileManager.executeOperation(SbxSoundExpProfile.Operation.UNINSTALL,
                                                                                profile.getName());

                                                     MainActivity.notifyProfileChanged((FragmentActivity)mContext);

                                                  }
                                              });
                    builder.setNegativeButton(getResources().getString(android.R.string.cancel),
                                              new DialogInterface.OnClickListener() {
                                                  @Override
                                                  public void onClick(DialogInterface dialog, int which) {
                                                      // Cancel only closes the dialog; nothing changes.
                                                      dialog.cancel();
                                                  }
                                              });

                    builder.show();
                }
            });
        }

        // Rename asks for a new name in a dialog with an EditText.
        if (mProfileRename != null) {

            mProfileRename.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(R.string.rename);
                    builder.setMessage(mContext.getResources().getString(R.string.rename_profile));

                    final EditText input = new EditText(mContext);
                    // Raw pixels used as the left and right padding of the input, not scaled for
                    // screen density.
                    int paddingInPixel = 50;
                    builder.setView(input, paddingInPixel, 0, paddingInPixel, 0);
                    builder.setCancelable(true);
                    builder.setPositiveButton(getResources().getString(android.R.string.ok),
                                              new DialogInterface.OnClickListener() {
                                                  @Override
                                                  public void onClick(DialogInterface dialog, int which) {

                                                      // Accepts names from 1 to 31 characters. For
                                                      // example, an empty entry or a 32 character entry
                                                      // both get the length error dialog, and the manager
                                                      // is not called.
                                                      if (input.getText().toString().length() > 0 &&
                                                              input.getText().toString().length() < 32) {
                                                          SbxSoundExpProfile.OperationError err
                                                                  = mSoundExpProfileManager.executeOperation(SbxSoundExpProfile.Operation.RENAME,
                                                          profile.getName(),
                                                          input.getText().toString());
                                                          // On success, the label's previous text becomes the
                                                          // old entry for the preferences rename, so the
                                                          // preferences key must match the displayed name.
                                                          if (err == SbxSoundExpProfile.OperationError.NO_ERROR) {
                                                              String oldEntry = mProfileName.getText().toString();
                                                              mProfileName.setText(input.getText().toString());
                                                              renameCustomProfileFromSP(oldEntry, input.getText().toString());
                                                          } else if(err == SbxSoundExpProfile.OperationError.PROFILE_IS_ALREADY_CREATED) {
                                                              AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                                              builder.setTitle(getContext().getString(R.string.rename_sound_profile_error));
                                                              builder.setMessage(getContext().getString(R.string.add_sound_profile_already_exist));
                                                              builder.setCancelable(true);
                                                              builder.setPositiveButton(getResources().getString(android.R.string.ok),
                                                                      new DialogInterface.OnClickListener() {
                                                                          @Override
                                                                          public void onClick(DialogInterface dialog, int which) {
                                                                              dialog.cancel();
                                                                          }
                                                                      });
                                                              builder.show();
                                                          }

                                                      } else {

                                                          // Length error: the name is empty or 32 or more
                                                          // characters long.
                                                          AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                                          builder.setTitle(getContext().getString(R.string.rename_sound_profile_error));
                                                          builder.setMessage(getContext().getString(R.string.rename_sound_profile_name_length_error));
                                                          builder.setCancelable(true);
                                                          builder.setPositiveButton(getResources().getString(android.R.string.ok),
                                                                    new DialogInterface.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(DialogInterface dialog, int which) {
                                                                            dialog.cancel();
                                                                        }
                                                                    });
                                                          builder.show();
                                                      }
                                                  }
                                              });
                    builder.setNegativeButton(getResources().getString(android.R.string.cancel),
                                              new DialogInterface.OnClickListener() {
                                                  @Override
                                                  public void onClick(DialogInterface dialog, int which) {
                                                      dialog.cancel();
                                                  }
                                              });

                    builder.show();
                }
            });
        }



        // More details hands the profile bound by this setTextView call to the hosting
        // ProfileDetailInfo.
        if (mMoreDetails != null){

            mMoreDetails.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mProfileDetailInfo.openProfileDetailInfo(profile);
                }
            });

        }

    }

    /**
     * Implemented by the hosting activity, which init casts to this type; it opens the detail
     * screen for the given profile.
     */
    public interface ProfileDetailInfo {
        void openProfileDetailInfo(final SbxSoundExpProfile profile);
    }
}
