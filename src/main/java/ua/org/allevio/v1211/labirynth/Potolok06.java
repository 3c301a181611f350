package ua.org.allevio.v1211.labirynth;

import android.content.Context;

/**
 * Level 6's ceiling, larger than Potolok01's: the same textured quad, read from potolok06_data.txt.
 */
public class Potolok06 extends Potolok01 {

	public Potolok06(Context context) {
		super(context);
		data_file = "potolok06_data.txt";
	}

	public void load_Potolok06() {
		load_Potolok01();
	}
}
