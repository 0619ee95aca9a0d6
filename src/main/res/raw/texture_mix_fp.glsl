precision mediump float;

uniform sampler2D textureUnit0;
uniform sampler2D textureUnit1;
uniform float uLightness;

varying vec2 texCoord;

void main() {
	vec4 base = texture2D(textureUnit0, texCoord);
	vec4 light = texture2D(textureUnit1, texCoord);
	gl_FragColor = mix(base, light, clamp(uLightness, 0.0, 1.0));
}
