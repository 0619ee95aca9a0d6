uniform mat4 modelViewProjectionMatrix;
uniform float textureOffset;
uniform float textureOffsetV;

attribute vec4 position;
attribute vec2 texture0;

varying vec2 texCoord;

void main() {
	texCoord = texture0 + vec2(textureOffset, textureOffsetV);
	gl_Position = modelViewProjectionMatrix * position;
}
