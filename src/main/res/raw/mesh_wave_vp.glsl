uniform mat4 modelViewProjectionMatrix;
uniform float animTime;
uniform float amplitude;

attribute vec4 position;
attribute vec2 texture0;

varying vec2 texCoord;

void main() {
	texCoord = texture0;
	vec4 p = position;
	p.y += amplitude * sin(animTime + p.x * 0.5 + p.z * 0.5);
	gl_Position = modelViewProjectionMatrix * p;
}
