/*
 * Fragment that inflates fragment_sbxprofile and, once its activity is created, adds a
 * SbxModifiableProfileMainFragment to the main_fragment container. It sorts the screen into phone,
 * portrait tablet or landscape tablet. Each branch adds the same child, and only the phone branch
 * puts the transaction on the back stack. After a restore it adds nothing if a restored main
 * fragment has no view yet. Its handler only logs message 1, and messages 0 and 1 are removed on
 * stop and on destroy.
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

public class SbxModifiableProfileFragment extends Fragment {


	private final String tag = SbxModifiableProfileFragment.class.getName();
	/**
	 * Defaults cover SDK levels below 13, where the configuration check is skipped and the phone
	 * branch runs.
	 */
	private boolean isLandscapeTablet = false;
	private boolean isPortraitTablet = false;
	private boolean isPhone = true;
	

	public Context context = null;
	
	private boolean hasPendingSelection = false;
	private int position = 0;
	

	/**
	 * Built with the default Handler constructor, so it delivers on the looper of the thread that
	 * creates the fragment; what values other than 1 are ignored.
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
		// A shared static cache: the first fragment to get here fills it and later ones keep that
		// value.
		if(Utils.displayMetrics == null){
			Utils.displayMetrics = getResources().getDisplayMetrics();
		}
		// smallestScreenWidthDp exists from API 13. Example: 411 dp gives phone, and 800 dp in
		// landscape gives landscape tablet.
		if (Build.VERSION.SDK_INT >= 13) {
			isLandscapeTablet = isPortraitTablet = isPhone = false;
			Configuration config = getResources().getConfiguration();
			int smallestWidth = config.smallestScreenWidthDp;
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
			// A main fragment restored along with this one has no view yet and fills the
			// container itself. One with a view was left behind by an earlier view of this one.
			Fragment restoredMain = getFragmentManager().findFragmentById(R.id.main_fragment);
			if (restoredMain != null && restoredMain.getView() == null) {
				return;
			}
		}

		// All three branches add a new main fragment; only the phone branch differs, by adding the
		// transaction to the back stack.
		if (isLandscapeTablet) {// Tablet landscape mode
			FragmentTransaction ft = getFragmentManager()
					.beginTransaction();
			ft.add(R.id.main_fragment,
					new SbxModifiableProfileMainFragment());
			ft.commit();


		} else if(isPortraitTablet){ // Tablet portrait mode

			FragmentTransaction ft = getFragmentManager()
			.beginTransaction();
			ft.add(R.id.main_fragment,
			new SbxModifiableProfileMainFragment());
			
			ft.commit();
			
			
		}else{
			// Phone
			FragmentTransaction ft = getFragmentManager()
			.beginTransaction();
			ft.add(R.id.main_fragment,
			new SbxModifiableProfileMainFragment());
			// An unnamed back stack entry, so Back undoes this add and removes the main fragment.
			ft.addToBackStack(null);
			ft.commit();
		}
		
		
	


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
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.fragment_sbxprofile,
				container, false);
		
		
		return rootView;
	}

	@Override
	public void onDestroy() {
		// Drops pending messages 0 and 1 so handleMessage, which belongs to this fragment, does
		// not run after destroy.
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
		// Puts in the "position" key that onActivityCreated reads from a restored bundle.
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
		// Pending messages are removed as well, so none are delivered while stopped; onDestroy
		// repeats this for any posted after stop.
		if (handler != null) {
			for (int i = 0; i <= 1; i++) {
				handler.removeMessages(i);
			}
		}
	}
	

}
