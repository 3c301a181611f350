/*
 * Robolectric tests on an 800x480 landscape mdpi screen for the start banner, the main menu's
 * banner panel and the ad dialogs. Each test makes the device offline with Host.device or online
 * with Host.online, which serves banners from a BannerServer. It then drives the activities, or
 * the Run screen through Host's taps and frames, and checks the static fields of BeginActivity,
 * Run and GLSurfaceView where the game keeps its state. tearDown destroys the Run and closes the
 * server.
 */
package ua.org.allevio.v1211.labirynth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import banner.BannerServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start banner, the menu's banner and the ads, with the banner server stand-in serving. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class BannerTest {

	/**
	 * Compared with both the ACTION_VIEW intent's data and the link that BeginActivity keeps after
	 * downloading.
	 */
	private static final String LINK = "http://banners.example/banner_labyrinth1/index.html";

	private BannerServer server;
	private Run run;
	private GLSurfaceView g;

	@After
	public void tearDown() {
		if (run != null) {
			Host.destroy(run);
		}
		if (server != null) {
			server.close();
		}
	}

	/**
	 * Keeps the Run so tearDown destroys it, finds its GLSurfaceView, creates the surface at
	 * 800x480 and draws three frames to reach the main menu.
	 */
	private void menu(Run r) {
		run = r;
		g = Host.game(run);
		Host.surface(g);
		Host.frames(g, 3);
	}

	private static void assertLink(Intent i) {
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(LINK, i.getDataString());
	}

	@Test
	public void startBannerIsDownloadedShownAndLeftForTheGame() throws Exception {
		server = Host.online();
		Bitmap earlier = null;
		// The static fields outlive each launch, so the second pass checks that a new download
		// replaces the old bitmap.
		for (int launch = 0; launch < 2; launch++) { // the second launch is in the same process
			ActivityController<BeginActivity> begin = Robolectric.buildActivity(BeginActivity.class).setup();
			Intent next = Host.started(begin.get(), 15000);
			assertEquals(BannerActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(LINK, BeginActivity.datastring2);
			assertEquals(256, BeginActivity.bmImg2.getWidth());
			if (earlier != null) {
				// The bitmap from the earlier launch must have been recycled once the new one
				// replaced it.
				assertTrue(earlier.isRecycled());
			}
			earlier = BeginActivity.bmImg2;
			begin.pause().stop();

			ActivityController<BannerActivity> banner = Robolectric.buildActivity(BannerActivity.class, next).setup();
			ImageView image = (ImageView) banner.get().findViewById(R.id.banner_image);
			assertSame(BeginActivity.bmImg2, ((BitmapDrawable) image.getDrawable()).getBitmap());
			image.performClick();
			assertLink(shadowOf(banner.get()).getNextStartedActivity());
			banner.pause().stop();
			// Leaving the banner finishes it, so stopping it sends control back to BeginActivity.
			assertTrue(banner.get().isFinishing());
			banner.destroy();

			// When BeginActivity resumes after the banner, it starts LoadingGame and finishes
			// itself.
			begin.restart().resume();
			next = shadowOf(begin.get()).getNextStartedActivity();
			assertEquals(LoadingGame.class.getName(), next.getComponent().getClassName());
			assertTrue(begin.get().isFinishing());
			begin.pause().stop().destroy();
		}
	}

	@Test
	public void menuBannerOpensGrowsClosesAndLoadsTheLink() throws Exception {
		server = Host.online();
		menu(Host.startWithBanner());
		assertTrue(Run.need_draw_key_banner);
		// At mdpi one dp is one pixel, so these bounds are screen pixels on the 800x480 surface.
		assertEquals(new Rect(312, 378, 485, 438), Run.mMainMenuBanner.getBounds());
		assertEquals(new Rect(329, 384, 474, 434), Run.bmImg3.getBounds());

		Host.tap(run, g, 400, 410); // Banner
		// mode_load_banner is 4 while the panel is open; closing the panel or loading the link
		// sets it back to 3.
		assertEquals(4, Run.mode_load_banner);
		Host.frames(g, 16);
		// After 16 frames vsplyvanie has reached 99, and the full banner covers 460 by 460 pixels
		// centred on the screen.
		assertEquals(99, Run.vsplyvanie);
		assertEquals(new Rect(170, 10, 630, 470), Run.full_banner_Img3read.getBounds());
		assertSame(BeginActivity.bmImg2, ((BitmapDrawable) Run.full_banner_Img3read).getBitmap());

		Host.tap(run, g, 600, 38); // Close
		assertEquals(3, Run.mode_load_banner);
		Host.frames(g, 5);
		// Close starts no activity; only Load, tapped within the open panel, opens the link.
		assertNull(shadowOf(run).getNextStartedActivity());

		Host.tap(run, g, 400, 410); // Banner again
		Host.frames(g, 16);
		Host.tap(run, g, 400, 420); // Load
		Host.frames(g, 5);
		assertEquals(3, Run.mode_load_banner);
		assertLink(shadowOf(run).getNextStartedActivity());
	}

	@Test
	public void offlineMenuHasNoBannerButton() {
		Host.device();
		menu(Host.start());
		// Offline, no banner button is drawn and its bounds are empty, so a tap there leaves the
		// mode at 3.
		assertFalse(Run.need_draw_key_banner);
		assertTrue(Run.mMainMenuBanner.getBounds().isEmpty());
		Host.tap(run, g, 400, 410); // where the Banner button would be
		Host.frames(g, 5);
		assertEquals(3, Run.mode_load_banner);
	}

	@Test
	public void adsShowAfterTheSavedDialogAndOnReturnToTheMenu() {
		Host.device();
		menu(Host.start());
		Host.tap(run, g, 400, 228); // Play
		Host.tap(run, g, 127, 138); // level 1
		Host.tap(run, g, 608, 38); // Save
		Host.frames(g, 20);
		// No dialog exists until OK is pressed; the saved dialog appears in the frames after it.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		Host.tap(run, g, 400, 350); // OK
		Host.frames(g, 3);
		AlertDialog saved = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(saved.isShowing());
		assertEquals("level saved", shadowOf(saved).getMessage());
		saved.dismiss();

		Host.tap(run, g, 38, 38); // Pause
		Host.frames(g, 20);
		Host.tap(run, g, 330, 365); // Menu
		Host.frames(g, 3);
		// num_level 0 means the game has returned to the main menu, which shows its ad dialog.
		assertEquals(0, GLSurfaceView.num_level);
		AlertDialog menuAd = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(menuAd.isShowing());
		assertEquals("menu", shadowOf(menuAd).getMessage());
	}
}
