/*
 * Records one finished round: points, round number, measure count and the time signatures, tempos
 * and notes it used, stamped with the moment it was created. The no-argument constructor fills in
 * 0 points, round 1, 3 measures and empty lists.
 */
package com.branovex.rhythmtap.profile;

import com.badlogic.gdx.utils.Array;
import com.branovex.rhythmtap.NoteType;
import com.branovex.rhythmtap.TimeSignature;

import java.util.Date;

public class Score {

	private int points;
	private int roundNumber;
	private Date date;
	private Array<TimeSignature.Type> timeSigType;
	private Array<Integer> tempos;
	private Array<NoteType> availableNotes;
	private int measures;
	
	public Score() {
		this(0, 1, 3, new Array<TimeSignature.Type>(), new Array<Integer>(), new Array<NoteType>());
	}
	
	public Score(int points, int roundNumber, int measures, Array<TimeSignature.Type> timeSignatures, Array<Integer> tempos, Array<NoteType> notes) {
		this.points = points;
		this.roundNumber = roundNumber;
		this.date = new Date();
		// Arrays are copied so later changes to the caller's arrays leave the score untouched; the
		// getters hand back these copies themselves.
		this.timeSigType = new Array<TimeSignature.Type>(timeSignatures);
		this.tempos = new Array<Integer>(tempos);
		this.availableNotes = new Array<NoteType>(notes);
		this.measures = measures;
	}
	
	public Array<TimeSignature.Type> getTimeSignatureTypes() {
		return timeSigType;
	}
	
	public int getPoints() {
		return points;
	}
	
	public int getRound() {
		return roundNumber;
	}
	
	public Array<Integer> getTempos() {
		return tempos;
	}
	
	public Date getDate() {
		return date;
	}

	public Array<NoteType> getAvailableNotes() {
		return availableNotes;
	}

	public int getMeasures() {
		return measures;
	}
}
