/*
 * Shows a toast with this object's text, duration and vertical offset at the top of the screen,
 * using the fragment's context and a custom background when the toast has a view. Any failure,
 * including an unset fragment, is only printed.
 */
package com.fennolor.apps.sbconnect;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

class AddNewSpeakerToastRunnable implements Runnable
{
	String text = null;
	int duration = Toast.LENGTH_SHORT;
	int yOffset = 0;

	AddNewSpeakerFragment fragment = null;

	@Override
	public void run()
	{
		try
		{
			Context context = fragment.getContext();			
			Toast toast = Toast.makeText(context, text, duration);
			if (toast.getView() != null)
				toast.getView().setBackgroundResource(R.drawable.toast_bg);
			toast.setGravity(Gravity.TOP,0,yOffset);
			toast.show();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
