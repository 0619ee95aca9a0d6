/*
 * The per-frame update, hide, slot-state setup and one-off render shared by the track effects.
 */
package com.music.run;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.World;

public interface Renderer {

	void update(int time);

	void hide();

	void setState(AbstractSlot params);

	void render(FrameBuffer buffer, World scene);

}
