/*
 * Runs the free wallpaper service, its settings, its launcher and its trial dialog under
 * Robolectric. The tests drive the engine through the callbacks the system would make and advance
 * the main looper's clock. Dragon positions are read back from the text description that the
 * shadow canvas records for every draw. Preferences are written directly to the settings file so
 * the running engine picks them up.
 */
package com.synoria.wall.SkyDragonSunsetFree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.synoria.wall.Library.WallpaperRenderer;

import java.time.Duration;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SkyDragonSunsetFreeTest {

	/**
	 * JUnit builds a new instance for each test, so every test gets its own service, engine and
	 * preferences.
	 */
	private WallSkyDragonSunsetFree service = Robolectric.setupService(WallSkyDragonSunsetFree.class);
	private WallpaperService.Engine engine = service.onCreateEngine();
	private SharedPreferences preferences = service.getSharedPreferences("com.synoria.wall.SkyDragonSunsetFree.settings", Context.MODE_PRIVATE);

	/** Shows the engine on a 480x800 surface as the system does; returns the canvas that it draws on. */
	private Canvas show(WallpaperService.Engine engine) {
		SurfaceHolder holder = engine.getSurfaceHolder();
		// What the system sets once the window's surface exists.
		ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
		// Every later frame is read from this canvas's description.
		Canvas canvas = holder.lockCanvas();
		holder.unlockCanvasAndPost(canvas);
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		// 480 by 800 is the size that the worked positions in the tests assume.
		engine.onSurfaceChanged(holder, 0, 480, 800);
		engine.onVisibilityChanged(true);
		return canvas;
	}

	/** Runs that many frames' time, then gives where each frame so far drew the dragon, as "x,y". */
	private List<String> dragonAfter(Canvas canvas, int frames) {
		// 41 ms per frame matches the renderer's 1000/24. The description keeps every draw, so the
		// list holds all frames since show, not just the new ones.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(41L * frames));
		Matcher m = Pattern.compile("dragon at \\((.*)\\)").matcher(shadowOf(canvas).getDescription());
		List<String> at = new ArrayList<>();
		while (m.find()) {
			at.add(m.group(1));
		}
		return at;
	}

	/** Whether the dragon moves in the next 10 frames. */
	private boolean dragonMoves(Canvas canvas) {
		List<String> at = dragonAfter(canvas, 10);
		// Only the last 10 positions count. More than one distinct position means the dragon
		// moved.
		return new HashSet<>(at.subList(at.size() - 10, at.size())).size() > 1;
	}

	private void setInts(int speed, int stop) {
		// commit writes synchronously, so the change listener has run before the next frame.
		preferences.edit().putInt("animespeed_key", speed).putInt("animestop1_key", stop).putInt("animestop2_key", stop).commit();
	}

	private void click(WallpaperSettings settings, String key) {
		settings.findPreference(key).performClick(settings.getPreferenceScreen());
		// Runs whatever the click posted to the main looper, such as the dialog or an activity
		// start.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void dragonFliesWhileVisibleAndScrollsWithTheHomeScreen() {
		// Until the system allows drawing, lockCanvas gives null and frames are skipped.
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		engine.onVisibilityChanged(true);
		// A second of skipped frames passes here before drawing is allowed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Canvas canvas = show(engine);
		List<String> at = dragonAfter(canvas, 10);
		assertNotEquals(at.get(0), at.get(10));

		// An offset of -480 shows the second page. Early in its flight, the dragon's x then goes
		// below zero as well.
		engine.onOffsetsChanged(0.5f, 0, 0.5f, 0, -480, 0);
		at = dragonAfter(canvas, 1);
		assertTrue(shadowOf(canvas).getDescription().contains("sunset_sky at (-480,0)"));
		assertTrue(at.get(at.size() - 1).startsWith("-"));

		engine.onVisibilityChanged(false);
		// While hidden, no frames are added.
		assertEquals(at.size(), dragonAfter(canvas, 10).size());
		engine.onVisibilityChanged(true);
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		// Becoming visible draws exactly one frame. Destroying the surface then stops the loop.
		assertEquals(at.size() + 1, dragonAfter(canvas, 10).size());
	}

	@Test
	public void speedAndStopsComeFromThePreferences() {
		// Speed 0 never changes flight, whatever the stops are.
		setInts(0, 24);
		Canvas canvas = show(service.onCreateEngine());
		assertFalse(dragonMoves(canvas));

		// At full speed the flight takes 50 frames, then the dragon waits 10 at the right end.
		setInts(100, 10);
		List<String> at = dragonAfter(canvas, 70);
		// The right end with the default height. The arriving frame plus 10 waiting frames gives
		// 11 equal positions.
		assertEquals(11, Collections.frequency(at, (480 * 2 - 16) + ",236"));
		// By the last frame the dragon has left the right end again.
		assertNotEquals(at.get(at.size() - 12), at.get(at.size() - 1));
	}

	@Test
	public void tapMovesTheFlightToTheTouch() {
		Canvas canvas = show(engine);
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 600, 0));
		// A drop command leaves the flight height at 0.3, that is 240 minus half the dragon's
		// height.
		engine.onCommand(WallpaperManager.COMMAND_DROP, 100, 600, 0, null, false);
		assertTrue(dragonAfter(canvas, 1).get(1).endsWith(",236"));
		engine.onCommand(WallpaperManager.COMMAND_TAP, 100, 600, 0, null, false);
		// The tap at y 600 sets the height to 0.75 of 800, so the dragon is centred at 600.
		assertTrue(dragonAfter(canvas, 1).get(2).endsWith(",596"));
	}

	@Test
	public void everyTenthShowingOfTheFreeBuildStartsTheTrialDialog() {
		// Without "Free" at the end of the package name, setVisible never returns true.
		WallpaperRenderer paid = new WallpaperRenderer(engine, service.getResources(), preferences, "com.synoria.wall.SkyDragonSunset");
		Intent started = null;
		for (int shown = 1; shown <= 10; shown++) {
			// No dialog may start before the 10th showing.
			assertNull(started);
			engine.onVisibilityChanged(true);
			engine.onVisibilityChanged(false);
			started = shadowOf(service).getNextStartedActivity();
			assertFalse(paid.setVisible(true));
		}
		assertEquals(DrawDialog.class.getName(), started.getComponent().getClassName());
		// The dialog is started from a service, so the intent needs exactly
		// FLAG_ACTIVITY_NEW_TASK.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
	}

	@Test
	public void settingsResetWritesTheDefaultsThatTheRunningWallpaperTakesUp() {
		setInts(0, 0);
		Canvas canvas = show(engine);
		assertFalse(dragonMoves(canvas));
		click(Robolectric.buildActivity(WallpaperSettings.class).setup().get(), "animereset_key");
		// The reset writes the same defaults the renderer falls back to: 50, 24 and 24.
		assertEquals(50, preferences.getInt("animespeed_key", 0));
		assertEquals(24, preferences.getInt("animestop1_key", 0));
		assertEquals(24, preferences.getInt("animestop2_key", 0));
		// The running engine takes up the reset values without being shown again.
		assertTrue(dragonMoves(canvas));
		engine.onDestroy();
		// Reads the preferences' private listener map to check that onDestroy unregistered the
		// engine.
		assertFalse(((Map<?, ?>) ReflectionHelpers.getField(preferences, "mListeners")).containsKey(engine));
	}

	@Test
	public void settingsSliderStoresAnIntThatTheRendererReads() {
		Canvas canvas = show(engine);
		click(Robolectric.buildActivity(WallpaperSettings.class).setup().get(), "animespeed_key");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog places the slider inside the android.R.id.custom container.
		SeekBar seekBar = (SeekBar) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
		assertEquals(100, seekBar.getMax());
		assertEquals(50, seekBar.getProgress());
		seekBar.setProgress(0);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, preferences.getInt("animespeed_key", 50));
		// The slider's 0 reaches the renderer through the preference change, and the dragon stops.
		assertFalse(dragonMoves(canvas));
	}

	@Test
	public void settingsMarketItemsOpenTheStoreSearches() {
		WallpaperSettings settings = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
		String search = "market://search?q=pub:\"Sample Works\" ";
		click(settings, "marketDragon_key");
		assertEquals(search + "free Dragon", shadowOf(settings).getNextStartedActivity().getDataString());
		click(settings, "marketOther_key");
		assertEquals(search + "free live wallpaper", shadowOf(settings).getNextStartedActivity().getDataString());
		// Once mPaid_key is set, the Japan item searches with "full" instead of "free".
		preferences.edit().putBoolean("mPaid_key", true).commit();
		click(settings, "marketJapan_key");
		assertEquals(search + "full Japan", shadowOf(settings).getNextStartedActivity().getDataString());
	}

	@Test
	public void launcherOpensTheLiveWallpaperPicker() {
		Activity activity = Robolectric.buildActivity(OpenLiveWallpaperList.class).setup().get();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.android.wallpaper.livepicker/.LiveWallpaperListActivity", started.getComponent().flattenToShortString());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
		assertEquals("Choose Sky Dragon Sunset Free in the list to set it as your wallpaper.", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	/** Starts DrawDialog, checks its dialog, and clicks that button, or cancels with none. */
	private Activity trialDialogClosedBy(int button) {
		Activity activity = Robolectric.buildActivity(DrawDialog.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.trial_title), shadowOf(dialog).getTitle());
		assertEquals(activity.getString(R.string.trial_text), shadowOf(dialog).getMessage());
		// 0 stands for closing without a button.
		if (button == 0) {
			dialog.cancel();
		} else {
			dialog.getButton(button).performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		return activity;
	}

	@Test
	public void everyWayOutOfTheTrialDialogFinishesIt() {
		// The positive button opens the paid build's store page.
		Intent started = shadowOf(trialDialogClosedBy(AlertDialog.BUTTON_POSITIVE)).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("market://details?id=com.synoria.wall.SkyDragonSunset", started.getDataString());
		assertNull(shadowOf(trialDialogClosedBy(AlertDialog.BUTTON_NEGATIVE)).getNextStartedActivity());
		// Cancelling must also finish the activity, which the helper asserts.
		trialDialogClosedBy(0);
	}

}
