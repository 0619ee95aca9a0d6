precision mediump float;

uniform vec4 additionalColor;

void main() {
	gl_FragColor = vec4(additionalColor.rgb, 1.0);
}
