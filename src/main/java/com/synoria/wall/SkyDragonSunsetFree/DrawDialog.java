/*
 * Shows a trial notice as an alert dialog from an activity that has no other content; the
 * wallpaper engine starts it. Each way out, whether the store button, the other button or
 * cancelling, goes through a listener that finishes this activity.
 */
package com.synoria.wall.SkyDragonSunsetFree;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

public class DrawDialog extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		mBuilder.setTitle(this.getResources().getString(R.string.trial_title));
		mBuilder.setMessage(this.getResources().getString(R.string.trial_text));
		mBuilder.setPositiveButton(this.getResources().getString(R.string.trial_ok), new DrawDialogMarketListener(this));
		mBuilder.setNegativeButton(this.getResources().getString(R.string.trial_cancel), new DrawDialogNegativeListener(this));
		mBuilder.setOnCancelListener(new DrawDialogCancelListener(this));
		mBuilder.setCancelable(true);
		mBuilder.create().show();
	}
	
}
