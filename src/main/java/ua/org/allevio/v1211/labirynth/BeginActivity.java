/*
 * Shows a logo screen and, when a Wi-Fi or mobile network is connected, downloads a banner image
 * and a link text in the background into static fields. onCreate starts a fixed-rate timer built
 * with this activity, and StepLogoMenu counts its own calls. If both downloads have arrived,
 * StepLogoMenu opens BannerActivity and keeps this screen, so onResume later forwards to
 * LoadingGame. If the count passes max_wait_time first, it goes straight to LoadingGame. The two
 * AsyncTasks hand back their results only through datastring2 and bmImg2, which StepLogoMenu
 * polls.
 */
package ua.org.allevio.v1211.labirynth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;

public class BeginActivity extends Activity {

	/**
	 * Link text from DownloadLinkTask; static so it outlives this activity, and null until the
	 * task finishes or when the read failed.
	 */
	public static String datastring2;
	/**
	 * Banner bitmap from DownloadImageTask; null until decoded, and it stays null when the
	 * download or decoding fails.
	 */
	public static Bitmap bmImg2 = null;
	Timer t_logo_menu;
	/**
	 * Limit on StepLogoMenu calls before giving up on the banner: with 40, the 41st call moves on.
	 * DownloadLinkTask raises it to 150 once the link stream opens.
	 */
	private int max_wait_time = 40;

	private String imageUrl = "http://banners.example/banner_labyrinth1/banner.jpg";
	private String linkUrl = "http://banners.example/banner_labyrinth1/link.txt";

	final int PROGRESS_DLG_ID = 666;

	private int cnt_tim = 0;
	/**
	 * Set once BannerActivity has been started, so neither branch of StepLogoMenu fires again and
	 * onResume knows to continue to the game.
	 */
	private boolean marker_run_banner = false;

	/**
	 * True as soon as any network reported as WIFI or MOBILE is connected; a missing service or
	 * network list counts as offline.
	 */
	private boolean hasInternetConnection() {
		ConnectivityManager cm = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		if (netInfo == null)
			return false;

		for (NetworkInfo ni : netInfo) {
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected())
					return true;
			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if (ni.isConnected())
					return true;
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		t_logo_menu = new Timer();
		t_logo_menu.scheduleAtFixedRate(new StepUpdaterLogoMenu(this), 0, 100);

		cnt_tim = 0;

		// The static bitmap survives earlier instances, so it is recycled and cleared; without a
		// fresh download the banner branch of StepLogoMenu can't fire.
		if (bmImg2 != null) {
			bmImg2.recycle();
			bmImg2 = null;
		}

		// Both tasks start only when online; otherwise only the timeout path of StepLogoMenu
		// leaves this screen.
		if (hasInternetConnection()) {
			datastring2 = null;
			marker_run_banner = false;
			new DownloadLinkTask().execute(linkUrl);
			new DownloadImageTask().execute(imageUrl);
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		setContentView(R.layout.logo_layout);

		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Coming back from the banner screen goes on to the game and drops the logo screen.
		if (marker_run_banner == true) {
			Intent i1 = new Intent(BeginActivity.this, LoadingGame.class);
			startActivity(i1);
			finish();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		t_logo_menu.cancel(); // no tick may start an activity from this one once it is gone
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// back is ignored on the logo screen
	}

	/**
	 * The banner check runs first and sets the marker, so when both downloads are ready on the
	 * same step as the timeout, the timeout branch is skipped.
	 */
	public void StepLogoMenu() {

		cnt_tim++;
		
		if (bmImg2 != null && datastring2 != null && marker_run_banner == false) {
			marker_run_banner = true;
			cnt_tim = 0;
			// The timer is stopped so no later step fires; this activity is not finished here
			// because onResume does the hand-off to LoadingGame.
			t_logo_menu.cancel();
			t_logo_menu.purge();
			Intent i1 = new Intent(BeginActivity.this, BannerActivity.class);
			startActivity(i1);
		}
		
		if (cnt_tim > max_wait_time  && marker_run_banner == false) {
			cnt_tim = 0;
			t_logo_menu.cancel();
			t_logo_menu.purge();
			Intent i1 = new Intent(BeginActivity.this, LoadingGame.class);
			startActivity(i1);
			finish();
		}

	}

	class DownloadLinkTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			publishProgress();
			String urlConnects = "";
			String datastring = null; // stays null when the link can't be read
			if (params.length > 0) {
				urlConnects = params[0];
			}
			InputStream in = null;
			try {
				URL urlConn = new URL(urlConnects);
				in = urlConn.openStream();
				// A reachable link stream gives the banner more time: the limit goes from 40 to
				// 150 steps.
				max_wait_time = 150;
				datastring = convertStreamToString(in);
			} catch (MalformedURLException e) {
				Log.d(DEBUG_TAG, "Oops, Something wrong with URL...");
				e.printStackTrace();
			} catch (IOException e) {
				Log.d(DEBUG_TAG, "Oops, Something wrong with inpur stream...");
				e.printStackTrace();
			}
			return datastring;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			datastring2 = result;
		}

		/**
		 * Copies the stream into a string in 1024-char UTF-8 chunks and closes it even when a read
		 * throws; a null stream yields an empty string.
		 */
		String convertStreamToString(InputStream is) throws IOException {
			if (is != null) {
				Writer writer = new StringWriter();

				char[] buffer = new char[1024];
				try {
					Reader reader = new BufferedReader(new InputStreamReader(
							is, "UTF-8"));

					int n;
					while ((n = reader.read(buffer)) != -1) {
						writer.write(buffer, 0, n);
					}
				} finally {
					is.close();
				}
				return writer.toString();
			} else {
				return "";
			}
		}
	}

	static final String DEBUG_TAG = "+++ImageDownloader+++";

	class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... params) {
			publishProgress();
			String urlConnects = "";
			if (params.length > 0) {
				urlConnects = params[0];
			}
			InputStream in = null;
			try {
				URL urlConn = new URL(urlConnects);
				in = urlConn.openStream();

			} catch (MalformedURLException e) {
				Log.d(DEBUG_TAG, "Oops, Something wrong with URL...");
				e.printStackTrace();
			} catch (IOException e) {
				Log.d(DEBUG_TAG, "Oops, Something wrong with inpur stream...");
				e.printStackTrace();
			}
			Bitmap bm = BitmapFactory.decodeStream(in);
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return bm;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			bmImg2 = result;
		}
	}

}
