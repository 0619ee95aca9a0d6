precision mediump float;

uniform vec4 additionalColor;
uniform float alpha;

varying float shine;

void main() {
	gl_FragColor = vec4(additionalColor.rgb + vec3(shine * 0.5), alpha);
}
