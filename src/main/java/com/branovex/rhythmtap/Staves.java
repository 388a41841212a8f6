/*
 * Lays out a vertical stack of staffs, one per three measures, and routes global measure indices,
 * tap times and note timings between the stack and each staff. Layout is redone on every size or
 * position change. Times are kept relative to the whole sequence here and made relative to each
 * staff by offsetting with one staff's total time.
 */
package com.branovex.rhythmtap;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;

import java.util.LinkedList;

public class Staves extends Actor {
	private Array<Staff> staves;
	
	private static final float STAFFHEIGHTPERCENTAGE = 0.25f;
	private static final float STAFFSPACINGPERCENTAGE = 0.125f;
	private static final long THRESHOLD = 200; // in milliseconds
	
	/**
	 * Integer division drops extra measures, so 7 gives 2 staffs. Each staff starts with its own
	 * 4/4 until setTimeSignature hands all of them one shared instance.
	 */
	public Staves(Integer numMeasures, ShapeRenderer lineRenderer) {
		staves = new Array<Staff>();
		
		int numStaves = numMeasures / 3;
		
		for(int i = 0;i < numStaves;i++) {
			Staff newStaff = new Staff(new TimeSignature(TimeSignature.Type.FOUR_FOUR), lineRenderer);
			staves.add(newStaff);
		}
	}
	
	private void positionStaves() {
		float staffHeight = getHeight() * STAFFHEIGHTPERCENTAGE;
		float staffSpacingHeight = getHeight() * STAFFSPACINGPERCENTAGE;
		
		// Example: height 800 and three staffs give 200 px each with 100 px gaps, spanning 800, so
		// currentY starts at 0.
		float totalSpanningHeight = staves.size * staffHeight + (staves.size - 1) * staffSpacingHeight;
		float currentY = (getHeight() - totalSpanningHeight) / 2;
		// Walked in reverse so the first staff ends on top, since y grows upward.
		Array<Staff> reverseStaves = new Array<Staff>(staves);
		reverseStaves.reverse();
		
		for(Staff staff : reverseStaves) {
			staff.setSize(getWidth(), staffHeight);
			float staffY = getY() + currentY;
			staff.setPosition(getX(), staffY);
			currentY += staffHeight + staffSpacingHeight;
		}
	}
	
	@Override
	public void setSize(float width, float height) {
		super.setSize(width, height);
		positionStaves();
	}
	
	@Override
	public void setPosition(float x, float y) {
		super.setPosition(x, y);
		positionStaves();
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		
		super.draw(batch, parentAlpha);
		
		for(Staff staff : staves) {
			staff.draw(batch, parentAlpha);
		}
	}
		
	@Override
	protected void setStage(Stage stage) {
		super.setStage(stage);
		// The staffs are not stage children, so the stage is forwarded for their camera lookups.
		for(Staff staff : staves) {
			staff.setStage(stage);
		}
	}

	public void highlightMeasure(int measure) {
		for(int i = 0;i < staves.size;i++) {
			staves.get(i).highlightMeasure(-1);
			
			// Global measure 4 goes to staff 1 as its measure 1; every other staff is cleared, and
			// an out-of-range measure clears all.
			if(measure >= i * 3 && measure < (i + 1) * 3) {
				int compensatedMeasure = measure - i * 3;
				staves.get(i).highlightMeasure(compensatedMeasure);
			}
		}
	}

	public void setStaffDebugInfo(LinkedList<Long> compensatedGuesses, int beatsPerMinute) {
		for(Staff staff : staves) {
			long totalTime = staff.getTotalTime(beatsPerMinute);
			LinkedList<Long> staffGuesses = new LinkedList<Long>();
			
			for(Long guess : compensatedGuesses) {
				// Guesses are in ms from the first staff's start. Each staff keeps those from
				// -THRESHOLD to its end, then the list shifts back by that staff's length: at 6000
				// ms per staff, 6100 becomes 100 for staff 1, while 5900 is kept by staff 0 and,
				// as -100, by staff 1 too.
				if(guess <= totalTime && guess >= -THRESHOLD) {
					staffGuesses.add(guess);
				}
			}
			
			staff.setDebugDrawables(THRESHOLD, staffGuesses, beatsPerMinute);
			
			compensatedGuesses = shiftList(compensatedGuesses, -totalTime);
		}
	}
	
	/** Returns a copy of the list with every number
	 * shifted by the amount specified.
	 */
	public static LinkedList<Long> shiftList(LinkedList<Long> oldList, long offset) {
		LinkedList<Long> newList = new LinkedList<Long>();
		
		for(Long number : oldList) {
			long newNumber = number + offset;
			newList.add(newNumber);
		}
		
		return newList;
	}

	public LinkedList<TimedNote> getTimedNotes(int beatsPerMinute) {
		// Returns null, not an empty list, when there are no staffs.
		if(staves.size == 0) return null;
		
		LinkedList<TimedNote> noteTimes = new LinkedList<TimedNote>();
		// Every staff's offset uses the first staff's length, e.g. staff 1's notes start 6000 ms
		// later at 120 BPM in 4/4.
		long staffTime = staves.get(0).getTotalTime(beatsPerMinute);
		int i = 0;
		
		for(Staff staff : staves) {
			for(TimedNote timedNote : staff.getNoteTimes(beatsPerMinute)) {
				timedNote.setTime(timedNote.getTime() + i * staffTime);
				noteTimes.add(timedNote);
			}
			i++;
		}
		
		for(TimedNote note : noteTimes) {
			System.out.println(note.getTime());
		}
		
		return noteTimes;
	}

	public void setTimeSignature(TimeSignature timeSignature) {
		for(Staff staff : staves) {
			staff.setTimeSignature(timeSignature);
		}
	}

	public void setAvailableNotes(Array<NoteType> availableNotes) {
		for(Staff staff : staves) {
			staff.setAvailableNotes(availableNotes);
		}
	}

	public void generateNotes() {
		for(Staff staff : staves) {
			staff.generateNotes();
		}
	}

}
