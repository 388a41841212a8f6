/*
 * Holds one note's length type, beam flags and colour, and draws it from the shared note textures.
 * The denominator gives the note's duration as a fraction of a whole note. When drawing, dotted
 * types share their plain type's sprite and add a dot, and eighth notes get either a tail or a
 * beam.
 */
package com.branovex.rhythmtap;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Note {
	private NoteType type;
	private boolean beamed, ownsBeam;
	private Color color;
	public Note(NoteType type) {
		this.type = type;
		this.color = Color.BLACK;
	}
	
	/**
	 * Returns how many of this note fit in a whole note. A dot makes a note 1.5 times longer, so a
	 * dotted type divides by 1.5; for example, a dotted quarter gives 4/1.5 ≈ 2.67, which is 0.375
	 * of a whole note.
	 */
	public static float getNoteDenominator(NoteType type) {
		float denominator;
		
		switch (type) {
		case WHOLE:
			denominator = 1;
			break;
		case HALF:
			denominator = 2;
			break;
		case QUARTER:
			denominator = 4;
			break;
		case EIGHTH:
			denominator = 8;
			break;
		case DOTTED_WHOLE:
			denominator = 1/1.5f;
			break;
		case DOTTED_HALF:
			denominator = 2/1.5f;
			break;
		case DOTTED_QUARTER:
			denominator = 4/1.5f;
			break;
		case DOTTED_EIGHTH:
			denominator = 8/1.5f;
			break;
		default:
			denominator = 0;
			break;
		}
		
		return denominator;
	}
	public float getNoteDenominator() {
		return getNoteDenominator(type);
	}
	
	public NoteType getType() { return type; }
	public void beamed(boolean beamed) { this.beamed = beamed; }
	public boolean beamed() { return beamed; }
	public void ownsBeam(boolean owns) { ownsBeam = owns; }
	public boolean ownsBeam() { return ownsBeam; }
	public Color getColor() { return color; }
	public void setColor(Color color) { this.color = color; }
	public void draw(Batch batch, float x, float y, float width, float height) { draw(batch, x, y, width, height, 0); }
	/**
	 * beamWidth is used only when this note is beamed and owns the beam.
	 */
	public void draw(Batch batch, float x, float y, float width, float height, float beamWidth) {
		TextureRegion region = null;
		
		boolean dotted = false;

		//we set the color for all notes
		batch.setColor(getColor());
		
		// Each dotted case sets the flag and then falls through to its plain case, which picks the
		// same sprite.
		switch(getType()) {
		case DOTTED_EIGHTH:
			dotted = true;
		case EIGHTH:
			// draw tail (if eighth)
			if (!beamed()) {
				// The tail starts one unit left of the note's right edge so the two images join.
				batch.draw(NoteTextureManager.instance().getTailRegion(), x+width-1, y, width, height);
			} else if (ownsBeam()){
				batch.draw(NoteTextureManager.instance().getBeamRegion(), x+width-1, y, beamWidth, height);
			}
			region = NoteTextureManager.instance().getQuarterNoteRegion();
			break;
		case DOTTED_QUARTER:
			dotted = true;
		case QUARTER:
			region = NoteTextureManager.instance().getQuarterNoteRegion();
			break;
		case DOTTED_HALF:
			dotted = true;
		case HALF:
			region = NoteTextureManager.instance().getHalfNoteRegion();
			break;
		case DOTTED_WHOLE:
			dotted = true;
		case WHOLE:
			region = NoteTextureManager.instance().getWholeNoteRegion();
			break;
		}
		
		
		// if dotted, draw dot
		if (dotted) {
			// The dot sits one unit past the note's right edge.
			batch.draw(NoteTextureManager.instance().getDotRegion(), x+width+1, y, width, height);
		}
		// The note head is drawn last, over the tail or beam.
		batch.draw(region, x, y, width, height);
		
	}

}
