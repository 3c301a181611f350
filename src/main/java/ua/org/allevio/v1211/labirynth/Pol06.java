package ua.org.allevio.v1211.labirynth;

import android.content.Context;

/**
 * Level 6's floor, larger than Pol01's: the same textured quad, read from pol06_data.txt.
 */
public class Pol06 extends Pol01 {

	public Pol06(Context context) {
		super(context);
		data_file = "pol06_data.txt";
	}

	public void load_Pol06() {
		load_Pol01();
	}
}
