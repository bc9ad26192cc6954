/*
 * Clears AddNewSpeakerFragment's bottomBar1Animator when the animation ends; fragment must be
 * assigned first, or onAnimationEnd throws NullPointerException.
 */
package com.fennolor.apps.sbconnect;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class BottomBar1AnimatorEndListener extends AnimatorListenerAdapter
{
	AddNewSpeakerFragment fragment = null;

	@Override
	public void onAnimationEnd(Animator animation)
	{
		fragment.bottomBar1Animator = null;
	}
	@Override
	public void onAnimationStart(Animator animation)
	{
	}
}
