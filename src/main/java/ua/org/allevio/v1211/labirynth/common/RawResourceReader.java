/*
 * Returns the raw resource's text, ending every line with '\n' whatever line endings the file
 * used, since readLine drops them. An IOException while reading returns null, which the caller
 * then uses as shader source.
 */
package ua.org.allevio.v1211.labirynth.common;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads a text file from res/raw (the shader sources) into one string.
 */
public class RawResourceReader {

	public static String readTextFileFromRawResource(final Context context, final int resourceId) {
		final InputStream inputStream = context.getResources().openRawResource(resourceId);
		final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
		final StringBuilder body = new StringBuilder();
		String nextLine;
		try {
			while ((nextLine = bufferedReader.readLine()) != null) {
				body.append(nextLine);
				body.append('\n');
			}
			bufferedReader.close();
		} catch (IOException e) {
			return null;
		}
		return body.toString();
	}
}
