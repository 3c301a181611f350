precision mediump float;

uniform vec3 u_LightPos;
uniform sampler2D u_Texture;

varying vec3 v_Position;
varying vec3 v_Normal;
varying vec2 v_TexCoordinate;

// Diffuse light from a point light (eye space) fading with distance, plus ambient, times the texture.
void main()
{
	float dist = length(u_LightPos - v_Position);
	vec3 lightVector = normalize(u_LightPos - v_Position);
	float diffuse = max(dot(normalize(v_Normal), lightVector), 0.0);
	diffuse = diffuse * (1.0 / (1.0 + (0.1 * dist * dist)));
	diffuse = diffuse + 0.3;
	gl_FragColor = diffuse * texture2D(u_Texture, v_TexCoordinate);
}
