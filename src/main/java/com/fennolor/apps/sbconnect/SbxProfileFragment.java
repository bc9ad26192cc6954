/*
 * Fragment that inflates fragment_sbxprofile and fills its containers after the activity is
 * created: SbxProfileMainFragment goes into main_fragment on every screen type. On a landscape
 * tablet it also shows the selection_fragment view and puts SbxProfilePreviewFragment into it. The
 * screen type comes from the smallest width and the orientation. Each add is guarded by
 * needsChild, so a child restored by the fragment manager is not added twice. Its handler only
 * logs message 1, and stop and destroy remove messages 0 and 1.
 */
package com.fennolor.apps.sbconnect;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SbxProfileFragment extends Fragment {
	private final String tag = "SBConnect.SbxProfileFragment";
	private boolean isLandscapeTablet = false;
	private boolean isPortraitTablet = false;
	/**
	 * Defaults cover SDK levels below 13, where the check is skipped and the phone branch runs.
	 */
	private boolean isPhone = true;
	

	public Context context = null;
	
	private boolean hasPendingSelection = false;
	private int position = 0;

	/**
	 * Uses the default constructor's looper, that of the thread creating the fragment; what values
	 * other than 1 are ignored.
	 */
	public final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Log.info(tag, "[MSG_REFRESH]");
				break;
			
			}

		}
	};


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		Log.trace(tag, "[onActivityCreated]");
		super.onActivityCreated(savedInstanceState);
		if(Utils.displayMetrics == null){
			Utils.displayMetrics = getResources().getDisplayMetrics();
		}
		if (Build.VERSION.SDK_INT >= 13) {
			isLandscapeTablet = isPortraitTablet = isPhone = false;
			Configuration config = getResources().getConfiguration();
			int smallestWidth = config.smallestScreenWidthDp;
			// Example: 540 dp gives phone; 720 dp gives portrait or landscape tablet depending on
			// the orientation.
			if (smallestWidth >= 600) {
				if (config.orientation == Configuration.ORIENTATION_PORTRAIT) { // Tablet
																				// portrait
																				// mode
					isPortraitTablet = true;
				} else { // Tablet landscape mode
					isLandscapeTablet = true;
				}
			} else { // Phone mode
				isPhone = true;
			}
		}
		
		if(null != savedInstanceState){
			savedInstanceState.getInt("position", 0);
		}

		if (isLandscapeTablet) {// Tablet landscape mode
			
			// getView is set by this point because onCreateView runs before onActivityCreated. The
			// null check covers a layout that has no selection_fragment id.
			View selectionCover=	getView().findViewById(R.id.selection_fragment);
			if (selectionCover!=null){
				selectionCover.setVisibility(View.VISIBLE);
			}
			
			FragmentTransaction ft = getFragmentManager()
					.beginTransaction();
			if (needsChild(R.id.main_fragment)) {
				ft.add(R.id.main_fragment,
						new SbxProfileMainFragment());
			}
			// Commits even when needsChild returned false, leaving an empty transaction.
			ft.commit();
			
			// selection_fragment
			FragmentTransaction ft2 = getFragmentManager()
					.beginTransaction();
			if (needsChild(R.id.selection_fragment)) {
				ft2.add(R.id.selection_fragment,
						new SbxProfilePreviewFragment());
			}
			ft2.commit();


		} else if(isPortraitTablet){ // Tablet portrait mode

			FragmentTransaction ft = getFragmentManager()
			.beginTransaction();
			if (needsChild(R.id.main_fragment)) {
				ft.add(R.id.main_fragment,
				new SbxProfileMainFragment());
			}
			ft.commit();
			
			
		}else{
			// Phone
			FragmentTransaction ft = getFragmentManager()
			.beginTransaction();
			// Unlike SbxModifiableProfileFragment, the phone branch adds no back stack entry here.
			if (needsChild(R.id.main_fragment)) {
				ft.add(R.id.main_fragment,
				new SbxProfileMainFragment());
			}
			ft.commit();
		}
		


	}


	/**
	 * False when a child restored along with this fragment has no view yet: it fills the container
	 * itself. A child with a view was left behind by an earlier view of this fragment.
	 */
	private boolean needsChild(int containerId) {
		// Example: no fragment in the container gives true; a restored fragment with a null view
		// gives false, so no second child is added.
		Fragment child = getFragmentManager().findFragmentById(containerId);
		return child == null || child.getView() != null;
	}

	@Override
	public void onAttach(Activity activity) {
		Log.trace(tag, "[onAttach]");
		super.onAttach(activity);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.trace(tag, "[onConfigurationChanged]");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.trace(tag, "[onCreate]");
		super.onCreate(savedInstanceState);


	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.trace(tag, "[onCreateView]");
		View rootView = inflater.inflate(R.layout.fragment_sbxprofile,
				container, false);
		
		
		return rootView;
	}

	@Override
	public void onDestroy() {
		// Removes pending messages 0 and 1 so the handler does not run on this fragment after
		// destroy.
		if (handler != null) {
			for (int i = 0; i <= 1; i++) {
				handler.removeMessages(i);
			}
		}
		context = null;
	

		Log.trace(tag, "[onDestroy]");
		super.onDestroy();
	}
	
	
	@Override
	public void onDestroyView() {
		Log.trace(tag, "[onDestroyView]");
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		Log.trace(tag, "[onDetach]");
		super.onDetach();
	}

	@Override
	public void onPause() {
		Log.trace(tag, "[onPause]");
		super.onPause();
	}

	@Override
	public void onResume() {
		Log.trace(tag, "[onResume]");
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Puts in the "position" key that onActivityCreated reads back from a restored bundle.
		outState.putInt("position", position);
		Log.trace(tag, "[onSaveInstanceState]");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		Log.trace(tag, "[onStart]");
		super.onStart();
	}
	
	
	@Override
	public void onStop() {
		Log.trace(tag, "[onStop]");
		super.onStop();
		// Also removes messages 0 and 1 while stopped; onDestroy does it again for any posted
		// after stop.
		if (handler != null) {
			for (int i = 0; i <= 1; i++) {
				handler.removeMessages(i);
			}
		}
	}
	

}
