package com.music.run;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.World;

public class ShipRenderer implements Renderer {

	//The track
	private TrackGenerator track;
	private BeatMap beat;

	//The ship
	private Object3D ship;

	//The position for compututations
	private SimpleVector position;

	//The laser
	private SpinRing laser;

	//To control laser light state change
	private int lastTime;

	
	
	
	private Accumulator beatAccumulator;

	//Make a new ship renderer
	public ShipRenderer(SceneUtil builder, TrackGenerator track, BeatMap beat, World world)
	{
		this.track = track;
		this.beat = beat;
		position = new SimpleVector();
		
		beatAccumulator = new Accumulator();

		// Only model 1 is used; model 2 is taken back out of the world.
		Object3D[] shipObjects = builder.createShip(5, world);

		//Pick the right model from our pool
		ship = shipObjects[1];
		world.removeObject(shipObjects[2]);

		//Create the laser
		laser = new SpinRing("green_laser_cone_tx", 8, 2, builder.getShader("Laser"));
		laser.addTo(world);
		laser.getGroup().clearTranslation();
		// The laser is parented to the ship, 8 units up, so it follows the ship.
		laser.getGroup().translate(0, 8, 0);
		ship.addChild(laser.getGroup());
		

		
		// setState overwrites this with -1000.
		fallOffset = 600;

	}

	//The last time we triggered a laser effort
	private int lastHitTime;
	//The amount of cooldown to put in
	private int cooldown;

	//Generate a thudding glowing light
	private void updateLaser(int globalTimeMillis, int elapsed)
	{		
		//Idley check for a beat match is expensive, only do that if we have finished the laser
		if(laser.isFinished())
		{
			// Beats are only looked for once the laser has finished its previous pulse.
			if(beat.nextBeatIndex(globalTimeMillis, 150, beatAccumulator) > 0)							
			{
				measureBeat(beatAccumulator.index);
				//Set random location
				laser.randomize();

				// At a 500 ms beat period the pulse lasts 250 ms and the cooldown is 166 ms.
				// beatPeriod stays 0 until a period is first measured.
				laser.setDuration(beatPeriod / 2);				

				lastHitTime = globalTimeMillis;
				cooldown = beatPeriod / 3;
			}
		}

		if((globalTimeMillis - lastHitTime) > cooldown)	
		{				
			laser.advance(elapsed);
		}	
	}

	private int beatPeriod; //ms

	/**
	 * Sets beatPeriod to the gap from the beat at index to the next beat with a different time.
	 * Repeated times are skipped, and an out-of-range index or no later distinct beat keeps the
	 * old value.
	 */
	private void measureBeat(int index)
	{
		int current = index;
		int endTime = 0;

		current++;

		//Check bounds
		if(index >= beat.getBeatTimes().size())
			return;

		endTime = beat.getBeatTimes().get(index);

		//Keep stepping forwards until we are at a different value
		while(current < beat.getBeatTimes().size())
		{
			int newTime = beat.getBeatTimes().get(current);
			if(endTime != newTime)
			{
				beatPeriod = newTime - endTime;
				return;
			}
			current++;
		}			
	}

	@Override
	public void hide() {
		ship.setVisibility(false);
		laser.setVisible(false);

	}

	private int phase;
	private int fallOffset;
	private ChaseState state;

	@Override
	public void update(int globalTimeMillis) {
		//Check how long has elapsed from the call before
		int time = globalTimeMillis - lastTime;
		lastTime = globalTimeMillis;
		
		//Safety nip
		if(globalTimeMillis < state.slotIndex)
			return;
		
		//Update the light state
		updateLaser(globalTimeMillis, time);

		//Compute the track position 

		switch(phase)
		{
		//Initial drop		
		case 0:
			// The ship is placed at time plus fallOffset. It starts 1000 ms behind and catches up
			// by the elapsed ms each update until at least 600 ms ahead. The overshoot is clamped
			// on the next update.
			if(fallOffset >=600)
			{
				fallOffset = 600;
				phase = 1;				
			}
			else
				fallOffset += time;
			break;	

			//Chase phase
		case 1:
			// From 2000 ms before the slot ends, fallOffset drops without limit, so the ship falls
			// back along the track.
			if(globalTimeMillis >= state.slotCount - 2000)
			{				
				phase = 2;				
			}
			break;
			//Fly off the track, wait for them to fade out
		case 2:
			fallOffset -= time;
			break;
		}

		float yAngle = track.positionAt(position,globalTimeMillis + fallOffset, 0);		

		//Apply y offset
		position.y -= 7.6f;
		
		//Apply body offset and heading
		ship.clearTranslation();
		ship.translate(position);
		ship.clearRotation();
		ship.rotateY(yAngle);

	}

	@Override
	public void render(FrameBuffer fb, World world) {
		
		ship.setVisibility(true);
		laser.setVisible(true);
		
		world.renderScene(fb);  
		world.draw(fb);

		hide();

		
	}

	@Override
	public void setState(AbstractSlot state) {
		this.state = (ChaseState) state;
		phase = 0;
		fallOffset = -1000;
		ship.setVisibility(true);
		laser.setVisible(true);
	}



}
