/*
 * Shows the detail page of one sound-experience profile, passed in the arguments as a Parcelable
 * under the key profile_name. onCreateView inflates the layout and keeps the application context;
 * onActivityCreated then finds the views and fills them from the profile; onResume writes the
 * action bar title. This order matters because the later steps read the context and profile set by
 * the earlier ones.
 */
package com.fennolor.apps.sbconnect;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennolor.logic.sbxapplogic.SoundExperience.SbxSoundExpProfile;

public class ProfileDetailInfoFragment extends Fragment
{
    private ImageView profileImage;
    private TextView descriptionShort;
    private TextView descriptionLong;
    private TextView author;
    private TextView authorProfession;

    private SbxSoundExpProfile profile;
    private Context context;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // getView returns the layout from onCreateView, which has already run at this point.
        profileImage = (ImageView) getView().findViewById(R.id.profile_image_large);

        descriptionLong = (TextView) getView().findViewById(R.id.profile_description_long);
        descriptionShort = (TextView) getView().findViewById(R.id.profile_description_short);
        author = (TextView) getView().findViewById(R.id.profile_author);
        authorProfession = (TextView) getView().findViewById(R.id.profile_author_profession);

        // Callers must supply this argument, because the lines below dereference profile without a
        // check.
        profile = getArguments().getParcelable("profile_name");

        profileImage.setImageDrawable(getResources().getDrawable(Utils.getDrawableId(getActivity().getApplicationContext(),profile.getCacheKey())));

        // Each text is set only when its profile value is non-null and non-empty; otherwise the
        // layout's text stays. The two description values are resource names resolved through
        // Utils.getStringByName with the context from onCreateView, while summary and tags are
        // shown as they are.
        if (profile.getColourTheme() != null && !profile.getColourTheme().equals(""))
            descriptionLong.setText(Utils.getStringByName(profile.getColourTheme(), context));

        if (profile.getIconName() != null && !profile.getIconName().equals(""))
            descriptionShort.setText(Utils.getStringByName(profile.getIconName(), context));

        if (profile.getSummary() != null && !profile.getSummary().equals(""))
            author.setText(profile.getSummary());

        if (profile.getTags() != null && !profile.getTags().equals(""))
            authorProfession.setText(profile.getTags());

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_profile_detail_info, container, false);
        context = getActivity().getApplicationContext();

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The host must be an AppCompatActivity; the title TextView is looked up inside the action
        // bar's custom view.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        if (actionBar != null)
        {
            final TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.apptitle1);

            if (profile.getDescription() != null)
            {
                // A CUSTOM profile's description is used as it is; other profiles store a string
                // resource name that is resolved first. Either result fills the
                // profile_details_title format.
                if (profile.getType().equals(SbxSoundExpProfile.Type.CUSTOM))
                {
                    title.setText(getResources().getString(R.string.profile_details_title, profile.getDescription()));
                }
                else
                {
                    title.setText(getResources().getString(R.string.profile_details_title, Utils.getStringByName(profile.getDescription(), context)));
                }
            }
        }
    }
}
