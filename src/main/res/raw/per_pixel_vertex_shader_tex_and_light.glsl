uniform mat4 u_MVPMatrix;
uniform mat4 u_MVMatrix;

attribute vec4 a_Position;
attribute vec3 a_Normal;
attribute vec2 a_TexCoordinate;

varying vec3 v_Position;
varying vec3 v_Normal;
varying vec2 v_TexCoordinate;

// Passes eye-space position and normal on, so the fragment shader lights each pixel.
void main()
{
	v_Position = vec3(u_MVMatrix * a_Position);
	v_TexCoordinate = a_TexCoordinate;
	v_Normal = vec3(u_MVMatrix * vec4(a_Normal, 0.0));
	gl_Position = u_MVPMatrix * a_Position;
}
