/*
 * Draws a scrolling scene and a dragon flying between the scene's two ends, driven by the engine's
 * callbacks. setSurfaceSize, surfaceCreated and setVisible each call drawFrame, which moves the
 * dragon, draws and re-posts itself on the main looper. The loop continues only while both visible
 * and surface are true. speed, stop1 and stop2 stay 0 until onPreferenceChanged is called, so
 * until then the dragon stands still. setVisible also tells the engine when to show the trial
 * dialog.
 */
package com.synoria.wall.Library;

import android.app.WallpaperManager;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * Draws the wallpaper: a sunset sky and a dragon flying across it and back, both scrolled with the
 * home screen. The free build asks for the trial dialog every 10th time it becomes visible.
 */
public class WallpaperRenderer {

	/**
	 * Integer division gives 41 ms, a little slower than 24 frames a second.
	 */
	private static final int FRAME_MILLIS = 1000 / 24;

	private WallpaperService.Engine engine;
	private SharedPreferences preferences;
	private boolean free;
	private Bitmap sky;
	private Bitmap dragon;
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable frame = new Runnable() {
		@Override
		public void run() {
			drawFrame();
		}
	};

	private int width;
	private int height;
	private int xPixelOffset;
	private boolean visible;
	private boolean surface;
	private int speed;
	private int stop1;
	private int stop2;
	// Where the dragon is along its flight, 0 at the left end and 1 at the right end.
	private float flight;
	/**
	 * Either 1 (flying right) or -1 (flying left).
	 */
	private int direction = 1;
	/**
	 * Frames left to hold still at an end before flying back.
	 */
	private int waiting;
	// The flight's height as a part of the surface's height.
	private float flightHeight = 0.3f;
	private float touchY;
	/**
	 * Counts only the times the free build became visible, because the && in setVisible
	 * short-circuits before the increment.
	 */
	private int shown;

	public WallpaperRenderer(WallpaperService.Engine engine, Resources resources, SharedPreferences preferences, String packageName) {
		this.engine = engine;
		this.preferences = preferences;
		// The paid build has the same package name without "Free".
		free = packageName.endsWith("Free");
		sky = BitmapFactory.decodeResource(resources, resources.getIdentifier("sunset_sky", "drawable", packageName));
		dragon = BitmapFactory.decodeResource(resources, resources.getIdentifier("dragon", "drawable", packageName));
	}

	public void handleCommand(String action) {
		if (WallpaperManager.COMMAND_TAP.equals(action)) {
			// The height is taken from the last touch's y. The max with 1 avoids dividing by zero
			// before a size is known. A tap at y 600 on an 800-high surface gives 0.75.
			flightHeight = touchY / Math.max(height, 1);
		}
	}

	public void setOffsets(float xOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset) {
		this.xPixelOffset = xPixelOffset;
	}

	public void onPreferenceChanged(String key) {
		speed = preferences.getInt("animespeed_key", 50);
		stop1 = preferences.getInt("animestop1_key", 24);
		stop2 = preferences.getInt("animestop2_key", 24);
	}

	public void setSurfaceSize(int width, int height) {
		this.width = width;
		this.height = height;
		drawFrame();
	}

	public void surfaceCreated() {
		surface = true;
		drawFrame();
	}

	public void surfaceDestroyed() {
		surface = false;
		handler.removeCallbacks(frame);
	}

	public void handleTouch(MotionEvent event) {
		touchY = event.getY();
	}

	/** Returns true when the engine is to show the trial dialog. */
	public boolean setVisible(boolean visible) {
		this.visible = visible;
		drawFrame();
		// Returns true on the 10th, 20th and later visible showings of the free build.
		return visible && free && ++shown % 10 == 0;
	}

	private void drawFrame() {
		// Several callbacks call drawFrame, so the pending frame is dropped first to keep only one
		// in the queue.
		handler.removeCallbacks(frame);
		// Returning here without re-posting is what stops the animation.
		if (!visible || !surface) {
			return;
		}
		move();
		SurfaceHolder holder = engine.getSurfaceHolder();
		Canvas canvas = holder.lockCanvas();
		// lockCanvas can return null, for example before the system allows drawing. That frame is
		// skipped, but the next one is still posted.
		if (canvas != null) {
			// The scene is two screens wide, so that it scrolls as the pages change.
			canvas.drawBitmap(sky, null, new Rect(xPixelOffset, 0, xPixelOffset + 2 * width, height), null);
			// At flight 1 on a 480-wide surface with no offset, the left edge is 960 minus the
			// dragon's width, so the dragon's right edge meets the scene's right edge.
			float left = xPixelOffset + flight * (2 * width - dragon.getWidth());
			// The dragon is centred on the flight height. At 0.3 on an 800-high surface that is y
			// 240.
			canvas.drawBitmap(dragon, left, flightHeight * height - dragon.getHeight() / 2f, null);
			holder.unlockCanvasAndPost(canvas);
		}
		handler.postDelayed(frame, FRAME_MILLIS);
	}

	private void move() {
		if (waiting > 0) {
			waiting--;
			return;
		}
		// speed 100 adds 0.02 a frame, so one crossing takes 50 frames. The default of 50 takes
		// 100 frames.
		flight += direction * speed / 5000f;
		if (flight > 1 || flight < 0) {
			flight = Math.min(1, Math.max(0, flight));
			direction = -direction;
			// After the flip, a negative direction means the dragon has just reached the right
			// end, so it waits stop2 frames. At the left end it waits stop1.
			waiting = direction < 0 ? stop2 : stop1;
		}
	}

}
