// Stands in for the jPCT 3D renderer (com.threed.jpct): the global registry of named textures.
package com.threed.jpct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TextureManager {
	private static final int TEXTURE_NOTFOUND = -1;
	private static final TextureManager instance = new TextureManager();
	private final Map<String, Integer> ids = new HashMap<>();
	// id 0 is the dummy texture of objects made without one
	private final List<Texture> textures = new ArrayList<>();

	private TextureManager() {
		textures.add(null);
	}

	public static TextureManager getInstance() {
		return instance;
	}

	public synchronized void addTexture(String name, Texture texture) {
		// a name declared twice keeps its first texture
		if (!ids.containsKey(name)) {
			ids.put(name, textures.size());
			textures.add(texture);
		}
	}



	public synchronized Texture getTexture(String name) {
		Integer id = ids.get(name);
		return id == null ? null : textures.get(id);
	}

	public synchronized int getTextureID(String name) {
		Integer id = ids.get(name);
		return id == null ? TEXTURE_NOTFOUND : id;
	}

	public synchronized void flush() {
		ids.clear();
		textures.subList(1, textures.size()).clear();
	}
}
