/*
 * Compiles a shader or links a program; either method logs GL's info log, deletes the object and
 * throws a RuntimeException on a zero handle or a failed status. A caller therefore only ever gets
 * a nonzero handle. The vertex and fragment shaders are compiled first, and their handles are then
 * passed to createAndLinkProgram.
 */
package ua.org.allevio.v1211.labirynth.common;

import android.opengl.GLES20;
import android.util.Log;

/**
 * Compiles shaders and links them into a program; a failed compile or link throws, as nothing can
 * be drawn without the program.
 */
public class ShaderHelper {

	private static final String TAG = "ShaderHelper";

	public static int compileShader(final int shaderType, final String shaderSource) {
		int shaderHandle = GLES20.glCreateShader(shaderType);
		if (shaderHandle != 0) {
			GLES20.glShaderSource(shaderHandle, shaderSource);
			GLES20.glCompileShader(shaderHandle);
			final int[] compileStatus = new int[1];
			GLES20.glGetShaderiv(shaderHandle, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
			// A zero status means the compile failed; the info log is read before the shader is
			// deleted.
			if (compileStatus[0] == 0) {
				Log.e(TAG, "Error compiling shader: " + GLES20.glGetShaderInfoLog(shaderHandle));
				GLES20.glDeleteShader(shaderHandle);
				shaderHandle = 0;
			}
		}
		// One check covers both a failed glCreateShader, which returns 0, and a failed compile,
		// which resets the handle to 0.
		if (shaderHandle == 0) {
			throw new RuntimeException("Error creating shader.");
		}
		return shaderHandle;
	}

	/**
	 * attributes[i] is bound to location i before linking.
	 */
	public static int createAndLinkProgram(final int vertexShaderHandle, final int fragmentShaderHandle, final String[] attributes) {
		int programHandle = GLES20.glCreateProgram();
		if (programHandle != 0) {
			GLES20.glAttachShader(programHandle, vertexShaderHandle);
			GLES20.glAttachShader(programHandle, fragmentShaderHandle);
			if (attributes != null) {
				for (int i = 0; i < attributes.length; i++) {
					// The bindings only take effect at glLinkProgram, so this loop must run before
					// the link.
					GLES20.glBindAttribLocation(programHandle, i, attributes[i]);
				}
			}
			GLES20.glLinkProgram(programHandle);
			final int[] linkStatus = new int[1];
			GLES20.glGetProgramiv(programHandle, GLES20.GL_LINK_STATUS, linkStatus, 0);
			if (linkStatus[0] == 0) {
				Log.e(TAG, "Error compiling program: " + GLES20.glGetProgramInfoLog(programHandle));
				GLES20.glDeleteProgram(programHandle);
				programHandle = 0;
			}
		}
		if (programHandle == 0) {
			throw new RuntimeException("Error creating program.");
		}
		return programHandle;
	}
}
