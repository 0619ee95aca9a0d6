/*
 * Places lanes of 3D sprites on a plane at a fixed depth and animates one lane at a time along
 * keyframed paths. The constructor projects two screen corners onto that plane, and layoutLanes
 * uses them to position every item and build its paths. activateLane or collapseLane starts the
 * current lane, and onProgress advances its sprites. Once the accumulated progress reaches
 * targetDistance, the listener hears onReached or onCollapsed. findItemAt maps a screen point to
 * the id of the current lane's item under it.
 */
package com.music.run;

import com.threed.jpct.Camera;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Interact2D;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.World;

import game.engine.graphics.scene.Keyframe;
import game.engine.graphics.scene.PathShape;
import game.engine.graphics.scene.ProgressListener;
import game.engine.graphics.scene.Lane;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class TargetBoard implements ProgressListener {

    public interface BoardListener {
        void onReached(TargetBoard board);
        void onCollapsed(TargetBoard board);
    }

    private World world;
    private FrameBuffer frameBuffer;
    private float startX, startY;
    private float endX, endY;
    private float depth;
    private int screenX, screenY;
    /**
     * One sprite in a lane. layoutLanes stacks kind 0 items vertically, while kind 1 items head
     * toward their own trackX/trackY point. offsetX shifts the start position left of startX.
     */
    private class BoardItem {
        public Lane sprite;
        public int kind;
        public float offsetX;
        public int itemId;
        public float height;
        public float trackX, trackY;
    }
    /**
     * Indexed by the lane id returned from addLane. Each inner list keeps its items in insertion
     * order, which is also their stacking order.
     */
    private ArrayList<ArrayList<BoardItem>> lanes;
    private int targetDistance;
    private int progress;
    /**
     * Stays true while no lane animation runs. onProgress ignores input until activateLane or
     * collapseLane clears it, and sets it again on completion.
     */
    private boolean idle;
    private int currentLane;
    private BoardListener listener;
    /**
     * Set to 0 by activateLane and 1 by collapseLane; it picks which listener callback fires when
     * progress completes.
     */
    private int mode;
    /**
     * Supplied by the caller; findItemAt holds it only while it queries the camera and the world.
     */
    private ReentrantLock lock;

    public TargetBoard(int sx, int sy, World world, float depth, FrameBuffer buffer,
                       ReentrantLock lock) {
        this.world = world;
        this.frameBuffer = buffer;
        this.depth = depth;
        this.screenX = sx;
        this.screenY = sy;
        lanes = new ArrayList<ArrayList<BoardItem>>();
        idle = true;
        this.lock = lock;
        computeCorners();


    }

    /**
     * Builds three keyframes over distance, all at depth. At time 0 the key is the item's start
     * (startX - offsetX, 0), at distance/2 it is the origin (0, 0), and at distance it is the
     * given end point. Integer halving means a distance of 1001 puts the middle key at 500.
     */
    private PathShape buildLeftEdge(float endX, float endY, int distance, BoardItem item) {
        PathShape path = new PathShape();

        // start key frame
        int pos = 0;
        Keyframe key = new Keyframe();
        key.type = 0;
        key.time = pos;
        key.values = new float[3];
        key.values[0] = startX -item.offsetX; key.values[1] = 0;
        key.values[2] = depth;
        path.addTransformKey(key);

        // middle
        pos += distance / 2;
        key = new Keyframe();
        key.type = 1;
        key.time = pos;
        key.values = new float[3];
        key.values[0] = 0; key.values[1] = 0;
        key.values[2] = depth;
        path.addTransformKey(key);


        // end key frame
        pos = distance;
        key = new Keyframe();
        key.type = 1;
        key.time = pos;
        key.values = new float[3];
        key.values[0] = endX; key.values[1] = endY;
        key.values[2] = depth;
        path.addTransformKey(key);

        return path;
    }

    /**
     * Uses the same three keyframes as buildLeftEdge in reverse order, running from the given end
     * point through the origin back to the item's start.
     */
    private PathShape buildRightEdge(float endX, float endY, int distance, BoardItem item) {
        PathShape path = new PathShape();

        // start key frame
        int pos = 0;
        Keyframe key = new Keyframe();
        key.type = 0;
        key.time = pos;
        key.values = new float[3];
        key.values[0] = endX; key.values[1] = endY;
        key.values[2] = depth;
        path.addTransformKey(key);

        // middle
        pos += distance / 2;
        key = new Keyframe();
        key.type = 1;
        key.time = pos;
        key.values = new float[3];
        key.values[0] = 0; key.values[1] = 0;
        key.values[2] = depth;
        path.addTransformKey(key);


        // end key frame
        pos = distance;
        key = new Keyframe();
        key.type = 1;
        key.time = pos;
        key.values = new float[3];
        key.values[0] = startX - item.offsetX; key.values[1] = 0;
        key.values[2] = depth;
        path.addTransformKey(key);

        return path;
    }

    // projects the top-left and given screen corner onto the plane at depth
    private void computeCorners() {
        Camera cam = world.getCamera();

        SimpleVector dir = Interact2D.reproject2D3DWS(cam, frameBuffer, 0, 0).normalize();
        SimpleVector camPos = world.getCamera().getPosition();
        // This is a ray-plane intersection: s is how far along the unit ray the camera must travel
        // for z to reach depth. For example, a camera z of -10, a depth of 0 and a dir.z of 0.5
        // give s = 20.
        float s = (depth - camPos.z) / dir.z;
        float x = camPos.x + s * dir.x;
        float y = camPos.y + s * dir.y;
        startX = x; startY = y;

        dir = Interact2D.reproject2D3DWS(cam, frameBuffer, screenX, screenY).normalize();
        camPos = cam.getPosition();
        s = (depth - camPos.z) / dir.z;
        x = camPos.x + s * dir.x;
        y = camPos.y + s * dir.y;
        endX = x; endY = y;

    }

    public int findItemAt(int sx, int sy) {
        lock.lock();
        Camera cam = world.getCamera();

        SimpleVector dir= Interact2D.reproject2D3DWS(cam, frameBuffer, sx, sy).normalize();
        // Casts a ray from the camera through the screen point and looks for the nearest object
        // within a distance of 500; element 1 of the result holds the hit object.
        Object[] res = world.calcMinDistanceAndObject3D(cam.getPosition(), dir, 500);
        lock.unlock();
        if (res != null && res[1] != null && res[1] instanceof Object3D) {
            Object3D obj3d = (Object3D) res[1];

            // find the id
            ArrayList<BoardItem> items = lanes.get(currentLane);
            // Only the current lane is searched, by matching each sprite id to the hit object's
            // id. A hit on anything else, or no hit at all, yields -1.
            for (BoardItem item: items) {
                if (item.sprite.getId() == obj3d.getID()) {
                    return item.itemId;
                }
            }
        }

        return -1;
    }

    @Override
    public void onProgress(int amount) {
        if (idle) return;

        // Progress accumulates across calls. With a targetDistance of 1000 and amounts of 400, 400
        // and 300, the third call reaches 1100, fires the callback once and sets idle, so later
        // calls change nothing.
        progress += amount;
        // Every sprite advances by the same amount as progress, keeping the sprites in step with
        // paths whose last keyframe is at targetDistance.
        for (BoardItem item: lanes.get(currentLane)) {
            item.sprite.update(amount);
        }
        if (progress >= targetDistance) {
            idle = true;
            if (listener != null) {
                if (mode == 0)
                    listener.onReached(this);
                if (mode == 1)
                    listener.onCollapsed(this);
            }
        }


    }


    /**
     * Needs all items to be added first and must run before a lane is activated, since it sets
     * targetDistance and every sprite's paths.
     */
    public void layoutLanes(int targetDistance, float verticalSpacing) {
        this.targetDistance = targetDistance;

        for (ArrayList<BoardItem> items : lanes) {

            // compute starting position of the items
            float startY = 0;
            // Only kind 0 items count toward the stack height. With heights 2 and 4 and a spacing
            // of 1, totalHeight is 3 + 5 = 8, firstHeight is 1, and startY = 1 - 8/2 = -3.
            boolean first = true;
            float firstHeight = 0.0f;
            {
                float totalHeight = 0;
                int i = 0;
                for (i = 0; i < items.size(); ++i) {
                    BoardItem item = items.get(i);
                    if (item.kind != 0)
                        continue;
                    totalHeight += item.height + verticalSpacing;
                    if (first) {
                        firstHeight = item.height / 2.0f;
                        first = false;
                    }
                }
                startY = firstHeight - totalHeight / 2;
            }


            // start item placement
            for (BoardItem item : items) {
                // Static items take the next slot and advance startY, so the example stack sits at
                // -3 and 0. Track items take the current startY without advancing it and head to
                // their own track point instead of (0, startY).
                if (item.kind == 0) {
                    item.sprite.setPosition(startX - item.offsetX, startY, depth);
                    item.sprite.setVisible(false);
                    item.sprite.setPath(buildLeftEdge(0, startY, targetDistance, item));
                    item.sprite.setPath(buildRightEdge(0, startY, targetDistance, item));
                    startY += item.height + verticalSpacing;
                } else {
                    item.sprite.setPosition(startX - item.offsetX, startY, depth);
                    item.sprite.setVisible(false);
                    item.sprite.setPath(buildLeftEdge(item.trackX, item.trackY, targetDistance, item));
                    item.sprite.setPath(buildRightEdge(item.trackX, item.trackY, targetDistance, item));

                }
            }
        }
    }

    public void addTrackItem(Lane sprite, float offsetX, float height,
                             float trackX, float trackY, int laneId, int itemId) {
        BoardItem item = new BoardItem();
        item.kind = 0;
        item.sprite = sprite;
        item.offsetX = offsetX;
        item.height = height;
        item.trackX = trackX;
        item.trackY = trackY;
        item.itemId = itemId;
        // The kind ends as 1, which marks a track item for layoutLanes.
        item.kind = 1;
        // COLLISION_CHECK_OTHERS lets the model be found by the world ray query in findItemAt. A
        // sprite without a model is still stored but cannot be hit.
        if (sprite.getModel() != null)
            sprite.getModel().setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);
        // laneId must come from addLane; any other index makes lanes.get throw.
        lanes.get(laneId).add(item);
    }

    public void addStaticItem(Lane sprite, float offsetX, float height, int laneId, int itemId) {
        BoardItem item = new BoardItem();
        item.kind = 0;
        item.sprite = sprite;
        item.offsetX = offsetX;
        item.height = height;
        item.itemId = itemId;
        if (sprite.getModel() != null)
            sprite.getModel().setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);
        lanes.get(laneId).add(item);
    }

    public void setListener(BoardListener listener) {
        this.listener = listener;
    }

    /**
     * Resets progress and plays sequence 0 on every sprite in the lane. idle is cleared last, so
     * onProgress starts counting only once setup is done.
     */
    public void activateLane(int laneId) {
        mode = 0;
        currentLane = laneId;
        progress = 0;
        for (BoardItem item: lanes.get(laneId)) {
            item.sprite.setSequence(0, false);
            item.sprite.setVisible(true);
            item.sprite.setPlaying(true);
        }
        idle = false;
    }

    public int addLane() {
        lanes.add(new ArrayList<BoardItem>());
        // The returned index is the laneId that the add and activate methods expect.
        return lanes.size() - 1;
    }

    public float getEndY() {
        return endY;
    }

    public float getStartX() {
        return startX;
    }

    public int getLaneCount() {
        return lanes.size();
    }

    public float getEndX() {
        return endX;
    }

    public float getStartY() {
        return startY;
    }

    /**
     * Replays the current lane with sequence 1 from a progress of 0. On completion, mode 1 sends
     * onCollapsed instead of onReached.
     */
    public void collapseLane() {
        mode = 1;
        progress = 0;
        for (BoardItem item: lanes.get(currentLane)) {
            item.sprite.setSequence(1, false);
            item.sprite.setVisible(true);
            item.sprite.setPlaying(true);
        }
        idle = false;
    }
}
