package com.music.run;

import com.threed.jpct.GLSLShader;
import com.threed.jpct.IRenderHook;
import com.threed.jpct.Object3D;
import com.threed.jpct.TextureInfo;
import com.threed.jpct.TextureManager;

import java.util.ArrayList;

//This class renders and controls the lightness of the track as you play
//It also handles recycling the road segments as you reach the end of them
public class RoadRenderer {
	//All the segments that we can choose from
	private ArrayList<Segment> segments;
	private int nextSegment;
	//Slope information
	private TrackGenerator track;
	//The shader we use
	private GLSLShader shader;
	//The beat timeline
	private BeatMap  timeline;
	//The current lightness
	private float lightness;
	//The time of the last beat
	private int lastMarker;
	
	private Accumulator cursor;
	
	//The segments that we are currently using
	private Segment[] visibleSegments;
	
	//Create a new renderer, with a segment count, a beat timeline, and a scene
	public RoadRenderer(TrackGenerator track, int segmentCount, BeatMap timeline, SceneUtil scene)
	{
		this.track = track;
		this.segments = track.getSegments();
		
		//Make sure we don't have too many segments
		if(segmentCount > segments.size())
			segmentCount = segments.size();
		visibleSegments = new Segment[segmentCount];
		
		//Add segments of road to the list
		for(int i=0;i<segmentCount;i++)
		{
			visibleSegments[i] = segments.get(i);
		}
		// Index in segments of the next segment to bring into view; all earlier ones have already
		// been used.
		nextSegment = segmentCount;	
		this.timeline = timeline;
		shader = scene.getShader("TrackShader");
		
		cursor = new Accumulator();
		cursor.index = 0;
				
	}
	
	private void updateLightness(int time)
	{
		// Beats are checked 100 ms behind the given time, within a 100 ms window, using the shared
		// cursor.
		time=time-100;
		
		int lastIndex = timeline.nextBeatIndex(time, 100, cursor);
		// -1 means no beat in the window.
		if(lastIndex >= 0)
		{
			lastMarker = timeline.getBeatTimes().get(lastIndex);
			lightness = 1.0f;
		}
				
		// Lightness falls linearly from 1 to 0 over 300 ms after the last beat; 150 ms after gives
		// 0.5. It is left unchanged while time is not positive.
		time = time - lastMarker;
		if(time < 300)
		{
			if(time > 0)
				lightness = 1.0f - (time/300.0f);
		}
		else lightness = 0;
	}
	
	private IRenderHook renderHook = new IRenderHook() {
		
		public void setTransparency(float transparency) {
			
			
		}
		
		public void setCurrentShader(GLSLShader currentShader) {
			
		}
		
		public void setCurrentObject3D(Object3D object) {
			
		}
		
		public void onDispose() {
			
		}
		
		public boolean repeatRendering() {
			return false;
		}
		
		public void beforeRendering(int polyId) {
			// Every road segment shares this hook and shader, so all of them get the same
			// lightness each frame.
			shader.setUniform("uLightness", lightness);
		}
		
		public void afterRendering(int polyId) {
			
		}
	};
	
	public void enableRoad()
	{						
		TextureInfo texInfo = new TextureInfo(TextureManager.getInstance().getTextureID("road"));
		texInfo.add(TextureManager.getInstance().getTextureID("road_light"), 2);
				
		for(Segment segment : segments)
		{
			segment.model.setVisibility(true);
			segment.model.setRenderHook(renderHook);
			segment.model.setShader(shader);
			segment.model.setTexture(texInfo);
			segment.model.build();
			segment.model.compile();
		}
		for(Segment segment: visibleSegments)
		{
			segment.model.setVisibility(true);
		}
				
	}
	
	
	public void update(int timeMillis)
	{
		int loseEarly = 500;
				
		// A segment is recycled once its count is a segment length plus 500 ms behind now; length
		// 2000 at time 5000 gives 2500.
		int recycleTime = timeMillis - track.getSegmentLength() - loseEarly;

		//If have segments remaining and check they can be recycled
		for(int i=0;i<visibleSegments.length;i++)
		{
			if(visibleSegments[i].count <= recycleTime)
			{
				//recycle
				visibleSegments[i].model.setVisibility(false);
				
				//Add in the next one
				if(nextSegment < segments.size())
				{	
					visibleSegments[i]= segments.get(nextSegment); 
					visibleSegments[i].model.setVisibility(true);
					nextSegment++;
				}
			}
		}
		
		updateLightness(timeMillis);
	}

	public void refreshVisibility() {
		for(Segment segment : segments)
		{
			segment.model.setVisibility(false);
		}
		for(Segment segment: visibleSegments)
		{
			segment.model.setVisibility(true);
		}		
	}

	public void compileSegments() {
		for(Segment currentSegment : this.segments)	
		{
			currentSegment.model.setVisibility(true);	
			currentSegment.model.setCulling(false);
			currentSegment.model.compile();
			currentSegment.model.build();	
		}		
	}
	
}
