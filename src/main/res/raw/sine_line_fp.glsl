precision mediump float;

uniform sampler2D textureUnit0;
uniform vec4 additionalColor;

varying vec2 texCoord;

void main() {
	float band = 0.5 + 0.5 * sin(texCoord.x * 6.2832);
	gl_FragColor = texture2D(textureUnit0, texCoord) * vec4(additionalColor.rgb * band, 1.0);
}
