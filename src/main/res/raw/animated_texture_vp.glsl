uniform mat4 modelViewProjectionMatrix;
uniform float textureOffset;

attribute vec4 position;
attribute vec2 texture0;

varying vec2 texCoord;

void main() {
	texCoord = vec2(texture0.x + textureOffset, texture0.y);
	gl_Position = modelViewProjectionMatrix * position;
}
