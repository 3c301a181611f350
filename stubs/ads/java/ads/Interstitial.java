package ads;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Stand-in for the interstitial ad service the game shows between its screens. No ad SDK can be
 * had here, so this shows a plain full-screen-style dialog marked as an advertisement, which the
 * player closes with its button. It fetches nothing and counts nothing.
 */
public class Interstitial {

	/**
	 * Shows one interstitial over the activity; placement names the moment that asked for it.
	 */
	public static void show(Activity activity, String placement) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		new AlertDialog.Builder(activity)
				.setTitle("Advertisement")
				.setMessage(placement)
				.setPositiveButton("Close", null)
				.show();
	}
}
