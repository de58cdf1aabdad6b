/*
 * Application class of the paid app: it supplies an AppInitializer as the error reporter and, once
 * the base class has handled a map crash, launches MainProActivity again.
 */
package sands.mapCoordinates.paidPro.android;

import android.content.Intent;
import android.util.Log;

import sands.mapCoordinates.android.appinit.AppInitializer;
import sands.mapCoordinates.android.core.ErrorReporter;
import sands.mapCoordinates.android.core.MapApplication;

public class SSGPSApplication extends MapApplication
{
	
	@Override
	protected ErrorReporter createErrorReporter() {
		return new AppInitializer(this);
	}

	/**
	 * After the base handling, start the main activity again.
	 */
	@Override
	public void onMapsCrash()
	{
		super.onMapsCrash();
		// restart the main activity
		Log.d("ss_SSGPSApplication" , "trying to start the main activity...");
		Intent intent = new Intent(getApplicationContext(),MainProActivity.class);
		// Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK, since
		// there is no calling activity task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
