package com.branovex.rhythmtap;

import com.badlogic.gdx.graphics.Color;

/**
 * Pairs a note with its start time in milliseconds. Staves adds each staff's offset to that time.
 */
public class TimedNote {
	private long time;
	private Note note;
	
	/**
	 * The Note is shared rather than copied, so setColor changes the note the staff draws.
	 */
	public TimedNote(Note note, long timing) {
		this.note = note;
		this.time = timing;
	}

	/**
	 * Gets the time, in milliseconds,
	 * the note should be delivered to touch.
	 */
	public long getTime() {
		return time;
	}

	/**
	 * Sets the time, in milliseconds,
	 * the note should be touched.
	 */
	public void setTime(long time) {
		this.time = time;
	}
	
	public Note getNote() {
		return note;
	}
	
	public void setColor(Color color) {
		note.setColor(color);
	}
	
	public void decrementColor() {
		Color curColor = note.getColor();
		
		// This compares by reference, so only the Color.GREEN constant steps down to yellow and
		// any other color becomes red.
		if(curColor == Color.GREEN) {
			note.setColor(Color.YELLOW);
		} else {
			note.setColor(Color.RED);
		}
	}
	
	public Color getColor() {
		return note.getColor();
	}
}
