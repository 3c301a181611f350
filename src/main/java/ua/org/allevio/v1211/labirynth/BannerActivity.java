package ua.org.allevio.v1211.labirynth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows the banner BeginActivity downloaded; a tap opens its link. Leaving it finishes it, and
 * BeginActivity then opens LoadingGame.
 */
public class BannerActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.banner_layout);

		ImageView image = findViewById(R.id.banner_image);
		image.setImageBitmap(BeginActivity.bmImg2);
		image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (BeginActivity.datastring2 != null && BeginActivity.datastring2.trim().length() > 0) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(BeginActivity.datastring2.trim())));
				}
			}
		});
	}

	@Override
	public void onStop() {
		super.onStop();
		finish();
	}
}
