precision mediump float;

uniform sampler2D textureUnit0;
uniform vec4 additionalColor;

varying vec2 texCoord;

void main() {
	gl_FragColor = texture2D(textureUnit0, texCoord) * vec4(additionalColor.rgb, 1.0);
}
