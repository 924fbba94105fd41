/*
 * Settings screen for the wallpaper, stored in the same preferences file the engine listens on.
 * Beyond normal preference handling it reacts to two kinds of clicks. A reset entry writes fixed
 * animation values. Entries whose keys start with market open a store search for the publisher.
 */
package com.synoria.wall.SkyDragonSunsetFree;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

public class WallpaperSettings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before addPreferencesFromResource so the XML preferences read and write the
		// engine's file instead of the default one.
		getPreferenceManager().setSharedPreferencesName("com.synoria.wall.SkyDragonSunsetFree.settings");
		addPreferencesFromResource(R.xml.settings);
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		if (preference.getKey() != null) {
			if (preference.getKey().equals("animereset_key")) {
				SharedPreferences.Editor mEditor = this.getSharedPreferences("com.synoria.wall.SkyDragonSunsetFree.settings", Context.MODE_PRIVATE).edit();
				mEditor.putInt("animespeed_key", 50);
				mEditor.putInt("animestop1_key", 24);
				mEditor.putInt("animestop2_key", 24);
				// commit writes synchronously, so the three values are in the file before the
				// click handling continues.
				mEditor.commit();
			} else if (preference.getKey().startsWith("market")) {
				String marketURL = "market://search?q=pub:\"Sample Works\"";
				// A missing mPaid_key counts as false, so the free keyword is added unless the
				// flag was stored as true.
				if (! this.getSharedPreferences("com.synoria.wall.SkyDragonSunsetFree.settings", Context.MODE_PRIVATE).getBoolean("mPaid_key", false)) {
					marketURL += " " + this.getResources().getString(R.string.marketFree_keyword);
				} else {
					marketURL += " " + this.getResources().getString(R.string.marketPaid_keyword);
				}
				// For example, marketTiger_key with no paid flag gives the publisher query, then
				// the free keyword, then the tiger title, joined by spaces. A market key not
				// listed here keeps only the publisher and keyword.
				if (preference.getKey().equals("marketDolphin_key")) {
					marketURL += " " + this.getResources().getString(R.string.marketDolphin_title);
				} else if (preference.getKey().equals("marketDragon_key")) {
					marketURL += " " + this.getResources().getString(R.string.marketDragon_title);
				} else if (preference.getKey().equals("marketTiger_key")) {
					marketURL += " " + this.getResources().getString(R.string.marketTiger_title);
				} else if (preference.getKey().equals("marketDinosaur_key")) {
					marketURL += " " + this.getResources().getString(R.string.marketDinosaur_title);
				} else if (preference.getKey().equals("marketBonji_key")) {
					marketURL += " " + this.getResources().getString(R.string.marketBonji_title);
				} else if (preference.getKey().equals("marketOther_key")) {
					marketURL += " " + this.getResources().getString(R.string.marketOther_keyword);
				} else if (preference.getKey().equals("marketJapan_key")) {
					marketURL += " " + this.getResources().getString(R.string.marketJapan_keyword);
				}
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketURL)));
			}
		}
		// Always delegates afterward, so standard handling of the clicked preference still runs
		// and its result is returned.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}

}
