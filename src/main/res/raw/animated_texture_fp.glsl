precision mediump float;

uniform sampler2D textureUnit0;
uniform float alpha;

varying vec2 texCoord;

void main() {
	vec4 c = texture2D(textureUnit0, texCoord);
	gl_FragColor = vec4(c.rgb, c.a * alpha);
}
