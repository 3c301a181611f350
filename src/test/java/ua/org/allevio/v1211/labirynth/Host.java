package ua.org.allevio.v1211.labirynth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import banner.BannerServer;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of a device, for the tests and the start: the network, the media player, the
 * activity starts, the GL thread, the display and the touch screen. It sets no game state.
 */
public class Host {

	private static ActivityController<Run> runController;
	private static long downTime;

	/** An offline device (no network infos) whose media player knows the app's sounds. */
	static void device() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No network infos at all: getAllNetworkInfo() answers null.
		shadowOf(cm).setDefaultNetworkActive(false);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/**
	 * An online device: as device(), with a connected WIFI network whose http requests reach the
	 * banner server stand-in, serving stubs/banner-server/www on a free port. Close it after use.
	 */
	static BannerServer online() throws IOException {
		device();
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI"); // the shadow leaves the type name null
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setDefaultNetworkActive(true);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		BannerServer server = new BannerServer(new File(System.getProperty("basedir", "."), "stubs/banner-server/www"), 0);
		server.useAsProxy();
		return server;
	}

	/**
	 * On an online device: launches BeginActivity, shows the BannerActivity it opens, leaves it,
	 * returns to BeginActivity and follows LoadingGame to Run.
	 */
	static Run startWithBanner() {
		ActivityController<BeginActivity> begin = Robolectric.buildActivity(BeginActivity.class).setup();
		System.out.println("screen: BeginActivity (logo_layout)");
		Intent next = started(begin.get(), 15000);
		begin.pause().stop();
		ActivityController<BannerActivity> banner = Robolectric.buildActivity(BannerActivity.class, next).setup();
		System.out.println("screen: BannerActivity (banner " + BeginActivity.bmImg2.getWidth() + "x"
				+ BeginActivity.bmImg2.getHeight() + ", link " + BeginActivity.datastring2 + ")");
		banner.pause().stop().destroy();
		begin.restart().resume();
		next = started(begin.get(), 5000);
		begin.pause().stop().destroy();
		ActivityController<LoadingGame> loading = Robolectric.buildActivity(LoadingGame.class, next).setup();
		System.out.println("screen: LoadingGame (loading_layout)");
		next = started(loading.get(), 5000);
		loading.pause().stop().destroy();
		runController = Robolectric.buildActivity(Run.class, next).setup();
		System.out.println("screen: Run");
		return runController.get();
	}

	/** Launches BeginActivity and follows the activities the app starts until Run is up. */
	static Run start() {
		if (runController != null && runController.get().isFinishing()) {
			destroy(runController.get());
		}
		ActivityController<BeginActivity> begin = Robolectric.buildActivity(BeginActivity.class).setup();
		System.out.println("screen: BeginActivity (logo_layout)");
		Intent next = started(begin.get(), 15000);
		begin.pause().stop().destroy();
		ActivityController<LoadingGame> loading = Robolectric.buildActivity(LoadingGame.class, next).setup();
		System.out.println("screen: LoadingGame (loading_layout)");
		next = started(loading.get(), 5000);
		loading.pause().stop().destroy();
		runController = Robolectric.buildActivity(Run.class, next).setup();
		System.out.println("screen: Run");
		return runController.get();
	}

	/** Waits, on real time (the app's own timers), for the next activity the given one starts. */
	static Intent started(Activity activity, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent i = shadowOf(activity).getNextStartedActivity();
			if (i != null) {
				return i;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError(activity.getClass().getSimpleName() + " started nothing");
			}
			sleep(20);
		}
	}

	/** Pauses, stops and destroys a Run that start() returned, as the system does when it leaves. */
	static void destroy(Run run) {
		if (runController != null && runController.get() == run) {
			runController.pause().stop().destroy();
			runController = null;
		}
	}

	static GLSurfaceView game(Run run) {
		return find(run.getWindow().getDecorView());
	}

	private static GLSurfaceView find(View v) {
		if (v instanceof GLSurfaceView) {
			return (GLSurfaceView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				GLSurfaceView g = find(((ViewGroup) v).getChildAt(i));
				if (g != null) {
					return g;
				}
			}
		}
		return null;
	}

	/** The GL thread's start: surface created, then 800x480. */
	static void surface(GLSurfaceView g) {
		g.onSurfaceCreated(null, null);
		g.onSurfaceChanged(null, 800, 480);
	}

	/**
	 * n frames of 20 ms: real time passes (the app's timers run), the main looper is advanced, the
	 * display draws the window, and the GL thread draws a frame.
	 */
	static void frames(GLSurfaceView g, int n) {
		for (int i = 0; i < n; i++) {
			sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			display(g.getRootView());
			g.onDrawFrame(null);
		}
	}

	private static Bitmap screen;

	/** The display: draws the window into the screen's pixels. */
	static Bitmap display(View root) {
		if (screen == null || screen.getWidth() != Math.max(1, root.getWidth())
				|| screen.getHeight() != Math.max(1, root.getHeight())) {
			screen = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
					Bitmap.Config.ARGB_8888);
		}
		root.draw(new Canvas(screen));
		return screen;
	}

	static void down(Run run, float x, float y) {
		downTime = SystemClock.uptimeMillis();
		touch(run, MotionEvent.ACTION_DOWN, x, y);
	}

	static void move(Run run, float x, float y) {
		touch(run, MotionEvent.ACTION_MOVE, x, y);
	}

	static void up(Run run, float x, float y) {
		touch(run, MotionEvent.ACTION_UP, x, y);
	}

	private static void touch(Run run, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		run.getWindow().getDecorView().dispatchTouchEvent(e);
		e.recycle();
	}

	/** A short tap: down, two frames, up, one frame. */
	static void tap(Run run, GLSurfaceView g, float x, float y) {
		down(run, x, y);
		frames(g, 2);
		up(run, x, y);
		frames(g, 1);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
