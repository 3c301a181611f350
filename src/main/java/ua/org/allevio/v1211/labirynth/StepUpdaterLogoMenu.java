package ua.org.allevio.v1211.labirynth;

import java.util.TimerTask;

/**
 * The logo screen's tick: BeginActivity schedules it every 100 ms.
 */
public class StepUpdaterLogoMenu extends TimerTask {

	private BeginActivity activity;

	public StepUpdaterLogoMenu(BeginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.StepLogoMenu();
	}
}
