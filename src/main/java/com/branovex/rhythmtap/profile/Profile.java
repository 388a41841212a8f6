/*
 * Holds one player's practice settings (which note lengths and time signatures are enabled, a
 * tempo per signature group and the number of measures per round) plus a high score and a capped
 * history of recent scores. The enabled flags are turned into lists of note types and time
 * signatures, validate checks that those lists can form playable measures, and getTempo maps a
 * signature to its group tempo. Scores enter through addScore, which keeps the high score and the
 * history in step.
 */
package com.branovex.rhythmtap.profile;

import com.badlogic.gdx.utils.Array;
import com.branovex.rhythmtap.Note;
import com.branovex.rhythmtap.NoteType;
import com.branovex.rhythmtap.TimeSignature;

import java.util.ArrayList;
import java.util.Comparator;

public class Profile {

	// The notes available in this profile
	private boolean quarterNote = true;
	private boolean eigthNote = false;
	private boolean halfNote = true;
	private boolean wholeNote = false;
	private boolean quarterDotNote = false;
	private boolean halfDotNote = false;
	// Available time signatures
	private boolean twoTwo = false;
	private boolean twoFour = false;
	private boolean threeFour = false;
	private boolean fourFour = true;
	private boolean sixEight = false;
	// The available tempos for each of the time signature types
	private Integer twoTempo = 120;
	private Integer fourTempo = 120;
	private Integer eightTempo = 120;
	// The number of measures per round
	private Integer numMeasures = 9;
	// Name of the profile
	private String name;
	/**
	 * Score with the most points seen by addScore; null until the first score is added.
	 */
	private Score highScore;
	
	// Keep the last 8 scores
	private static final int MAX_SCORES = 8;
	/**
	 * Order depends on the last sort: addScore leaves it oldest first with the new score at the
	 * end, getRecentScores leaves it newest first.
	 */
	private Array<Score> scores;
	
	public enum ValidationCode
	{
		OK,
		NO_TIME_SIGNATURES,
		NO_VALID_NOTES,
		NO_NOTES
	}
	/**
	 * Inner class, so each instance is tied to the Profile that made it; problemTimeSignatures is
	 * filled only alongside NO_VALID_NOTES.
	 */
	public class Validation {
		public ValidationCode validationCode = ValidationCode.OK;
		public ArrayList<TimeSignature> problemTimeSignatures = new ArrayList<TimeSignature>();
		public Validation( ValidationCode code ) {
			validationCode = code;
		}
	}
	
	public Profile(String name) {
		setName(name);
		scores = new Array<Score>();
	}
	
	public Profile() {
		this("Default");
	}
	
	public boolean hasQuarterNote() {
		return quarterNote;
	}
	public void setHasQuarterNote(boolean quarterNote) {
		this.quarterNote = quarterNote;
	}
	public boolean hasEigthNote() {
		return eigthNote;
	}
	public void setHasEigthNote(boolean eightNote) {
		this.eigthNote = eightNote;
	}
	public boolean hasHalfNote() {
		return halfNote;
	}
	public void setHasHalfNote(boolean halfNote) {
		this.halfNote = halfNote;
	}
	public boolean hasWholeNote() {
		return wholeNote;
	}
	public void setHasWholeNote(boolean wholeNote) {
		this.wholeNote = wholeNote;
	}
	
	public boolean hasQuarterDotNote() {
		return quarterDotNote;
	}
	public void setHasQuarterDotNote(boolean quarterDotNote) {
		this.quarterDotNote = quarterDotNote;
	}
	public boolean hasHalfDotNote() {
		return halfDotNote;
	}
	public void setHasHalfDotNote(boolean halfDotNote) {
		this.halfDotNote = halfDotNote;
	}
	public boolean hasTwoTwo() {
		return twoTwo;
	}
	public void setHasTwoTwo(boolean twoTwo) {
		this.twoTwo = twoTwo;
	}
	public boolean hasTwoFour() {
		return twoFour;
	}
	public void setHasTwoFour(boolean twoFour) {
		this.twoFour = twoFour;
	}
	public boolean hasThreeFour() {
		return threeFour;
	}
	public void setHasThreeFour(boolean threeFour) {
		this.threeFour = threeFour;
	}
	public boolean hasFourFour() {
		return fourFour;
	}
	public void setHasFourFour(boolean fourFour) {
		this.fourFour = fourFour;
	}
	public boolean hasSixEight() {
		return sixEight;
	}
	public void setHasSixEight(boolean sixEight) {
		this.sixEight = sixEight;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Integer getTwoTempo() {
		return twoTempo;
	}
	public void setTwoTempo(Integer twoTempo) {
		this.twoTempo = twoTempo;
	}
	public Integer getFourTempo() {
		return fourTempo;
	}
	public void setFourTempo(Integer fourTempo) {
		this.fourTempo = fourTempo;
	}
	public Integer getEightTempo() {
		return eightTempo;
	}
	public void setEightTempo(Integer eightTempo) {
		this.eightTempo = eightTempo;
	}
	
	/**
	 * Builds fresh TimeSignature objects on each call, in the fixed order 2/2, 2/4, 3/4, 4/4, 6/8;
	 * the list is empty when no signature is enabled.
	 */
	public ArrayList<TimeSignature> getAvailableTimeSignatures() {
		ArrayList<TimeSignature> availableTimeSignatures = new ArrayList<TimeSignature>();
		
		if ( twoTwo ) { availableTimeSignatures.add(new TimeSignature(TimeSignature.Type.TWO_TWO)); }
		if ( twoFour ) { availableTimeSignatures.add(new TimeSignature(TimeSignature.Type.TWO_FOUR)); }
		if ( threeFour ) { availableTimeSignatures.add(new TimeSignature(TimeSignature.Type.THREE_FOUR)); }
		if ( fourFour ) { availableTimeSignatures.add(new TimeSignature(TimeSignature.Type.FOUR_FOUR)); }
		if ( sixEight ) { availableTimeSignatures.add(new TimeSignature(TimeSignature.Type.SIX_EIGHT)); }
		
		return availableTimeSignatures;
	}
	
	/**
	 * Notes come out ordered by increasing duration, from eighth to whole, whatever order they
	 * were enabled in.
	 */
	public Array<NoteType> getAvailableNotes() {
		Array<NoteType> availableNotes = new Array<NoteType>();
		
		if ( eigthNote ) { availableNotes.add(NoteType.EIGHTH); }
		if ( quarterNote ) { availableNotes.add(NoteType.QUARTER); }
		if ( quarterDotNote ) { availableNotes.add(NoteType.DOTTED_QUARTER); }
		if ( halfNote ) { availableNotes.add(NoteType.HALF); }
		if ( halfDotNote ) { availableNotes.add(NoteType.DOTTED_HALF); }
		if ( wholeNote ) { availableNotes.add(NoteType.WHOLE); }
		
		return availableNotes;
	}
	
	public int getTempo(TimeSignature ts) {
		return getTempo(ts.getType());
	}
	
	/**
	 * Gets the tempo for a given time signature type.
	 * @param ts the time signature type
	 * @return the tempo for that type
	 */
	public int getTempo(TimeSignature.Type ts) {
		// The 120 stays only for a type no case lists.
		int tempo = 120;
		switch (ts) {
		case TWO_TWO:
			tempo = getTwoTempo();
			break;
		case TWO_FOUR:
		case THREE_FOUR:
		case FOUR_FOUR:
			tempo = getFourTempo();
			break;
		case SIX_EIGHT:
			tempo = getEightTempo();
			break;
		}
		
		return tempo;
	}
	
	/**
	 * Checks run in order: no enabled signature gives NO_TIME_SIGNATURES before notes are looked
	 * at, and no enabled note gives NO_NOTES. Otherwise every signature is tested and all failing
	 * ones are collected, so the code is NO_VALID_NOTES if any one fails.
	 */
	public Validation validate() {
		Validation returnValidation;
		
		ArrayList<TimeSignature> timeSignatures = this.getAvailableTimeSignatures();
		
		// Do we have time signatures to work with?
		if ( 0 == timeSignatures.size() ) {
			returnValidation = new Validation(ValidationCode.NO_TIME_SIGNATURES);
		} else {
			Array<NoteType> notes = getAvailableNotes();
		
			// Make sure we have notes
			if ( 0 == notes.size ) {
				returnValidation = new Validation(ValidationCode.NO_NOTES);
			}
			else {
				returnValidation = new Validation(ValidationCode.OK);
				
				// Make sure each time signature can be played with at least one note
				for (TimeSignature timeSignature : timeSignatures){
					boolean foundNoteThatWillFit = false;
					// Go through each available note until one fits in our time signature
					for( NoteType note : notes ) {
						// A note fits when the bottom divided by the note's denominator is at most
						// the top: with top 3, bottom 4 and a denominator of 1, 4/1 = 4 exceeds 3,
						// so that note does not fit, while a denominator of 4 gives 1 and fits.
						float beatsInTimeSignature = timeSignature.getBottom() / Note.getNoteDenominator(note);
						if ( beatsInTimeSignature <= timeSignature.getTop() ) {
							foundNoteThatWillFit = true;
							break;
						}
					}
					// Log any time signatures that we can't fit at least one note into
					if ( !foundNoteThatWillFit ) {
						// Once set, the code is never put back to OK by later signatures that fit.
						returnValidation.validationCode = ValidationCode.NO_VALID_NOTES;
						returnValidation.problemTimeSignatures.add(timeSignature);
					}
				}
			}
		}
		
		return returnValidation;
	}
	
	/**
	 * A score replaces the high score when none exists yet or when its points are strictly higher,
	 * so a tie keeps the earlier one.
	 */
	public void addScore(Score score) {
		// Check if it's our highscore
		if (highScore == null) {
			highScore = score;
		} else if (score.getPoints() > highScore.getPoints()) {
			highScore = score;
		}
		
		// Sort by date
		scores.sort(new Comparator<Score>(){
			public int compare(Score arg0, Score arg1) {
				return arg0.getDate().compareTo(arg1.getDate());
			}
		});
		
		// remove any that are too OLD
		if (scores.size >= MAX_SCORES) {
			// Dropping one before adding caps the list: with 8 stored, the oldest goes and the new
			// one makes 8 again.
			scores.removeIndex(0);
		}
		
		// add to list
		scores.add(score);
	}

	public Integer getNumMeasures() {
		return numMeasures;
	}

	public void setNumMeasures(Integer numMeasures) {
		// Only 3, 6 and 9 are kept; any other count, such as 5 or 0, becomes 9.
		if ( numMeasures != 3 && numMeasures != 6 && numMeasures != 9 ) {
			this.numMeasures = 9;
		} else {
			this.numMeasures = numMeasures;
		}
	}

	public Array<Score> getRecentScores() {
		// Sorts the stored array in place and returns that array itself, so callers share and can
		// change the profile's history.
		scores.sort(new Comparator<Score>(){
			@Override
			public int compare(Score arg0, Score arg1) {
				return arg1.getDate().compareTo(arg0.getDate());
			}});
		return scores;
	}

	public Score getHighScore() {
		return highScore;
	}

	public Array<Integer> getTempos() {
		Array<Integer> tempos = new Array<Integer>();
		// Order is eightTempo, fourTempo, then twoTempo, the reverse of the field order.
		tempos.add(eightTempo); tempos.add(fourTempo); tempos.add(twoTempo);
		return tempos;
	}
	
	/**
	 * Same filter and order as getAvailableTimeSignatures, but returns the enum types rather than
	 * new objects.
	 */
	public Array<TimeSignature.Type> getAvailableTimeSignatureTypes() {
		Array<TimeSignature.Type> availableTimeSignatures = new Array<TimeSignature.Type>();
		
		if ( twoTwo ) { availableTimeSignatures.add(TimeSignature.Type.TWO_TWO); }
		if ( twoFour ) { availableTimeSignatures.add(TimeSignature.Type.TWO_FOUR); }
		if ( threeFour ) { availableTimeSignatures.add(TimeSignature.Type.THREE_FOUR); }
		if ( fourFour ) { availableTimeSignatures.add(TimeSignature.Type.FOUR_FOUR); }
		if ( sixEight ) { availableTimeSignatures.add(TimeSignature.Type.SIX_EIGHT); }
		
		return availableTimeSignatures;
	}
	
}
