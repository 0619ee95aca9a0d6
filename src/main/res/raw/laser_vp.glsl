uniform mat4 modelViewProjectionMatrix;
uniform float uScale;

attribute vec4 position;
attribute vec2 texture0;

varying vec2 texCoord;

void main() {
	texCoord = texture0;
	gl_Position = modelViewProjectionMatrix * vec4(position.xy * uScale, position.z, 1.0);
}
