/*
 * Holds a scene object together with a start frame and an end frame.
 */
package com.music.run;

import com.threed.jpct.Object3D;

public class TrackNode {
    public Object3D node;
    public int startFrame;
    public int endFrame;
}
