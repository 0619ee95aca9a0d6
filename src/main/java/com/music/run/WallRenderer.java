/*
 * Keeps a fixed pool of left and right wall pairs along the track and moves them forward as play
 * time passes. setState must run before update, since update reads the stored state: it lays the
 * pool out from the state's start slot in 560-unit steps. update then moves each wall that has
 * fallen more than 500 behind the current time further ahead, until the state's slot count would
 * be passed. Beats from the timeline drive a fade value that speeds up the texture scroll, and the
 * shared render hook hands the scroll to the shader before each draw. render lays out walls from 0
 * to 30000 for one frame, draws it, then hides them.
 */
package com.music.run;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.GLSLShader;
import com.threed.jpct.IRenderHook;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.TextureInfo;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;

import java.util.ArrayList;

public class WallRenderer implements Renderer {


	//Segments that define the positions of the wall
	private class WallSegment {
		public Object3D left;
		public Object3D right;
		public int index;
		public SimpleVector leftPosition = new SimpleVector();
		public SimpleVector rightPosition = new SimpleVector();
	}

	private TrackGenerator track;
	private SceneUtil factory;
	private ArrayList<WallSegment> walls;
	private World world;
	private GLSLShader shader;
	private int wallCount;

	private int lastTime;
	private TextureInfo wallTexture;
	private BeatMap timeline;

	private float scroll;

	private Accumulator cursor;

	public WallRenderer(TrackGenerator track, SceneUtil factory, World world, BeatMap timeline, int wallCount)
	{
		this.track = track;
		this.factory = factory;
		this.world = world;
		this.shader = factory.getShader("TextureScroll");
		this.wallTexture = new TextureInfo(TextureManager.getInstance().getTextureID("light_wall1"));
		this.wallTexture.add(TextureManager.getInstance().getTextureID("light_wall2"), 2);

		this.timeline = timeline;
		cursor = new Accumulator();	

		this.wallCount = wallCount;
		walls = new ArrayList<WallSegment>();

		for(int i=0;i<wallCount;i++)
		{
			WallSegment newSegment = new WallSegment();

			newSegment.left = factory.getLightWall();
			newSegment.right = factory.getLightWall();

			newSegment.right.setTexture(wallTexture);
			newSegment.left.setTexture(wallTexture);

			newSegment.right.setShader(shader);
			newSegment.left.setShader(shader);

			newSegment.right.setRenderHook(renderHook);
			newSegment.left.setRenderHook(renderHook);
			
			walls.add(newSegment);
		
			this.world.addObject(newSegment.left);
			this.world.addObject(newSegment.right);
			

			// New walls stay hidden until setState places them.
			newSegment.left.setVisibility(false);
			newSegment.right.setVisibility(false);
		}		
	}

	private void placeWall(WallSegment wall, int index)
	{
		float yAngle;
		
		float pitch = track.slopeAt(index);
			
		wall.index = index;
		// At or past the song's duration the pair is hidden, but its index is still recorded, so
		// update treats the pair as placed there.
		if(index >= timeline.getDuration())
		{
			wall.left.setVisibility(false);
			wall.right.setVisibility(false);
			return;
		}

		// The two walls use side offsets of -8 and 8 in positionAt, each lowered by 7 and tilted
		// by the same slope.
		yAngle = track.positionAt(wall.leftPosition, index, -8);
		wall.leftPosition.y -=7;

		wall.left.clearTranslation();
		wall.left.clearRotation();
		wall.left.translate(wall.leftPosition);
		
		wall.left.rotateX(pitch);
		wall.left.rotateY(yAngle);

		yAngle = track.positionAt(wall.rightPosition, index, 8);
		wall.rightPosition.y -=7;
		
		wall.right.clearTranslation();		
		wall.right.clearRotation();
		wall.right.translate(wall.rightPosition);
		wall.right.rotateX(pitch);
		wall.right.rotateY(yAngle);
	}
	private int lastMarker;
	private float fade;

	private void updateFade(int time)
	{

		// Looks back 100 ms. If nextBeatIndex reports a beat index above 0 within the next 100 ms,
		// that beat's time is stored and fade set to 1. Fade then falls linearly over 300 ms after
		// the beat: 150 ms after it fade is 0.5, and from 300 ms on it is 0.
		time=time-100;

		int lastIndex = timeline.nextBeatIndex(time, 100, cursor);
		if(lastIndex > 0)
		{
			lastMarker = timeline.getBeatTimes().get(lastIndex);
			fade = 1.0f;
		}

		time = time - lastMarker;
		if(time < 300)
		{
			if(time > 0)
				fade = 1.0f - (time/300.0f);
		}
		else fade = 0;

	}

	private IRenderHook renderHook = new IRenderHook() {

		public void setTransparency(float transparency) { }

		public void setCurrentShader(GLSLShader currentShader) { }

		public void setCurrentObject3D(Object3D object) { }

		public void onDispose() { 		}

		public boolean repeatRendering() {
			return false;
		}

		public void beforeRendering(int polyId) {
			
			// Every wall object shares this hook, so all walls draw with the same scroll offset.
			shader.setUniform("textureOffset", scroll);
		}

		public void afterRendering(int polyId) {

		}
	};		

	//The amount to scroll by each time
	private final float scrollGrain = 0.001f;

	@Override
	public void hide()
	{
		for(WallSegment wall : walls)
		{
			wall.left.setVisibility(false);
			wall.right.setVisibility(false);
		}
	}

	//The position in the track
	private int wallPosition;
	private WallState state;

	@Override
	public void update(int timeMillis) {

		int time = timeMillis - lastTime;
		lastTime = timeMillis;

		//Light the walls
		updateFade(timeMillis);
		//Scroll the textures
		scroll-=time * (fade * (scrollGrain * 2) + scrollGrain);
		// Scroll speed is scrollGrain per ms at fade 0 and three times that at fade 1; a 16 ms
		// step at fade 0.5 subtracts 16 × 0.002 = 0.032. Once the offset drops below -2, adding 2
		// brings it back.
		if(scroll < -2)
		{
			scroll+=2;				
		}

		for(WallSegment wall : walls)
		{		
			// A wall more than 500 behind the current time is moved 560 past wallPosition, which
			// then advances by the same amount; when that would reach slotCount, the wall is left
			// where it is.
			if(wall.index + 500 < timeMillis)
			{			
				if((wallPosition + 560) < state.slotCount)
				{
					wallPosition += 560;
					placeWall(wall, wallPosition);
				}
			}
		}
	}

	@Override
	public void render(FrameBuffer fb, World world) {
		fb.clear();
		
		WallState state = new WallState();
		state.slotIndex = 0;
		state.slotCount = 30000;
		setState(state);

		world.renderScene(fb);
		world.draw(fb);	

		hide();		
	}

	@Override
	public void setState(AbstractSlot state) {
		int currentPosition;
		this.state = (WallState) state;
		
		currentPosition = this.state.slotIndex;

		for(int i=0;i<wallCount;i++)
		{
			WallSegment wall = walls.get(i);
			wall.left.setVisibility(true);
			wall.right.setVisibility(true);
			placeWall(wall, currentPosition);
			currentPosition+=560;
			wallPosition = currentPosition;
		}
		
	}

}
