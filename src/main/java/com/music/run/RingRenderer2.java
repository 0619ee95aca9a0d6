package com.music.run;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.World;

//This renderer will continually take rings as a seperate object and place them at different timesteps
//to create the effect of a continuous set of rings
public class RingRenderer2 implements Renderer
{
	//The track information
	private TrackGenerator track;
	
	//This renderer re-uses a set of ring objects
	private RingSegment[] rings;
	
	//Cache the ring count
	private int ringCount;
	
	//The beat times
	private BeatMap timeline;
	
	//The last position that was rendered for rings
	private int lastPosition;
	
	/**
	 * One texture is applied per setState call, cycling through this list in order.
	 */
	private final String[] ringTextures = {"ring3_tx", "ring2_tx", "ring1_tx"};
	private int textureIndex;
	
	//Container for a reusable ring object
	private class RingSegment
	{
		public Object3D object;		
		public int index;
		public SimpleVector position = new SimpleVector();	
	}
	
	//Create the a set number of rings to continually loop
	public RingRenderer2(TrackGenerator track, SceneUtil sceneBuilder, int numberOfRings,World world, BeatMap timeline)
	{
		this.ringCount = numberOfRings;
		this.track = track;
		this.timeline = timeline;
		
		//Create all the ring containers
		rings = new RingSegment[numberOfRings];
		
		for(int i=0;i<numberOfRings;i++)
		{
			//Get a ring object
			rings[i] = new RingSegment();
			rings[i].object = sceneBuilder.getRing();

			world.addObject(rings[i].object);
		}
	}
	
	//Place a ring at a certain point in the track
	private void placeRing(RingSegment ring, int position)
	{
		// A ring past the beat map duration is hidden, and its index keeps its earlier value.
		if(position >= timeline.getDuration())
		{
			ring.object.setVisibility(false);
			return;
		}
		
		// positionAt writes the track point into ring.position and returns the heading.
		float yAngle = track.positionAt(ring.position, position, 0);
		
		ring.object.clearTranslation();
		ring.object.clearRotation();
		ring.object.translate(ring.position);
		ring.object.rotateY(yAngle);
		ring.object.setVisibility(true);
		
		//Save off the current ring position
		ring.index = position;		
	}
	
	//Hide all the rings
	@Override
	public void hide()
	{
		for(int i=0;i<this.ringCount;i++)
		{
			rings[i].object.setVisibility(false);
		}
	}
	
	//Move all the rings back
	@Override
	public void update(int timePosition)
	{			
		for(RingSegment ring : rings)
		{
			// A ring more than 500 ms behind is moved to one step past the furthest ring, so rings
			// leapfrog forwards. setState must have run first, as state is read here.
			if(ring.index + 500 < timePosition)
			{
				// No ring is placed at or beyond slotCount.
				if(this.lastPosition + state.stepSize < state.slotCount)
				{
					this.lastPosition += state.stepSize;
					placeRing(ring, this.lastPosition);
				}				
			}						
		}
	}

	@Override
	public void render(FrameBuffer fb, World world) {
		fb.clear();
		
		//Create a run state
		LinearRunState state = new LinearRunState();
		state.slotIndex = 0;
		state.slotCount = 30000;
		state.stepSize = 50;
		setState(state);
		world.renderScene(fb);
		world.draw(fb);	
		hide();		
	}

	private LinearRunState state;
	
	@Override
	public void setState(AbstractSlot state) {
		LinearRunState linearState = (LinearRunState) state;
		
		this.state = linearState;
		int currentPosition = linearState.slotIndex;
				
		for(RingSegment ring : rings)
		{
			ring.object.setTexture(ringTextures[textureIndex]);
			placeRing(ring, currentPosition);
			// lastPosition ends as the furthest ring placed, where update continues from.
			this.lastPosition = currentPosition;
			currentPosition = currentPosition + linearState.stepSize ;
			// Rings left after this keep their previous placement.
			if(currentPosition >= linearState.slotCount)
				break;
		}	
		
		textureIndex++;
		if(textureIndex >= ringTextures.length)
			textureIndex = 0;
	}

}
