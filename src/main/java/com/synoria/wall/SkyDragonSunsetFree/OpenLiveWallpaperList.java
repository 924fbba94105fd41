/*
 * Opens the system live wallpaper list by its explicit component and exits at once. It shows a
 * long toast built from the app name placed between two text resources.
 */
package com.synoria.wall.SkyDragonSunsetFree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

public class OpenLiveWallpaperList extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent start_via_intent = new Intent();
		start_via_intent.setClassName(
			  "com.android.wallpaper.livepicker",
			  "com.android.wallpaper.livepicker.LiveWallpaperListActivity");
		// The picker runs in its own task, and this activity finishes right after, so it never
		// stays on screen.
		start_via_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(start_via_intent);
		Toast.makeText(
			this,
			this.getResources().getString(R.string.app_chooseF) + this.getResources().getString(R.string.app_name) + this.getResources().getString(R.string.app_chooseB),
			Toast.LENGTH_LONG).show();
		finish();
	}

}
