/*
 * Hands out a single shared object that loads notes.png and cuts it into regions for note heads,
 * tail, beam, dot and time-signature symbols. Callers reach it through instance(), and the texture
 * loads on the first call. Time-signature types map to their regions through either overload.
 * dispose frees the texture and clears the instance, so the next instance() call loads the texture
 * again.
 */
package com.branovex.rhythmtap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class NoteTextureManager {

	/**
	 * Stays null until the first instance() call and again after dispose.
	 */
	private static NoteTextureManager instance = null;
	
	/**
	 * The field initializers run when the instance is built, so the texture loads on that first
	 * instance() call.
	 */
	private Texture texture = new Texture(Gdx.files.internal("notes.png"));
	/**
	 * Each region is a 100 by 200 cell in one row of the image, and each next cell starts 100
	 * pixels further along x.
	 */
	private TextureRegion wholeNoteRegion = new TextureRegion(texture, 0, 0, 100, 200);
	private TextureRegion quarterNoteRegion = new TextureRegion(texture, 100, 0, 100, 200);
	private TextureRegion halfNoteRegion = new TextureRegion(texture, 200, 0, 100, 200);
	private TextureRegion tailRegion = new TextureRegion(texture, 300, 0, 100, 200);
	private TextureRegion beamRegion = new TextureRegion(texture, 400, 0, 100, 200);
	private TextureRegion twoTwoRegion = new TextureRegion(texture, 500, 0, 100, 200);
	private TextureRegion twoFourRegion = new TextureRegion(texture, 600, 0, 100, 200);
	private TextureRegion fourFourRegion = new TextureRegion(texture, 700, 0, 100, 200);
	private TextureRegion threeFourRegion = new TextureRegion(texture, 800, 0, 100, 200);
	private TextureRegion sixEightRegion = new TextureRegion(texture, 900, 0, 100, 200);
	private TextureRegion dotRegion = new TextureRegion(texture, 1000, 0, 100, 200);
	
	
	
	private NoteTextureManager(){}
	public static NoteTextureManager instance() {
		if (instance == null) {
			instance = new NoteTextureManager();
		}
		return instance;
	}
	
	/**
	 * Reads the type from the time signature and returns the same region as the overload that
	 * takes a type; a type without a case gives null.
	 */
	public TextureRegion getTextureRegion(TimeSignature timeSig) {
		TextureRegion region = null;
		
		switch (timeSig.getType()) {
		case TWO_TWO:
			region = twoTwoRegion;
			break;
		case TWO_FOUR:
			region = twoFourRegion;
			break;
		case FOUR_FOUR:
			region = fourFourRegion;
			break;
		case THREE_FOUR:
			region = threeFourRegion;
			break;
		case SIX_EIGHT:
			region = sixEightRegion;
			break;
		}
		
		return region;
	}
	
	public TextureRegion getWholeNoteRegion() { return wholeNoteRegion; }
	public TextureRegion getHalfNoteRegion() { return halfNoteRegion; }
	public TextureRegion getQuarterNoteRegion() { return quarterNoteRegion; }
	public TextureRegion getBeamRegion() { return beamRegion; }
	public TextureRegion getTailRegion() { return tailRegion; }
	public TextureRegion getDotRegion() { return dotRegion; }
	
	public TextureRegion getTextureRegion(TimeSignature.Type timesig) {
		TextureRegion region = null;
		
		switch (timesig) {
		case TWO_TWO:
			region = twoTwoRegion;
			break;
		case TWO_FOUR:
			region = twoFourRegion;
			break;
		case FOUR_FOUR:
			region = fourFourRegion;
			break;
		case THREE_FOUR:
			region = threeFourRegion;
			break;
		case SIX_EIGHT:
			region = sixEightRegion;
			break;
		}
		
		return region;
	}
	
	/**
	 * Regions taken before this call use the freed texture, so callers must get them again through
	 * instance().
	 */
	public void dispose() {
		texture.dispose();
		instance = null;
	}
}
