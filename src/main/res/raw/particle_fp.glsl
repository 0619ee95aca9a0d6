precision mediump float;

uniform vec4 additionalColor;
uniform float alpha;

void main() {
	gl_FragColor = vec4(additionalColor.rgb, alpha);
}
