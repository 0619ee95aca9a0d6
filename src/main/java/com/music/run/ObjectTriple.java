/*
 * Groups a root object with a body and a trail attached as its children, so moving the root moves
 * both; copy clones all three into a new triple, and addTo adds the trail, body and root to a
 * world.
 */
package com.music.run;

import com.threed.jpct.Object3D;
import com.threed.jpct.World;

public class ObjectTriple {
	public Object3D root;
	public Object3D body;
	public Object3D trail;

	public ObjectTriple(Object3D root, Object3D body, Object3D trail) 
	{
		this.root = root;
		this.body = body;
		this.trail = trail;
		
		//Build a triple that will move at the same time	
		this.body.clearTranslation();
		this.body.build();
		this.root.addChild(this.body);
		this.root.addChild(this.trail);
	}
	
	public ObjectTriple copy()
	{
		return new ObjectTriple(root.cloneObject(), body.cloneObject(), trail.cloneObject());		
	}
	
	public void addTo(World world)
	{
		world.addObject(trail);
		world.addObject(body);
		world.addObject(root);
	}
	
	public void setVisible(boolean visible)
	{
		// Only trail and body change visibility; the root's setting is left as it is.
		trail.setVisibility(visible);
		body.setVisibility(visible);			
	}

}
