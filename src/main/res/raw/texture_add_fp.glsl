precision mediump float;

uniform sampler2D textureUnit0;
uniform float uLightness;

varying vec2 texCoord;

void main() {
	vec4 c = texture2D(textureUnit0, texCoord);
	gl_FragColor = vec4(c.rgb * uLightness, c.a);
}
