package ua.org.allevio.v1211.labirynth;

import android.graphics.Bitmap;

import banner.BannerServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program on Robolectric as on an offline 800x480 landscape device:
 * mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 * With -Dstart.banner=true the device is online and the banner server stand-in serves the banner.
 * The host does its part only (network, media player, activity starts, GL thread, display); the
 * app runs from BeginActivity on its own timers. Where Robolectric's native graphics runs (x86)
 * the window is saved as screen.png in the build directory.
 */
public class Start {

	@Test
	public void start() throws Exception {
		// The build directory: the parent of test-classes.
		File dir = new File(Start.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile();
		System.setProperty("start.screen", new File(dir, "screen.png").getPath());
		Result r = new JUnitCore().run(Request.aClass(NativeScreen.class));
		if (!r.wasSuccessful()) {
			Failure f = r.getFailures().get(0);
			String trace = f.getTrace();
			boolean x86 = System.getProperty("os.arch").matches("x86.*|amd64|i.86");
			if (x86 && !trace.contains("nativeruntime") && !(f.getException() instanceof LinkageError)) {
				throw new AssertionError(trace);
			}
			System.out.println("native graphics unavailable here (" + f.getMessage() + "): no screen.png");
			r = new JUnitCore().run(Request.aClass(Screen.class));
			if (!r.wasSuccessful()) {
				throw new AssertionError(r.getFailures().get(0).getTrace());
			}
		}
	}

	static void device(boolean save) throws Exception {
		try (BannerServer server = Boolean.getBoolean("start.banner") ? Host.online() : null) {
			if (server == null) {
				Host.device();
			}
			Run run = server == null ? Host.start() : Host.startWithBanner();
			GLSurfaceView g = Host.game(run);
			Host.surface(g);
			Host.frames(g, 30);
			System.out.println("screen: Run main menu (num_level " + GLSurfaceView.num_level + ", mode_main_menu "
					+ GLSurfaceView.mode_main_menu + ", melody " + (Run.mp3Melody.isPlaying() ? "playing" : "paused")
					+ ", Banner button " + (Run.need_draw_key_banner ? "shown" : "hidden") + ")");
			if (save) {
				Bitmap screen = Host.display(g.getRootView());
				File png = new File(System.getProperty("start.screen"));
				try (FileOutputStream out = new FileOutputStream(png)) {
					screen.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				System.out.println("saved " + png);
			}
			Host.destroy(run);
		}
	}

	@RunWith(RobolectricTestRunner.class)
	@Config(qualifiers = "w800dp-h480dp-land-mdpi")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class NativeScreen {
		@Test
		public void run() throws Exception {
			device(true);
		}
	}

	@RunWith(RobolectricTestRunner.class)
	@Config(qualifiers = "w800dp-h480dp-land-mdpi")
	public static class Screen {
		@Test
		public void run() throws Exception {
			device(false);
		}
	}
}
