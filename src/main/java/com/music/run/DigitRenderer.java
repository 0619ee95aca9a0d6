/*
 * Draws decimal digit strings by blitting glyphs from a texture strip in which digit i's cell
 * starts at x = width * i on row 0. Each glyph is scaled by the constructor's factor. Characters
 * other than 0 to 9 are skipped without moving the pen, so "1,2" draws as two adjacent glyphs.
 */
package com.music.run;

import android.graphics.Point;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Texture;

public class DigitRenderer {
	private Texture texture;
	private Point[] glyphOffsets;
	private int glyphWidth;
	private int glyphHeight;
	private int drawWidth;
	private int drawHeight;

	public DigitRenderer(Texture texture, int width, int height, float scale) {
		this.texture = texture;
		glyphWidth = width;
		glyphHeight = height;
		// The drawn size truncates: width 16 at scale 1.5 gives 24.
		drawWidth = (int) (width * scale);
		drawHeight = (int) (height * scale);

		glyphOffsets = new Point[10];
		for (int i = 0; i < glyphOffsets.length; i++) {
			glyphOffsets[i] = new Point();
			glyphOffsets[i].y = 0;
			glyphOffsets[i].x = glyphWidth * i;
		}
	}

	public void drawText(String text, int x, int y, FrameBuffer frameBuffer) {
		for (int i = 0; i < text.length(); i++) {
			int digit;
			char ch = text.charAt(i);

			switch (ch) {
				case '0': {
					digit = 0;
					break;
				}
				case '1': {
					digit = 1;
					break;
				}
				case '2': {
					digit = 2;
					break;
				}
				case '3': {
					digit = 3;
					break;
				}
				case '4': {
					digit = 4;
					break;
				}
				case '5': {
					digit = 5;
					break;
				}
				case '6': {
					digit = 6;
					break;
				}
				case '7': {
					digit = 7;
					break;
				}
				case '8': {
					digit = 8;
					break;
				}
				case '9': {
					digit = 9;
					break;
				}
				default: {
					continue;
				}
			}

			// 15 is the blit's transparency value; after each glyph the pen moves right by the
			// scaled width.
			frameBuffer.blit(texture, glyphOffsets[digit].x, 0, x, y, glyphWidth, glyphHeight, drawWidth, drawHeight, 15, false);
			x += drawWidth;
		}
	}
}
