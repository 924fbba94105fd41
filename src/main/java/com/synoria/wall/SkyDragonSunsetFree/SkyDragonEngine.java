/*
 * Forwards the wallpaper system's engine callbacks to a WallpaperRenderer built on this app's
 * settings file. The constructor creates the renderer and subscribes it to preference changes, and
 * onDestroy removes that subscription. Surface, offset, touch, command and visibility events each
 * reach the renderer after the base engine has handled them. When the renderer's visibility call
 * returns true, the engine launches the dialog activity.
 */
package com.synoria.wall.SkyDragonSunsetFree;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.synoria.wall.Library.WallpaperRenderer;

final class SkyDragonEngine extends WallpaperService.Engine implements SharedPreferences.OnSharedPreferenceChangeListener {

	private WallSkyDragonSunsetFree wallpaperService;
	
	private SharedPreferences preferences;
	private WallpaperRenderer renderer;

	public SkyDragonEngine(WallSkyDragonSunsetFree wallpaperService) {
		// Engine is an inner class of WallpaperService, so its constructor needs the enclosing
		// service as qualifier.
		wallpaperService.super();
		this.wallpaperService = wallpaperService;
		
		preferences = wallpaperService.getSharedPreferences("com.synoria.wall.SkyDragonSunsetFree.settings", Context.MODE_PRIVATE);
		renderer = new WallpaperRenderer(this, wallpaperService.getResources(), preferences, wallpaperService.getPackageName());
		preferences.registerOnSharedPreferenceChangeListener(this);
		// Called once with a null key so the renderer gets a first preference notification before
		// any setting is changed.
		onSharedPreferenceChanged(preferences, null);
	}

	@Override
	public final Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
		renderer.handleCommand(action);
		return super.onCommand(action, x, y, z, extras, resultRequested);
	}

	@Override
	public final void onCreate(SurfaceHolder surfaceHolder) {
		super.onCreate(surfaceHolder);
		// Without this the engine receives no touch events, and handleTouch is never reached.
		setTouchEventsEnabled(true);
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		preferences.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public final void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
		super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
		// Only the horizontal offset, both step values and the horizontal pixel offset reach the
		// renderer; yOffset and yPixelOffset are dropped.
		renderer.setOffsets(xOffset, xOffsetStep, yOffsetStep, xPixelOffset);
	}

	@Override
	public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		renderer.onPreferenceChanged(key);
	}

	@Override
	public final void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		super.onSurfaceChanged(holder, format, width, height);
		renderer.setSurfaceSize(width, height);
	}

	@Override
	public final void onSurfaceCreated(SurfaceHolder surfaceHolder) {
		super.onSurfaceCreated(surfaceHolder);
		renderer.surfaceCreated();
	}
	
	@Override
	public final void onSurfaceDestroyed(SurfaceHolder surfaceHolder) {
		super.onSurfaceDestroyed(surfaceHolder);
		renderer.surfaceDestroyed();
	}

	@Override
	public final void onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		renderer.handleTouch(event);
	}

	@Override
	public final void onVisibilityChanged(boolean visible) {
		super.onVisibilityChanged(visible);
		// The renderer reports when the trial dialog should be shown
		boolean drawDialog = renderer.setVisible(visible);
		if (drawDialog) {
			Intent i = new Intent();
			i.setClassName("com.synoria.wall.SkyDragonSunsetFree", "com.synoria.wall.SkyDragonSunsetFree.DrawDialog");
			// The service is not an activity, so starting an activity from it needs a new task.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			wallpaperService.startActivity(i);
		}
	}

}
