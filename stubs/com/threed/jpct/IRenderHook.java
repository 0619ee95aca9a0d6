// Stands in for the jPCT 3D renderer (com.threed.jpct): callbacks around an object's drawing.
package com.threed.jpct;

public interface IRenderHook {
	void beforeRendering(int polyID);

	void afterRendering(int polyID);

	void setCurrentObject3D(Object3D obj);

	void setCurrentShader(GLSLShader shader);

	void setTransparency(float transparency);

	void onDispose();

	boolean repeatRendering();
}
