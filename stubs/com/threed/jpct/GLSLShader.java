// Stands in for the jPCT 3D renderer (com.threed.jpct): a GLSL shader pair and its uniforms.
package com.threed.jpct;

import java.util.HashMap;
import java.util.Map;

public class GLSLShader {
	private final String vertexSource, fragmentSource;
	private final Map<String, Object> uniforms = new HashMap<>();

	public GLSLShader(String vertexSource, String fragmentSource) {
		this.vertexSource = vertexSource;
		this.fragmentSource = fragmentSource;
	}

	public void setUniform(String name, float value) {
		uniforms.put(name, value);
	}
}
