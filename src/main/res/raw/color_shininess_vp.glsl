uniform mat4 modelViewMatrix;
uniform mat4 modelViewProjectionMatrix;

attribute vec4 position;
attribute vec3 normal;

varying float shine;

void main() {
	vec3 n = normalize((modelViewMatrix * vec4(normal, 0.0)).xyz);
	vec3 toEye = normalize(-(modelViewMatrix * position).xyz);
	shine = pow(max(dot(n, toEye), 0.0), 8.0);
	gl_Position = modelViewProjectionMatrix * position;
}
