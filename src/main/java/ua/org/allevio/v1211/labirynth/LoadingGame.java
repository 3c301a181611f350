package ua.org.allevio.v1211.labirynth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

/**
 * The loading screen: shown while Run starts, then finished.
 */
public class LoadingGame extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_layout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Posted, so the loading screen is up before Run loads its pictures and sounds.
		new Handler().post(new Runnable() {
			public void run() {
				Intent i1 = new Intent(LoadingGame.this, Run.class);
				startActivity(i1);
				finish();
			}
		});
	}
}
