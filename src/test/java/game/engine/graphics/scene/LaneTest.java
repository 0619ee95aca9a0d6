package game.engine.graphics.scene;

import static org.junit.Assert.assertEquals;

import com.music.run.SceneUtil;

import org.junit.Test;

public class LaneTest {

	private static Keyframe key(int type, int time, float x) {
		Keyframe key = new Keyframe();
		key.type = type;
		key.time = time;
		key.values = new float[]{x, 0, 0};
		return key;
	}

	@Test
	public void holdKeyKeepsThePreviousValueUntilItsTime() {
		Lane lane = new Lane(SceneUtil.createQuadWithUv(1, 1));
		PathShape path = new PathShape();
		path.addTransformKey(key(0, 0, 0));
		path.addTransformKey(key(0, 100, 4));
		lane.setPath(path);
		lane.setSequence(0, false);
		lane.setPlaying(true);
		lane.update(99);
		assertEquals(0, lane.getRoot().getTranslation().x, 1e-4f);
		lane.update(1);
		assertEquals(4, lane.getRoot().getTranslation().x, 1e-4f);
	}
}
