/*
 * Wallpaper service whose only work is to hand each engine request a new SkyDragonEngine bound to
 * itself.
 */
package com.synoria.wall.SkyDragonSunsetFree;

import android.service.wallpaper.WallpaperService;

public class WallSkyDragonSunsetFree extends WallpaperService {

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public Engine onCreateEngine() {
		return new SkyDragonEngine(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
