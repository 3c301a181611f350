package ua.org.allevio.v1211.labirynth;

import java.util.TimerTask;

/**
 * The logo screen's tick: BeginActivity schedules it every 100 ms; each tick runs
 * StepLogoMenu() on the activity's UI thread, so the first comes after onCreate.
 */
public class StepUpdaterLogoMenu extends TimerTask {

	private BeginActivity activity;

	public StepUpdaterLogoMenu(BeginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.StepLogoMenu();
			}
		});
	}
}
