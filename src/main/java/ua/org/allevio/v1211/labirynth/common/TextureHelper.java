/*
 * Creates one texture name, decodes the drawable at its stored pixel size, and uploads it as level
 * 0. It then builds the mipmap chain, because the minification filter samples between mipmap
 * levels. A zero texture name throws.
 */
package ua.org.allevio.v1211.labirynth.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * Loads a drawable into a new GL texture with mipmaps; must run on the GL thread.
 */
public class TextureHelper {

	public static int loadTexture(final Context context, final int resourceId) {
		final int[] textureHandle = new int[1];
		GLES20.glGenTextures(1, textureHandle, 0);
		if (textureHandle[0] != 0) {
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = false;	// no pre-scaling by density
			final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId, options);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
			// Without the extra levels, a texture using a mipmap minification filter is incomplete
			// and cannot be sampled.
			GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
			// texImage2D has copied the pixels into GL, so the bitmap's memory can be freed here.
			bitmap.recycle();
		}
		if (textureHandle[0] == 0) {
			throw new RuntimeException("Error loading texture.");
		}
		return textureHandle[0];
	}
}
