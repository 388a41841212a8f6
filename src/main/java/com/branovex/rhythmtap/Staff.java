/*
 * Draws one row of three measures as a scene2d actor: a time-signature image, the notes placed
 * left to right, a staff line with barlines at the thirds, and an optional green arrow over one
 * measure's start. setSize must run before drawing because it derives every width that drawing and
 * note spacing use. Notes come from generateNotes, which fills each measure through addNote, and
 * addNote recomputes eighth-note beaming over the whole list. getNoteTimes and getTotalTime turn
 * the same notes into millisecond offsets, and the debug overlays map tap times back onto x
 * positions using that same measure length.
 */
package com.branovex.rhythmtap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.Random;

public class Staff extends Actor {

	/**
	 * Notes in playing order across all three measures; measures are not stored separately, so
	 * draw and addNote find measure and beat boundaries by summing note lengths.
	 */
	private LinkedList<Note> notes;
	private TimeSignature timeSignature;
	
	private float noteWidth;
	private float noteHeight;
	private float measurePadding;
	private float lineWidth;
	private float measureDividerHeight;
	private float noteSpacing;
	private float timeSignatureWidth;
	private float timeSignatureHeight;
	private float measureWidth;
	private float oneThird;
	private float twoThirds;

	private ShapeRenderer lineRenderer;
	private boolean drawBoundingBox = false;
	
	private int debugBPM;
	private long debugThreshold;
	private LinkedList<Long> debugGuesses;
	private boolean hasDebugDrawables;
	
	/**
	 * Shared by reference through setAvailableNotes; generateNotes sorts it in place.
	 */
	private Array<NoteType> availableNotes;

	/**
	 * Measure index 0 to 2 whose start gets an arrow, or -1 for none.
	 */
	private int highlightMeasure;

	public Staff(TimeSignature timeSignature, ShapeRenderer lineRenderer) {
		this.lineRenderer = lineRenderer;
		lineRenderer.setColor(Color.BLACK);
		
		notes = new LinkedList<Note>();
		noteWidth = 100;
		noteHeight = noteWidth * 2;
		measurePadding = 6;
		lineWidth = 5;
		measureDividerHeight = 48;
		noteSpacing = 10;
		this.timeSignature = timeSignature;
		
		highlightMeasure = -1;
	}

	@Override
	public void setSize(float width, float height) {
		super.setSize(width, height);
		// Example: width 1000 gives timeSignatureWidth 25, oneThird 325, twoThirds 650,
		// measureWidth 325 - 12 - 5 = 308, and noteWidth round(38.5 - 10) = 29 with noteHeight 58.
		timeSignatureWidth = Math.round(getWidth() * 0.025f);
		int widthMinusTimeSignature = Math.round(getWidth() - timeSignatureWidth);
		// The thirds are offsets from the end of the time signature; renderStaffLine adds them to
		// that x to place the two inner barlines.
		oneThird = Math.round(widthMinusTimeSignature * 0.33333334f);
		twoThirds = Math.round(widthMinusTimeSignature * 0.66666667f);
		// Each third holds one measure plus padding on both sides and one barline, the same stride
		// draw adds between measures, so the notes stay aligned with the barlines.
		measureWidth = oneThird - (2 * measurePadding) - lineWidth;
		noteWidth = (int) Math.round(measureWidth / 8.0 - noteSpacing);
		noteHeight = noteWidth * 2;
		timeSignatureHeight = noteHeight;
	}
	
	public void highlightMeasure(int measure) {
		// Values outside -1 to 2 are ignored and the previous highlight stays.
		if(measure < -1 || measure > 2) return;
		highlightMeasure = measure;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		float staffLineY =  getY() + measureDividerHeight / 2f;
		float timeSignatureY = getY() + measureDividerHeight / 4f;
		float noteLine = staffLineY + 1;
		float afterTimeSignature = getX() + timeSignatureWidth + 1;
		float noteX = afterTimeSignature + measurePadding + lineWidth;
		float startX = noteX;
		// beatsLeftInMeasure counts down per note to detect a full measure; lengthPerBeat is the
		// pixel width of one beat.
		float beatsLeftInMeasure = timeSignature.getTop();
		float lengthPerBeat = measureWidth / timeSignature.getTop();
		
		TextureRegion timeSignatureRegion = NoteTextureManager.instance().getTextureRegion(timeSignature);
		
		batch.setColor(Color.BLACK);
		batch.draw(timeSignatureRegion, getX(), timeSignatureY, timeSignatureWidth, timeSignatureHeight);
		
		for(Note note : notes) {
			
			// Beats are counted in units of the time signature's bottom number, e.g. in 4/4 a note
			// with denominator 8 spans 4 / 8 = 0.5 beats, or 0.5 * lengthPerBeat pixels.
			float beatsInNote = timeSignature.getBottom() / note.getNoteDenominator();
			note.draw(batch, noteX, noteLine, noteWidth, noteHeight, lengthPerBeat * beatsInNote);
			
			// Debug only: threshold bar around the note's start.
			renderDebugBar(batch, noteX, noteLine);
			
			noteX += lengthPerBeat * beatsInNote;
			
			beatsLeftInMeasure -= beatsInNote;
			// When a measure fills exactly or overshoots, the next note jumps over the padding on
			// both sides and the barline into the next measure.
			if(beatsLeftInMeasure <= 0) {
				noteX += measurePadding + measurePadding + lineWidth;
				beatsLeftInMeasure = timeSignature.getTop();
			}
		}
		
		renderDebugGuesses(batch, startX, noteLine);
		
		// The batch is ended while the shape renderer draws and begun again afterwards, because
		// the caller expects the batch still active when this method returns.
		batch.end();
		drawBoundingBox();
		renderStaffLine(afterTimeSignature, staffLineY);
		batch.begin();
	}
	
	private void renderDebugGuesses(Batch batch, float x, float y) {
		if(!hasDebugDrawables) return;
		// One third of the total is one measure in milliseconds, e.g. 6000 / 3 = 2000 ms at 120
		// BPM in 4/4.
		float totalTimeThird = getTotalTime(debugBPM) / 3.0f;
		int measureIndex = 0;
		
		batch.end();
		lineRenderer.setProjectionMatrix(getStage().getCamera().combined);
		lineRenderer.begin(ShapeRenderer.ShapeType.Line);
		lineRenderer.setColor(Color.BLUE);
		// The blue tick marks the staff's time zero.
		lineRenderer.line(x, y + 25, x, y);
		lineRenderer.setColor(Color.ORANGE);
		
		for(Long guess : debugGuesses) {
			// measureIndex never decreases and advances at most one measure per guess. At 2000 ms
			// per measure, a guess of 2500 moves to measure 1, leaves 500 ms, and lands a quarter
			// of measureWidth into it.
			if(guess > (measureIndex + 1) * totalTimeThird) {
				measureIndex++;
				x = x + measureWidth + measurePadding + measurePadding + lineWidth;
			}
			// Negative guesses, down to the threshold Staves allows, land left of the start.
			float compensatedGuess = guess - measureIndex * totalTimeThird;
			float xPos = x + ((compensatedGuess / totalTimeThird) * measureWidth);
			lineRenderer.line(xPos, y + 5, xPos, y - 5);
		}
		
		lineRenderer.end();
		batch.begin();		
	}
	
	private void renderDebugBar(Batch batch, float noteX, float noteLine) {
		if(!hasDebugDrawables) return;
		long totalTime = getTotalTime(debugBPM);
		// The bar spans the threshold on each side of the note start, scaled by measure length in
		// ms: 200 ms at 2000 ms per measure gives 0.1 * 308 = 30.8 px each side.
		float barRatio = debugThreshold / (totalTime / 3.0f);
		float thresholdBarWidth = measureWidth * barRatio;
		
		batch.end();
		lineRenderer.setProjectionMatrix(getStage().getCamera().combined);
		lineRenderer.begin(ShapeRenderer.ShapeType.Line);
		lineRenderer.setColor(Color.YELLOW);
		lineRenderer.line(noteX - thresholdBarWidth, noteLine, noteX + thresholdBarWidth, noteLine);
		lineRenderer.end();
		batch.begin();
		
	}
	
	/**
	 * Public so Staves can pass its stage on; Staves draws the staffs itself, and the drawing
	 * methods read the camera through getStage().
	 */
	@Override
	public void setStage(Stage stage) {
		super.setStage(stage);
		
	}
	
	private void drawBoundingBox() {
		lineRenderer.setProjectionMatrix(getStage().getCamera().combined);
		// Drawn only when drawBoundingBox is true; it starts false and no method here changes it.
		if(drawBoundingBox) {
			lineRenderer.begin(ShapeRenderer.ShapeType.Filled);
			lineRenderer.setColor(Color.RED);
			lineRenderer.rect(getX(), getY(), getWidth(), getHeight());
			lineRenderer.end();
		}
	}
	
	private void renderStaffLine(float lineStartX, float staffLineY) {
		lineRenderer.setProjectionMatrix(getStage().getCamera().combined);
		// The wide line is used for the staff and barlines only and reset to 1 afterwards, so the
		// arrow outlines and later debug lines stay thin.
		Gdx.gl.glLineWidth(lineWidth);
		lineRenderer.begin(ShapeRenderer.ShapeType.Line);
		lineRenderer.setColor(Color.BLACK);
		
		/* Draw the staff line */
		lineRenderer.line(lineStartX, staffLineY, getX() + getWidth(), staffLineY);
		/* Beginning barline */
		lineRenderer.line(lineStartX, getY(), lineStartX, getY() + measureDividerHeight);
		/* Ending barline */
		lineRenderer.line(getX() + getWidth(), getY(), getX() + getWidth(), getY() + measureDividerHeight);
		/* One third line */
		lineRenderer.line(oneThird + lineStartX, getY(), oneThird + lineStartX, getY() + measureDividerHeight);
		/* Two thirds line */
		lineRenderer.line(twoThirds + lineStartX, getY(), twoThirds + lineStartX, getY() + measureDividerHeight);

		lineRenderer.end();
		Gdx.gl.glLineWidth(1);
		
		// Each arrow is a green filled triangle with a black outline over the barline that starts
		// the highlighted measure, its tip 3 px above the divider top and 30 px wide.
		if(highlightMeasure == 0) {
			// draw bar barline arrows
			lineRenderer.begin(ShapeRenderer.ShapeType.Filled);
			lineRenderer.setColor(Color.GREEN);
			lineRenderer.triangle(lineStartX, getY() + measureDividerHeight + 3, lineStartX - 15, getY() + measureDividerHeight + 30, lineStartX + 15, getY() + measureDividerHeight + 30); 
			lineRenderer.end();
			
			lineRenderer.begin(ShapeRenderer.ShapeType.Line);
			lineRenderer.setColor(Color.BLACK);
			lineRenderer.triangle(lineStartX, getY() + measureDividerHeight + 3, lineStartX - 15, getY() + measureDividerHeight + 30, lineStartX + 15, getY() + measureDividerHeight + 30); 
			lineRenderer.end();
		} else if(highlightMeasure == 1) {
			lineRenderer.begin(ShapeRenderer.ShapeType.Filled);
			lineRenderer.setColor(Color.GREEN);
			lineRenderer.triangle(oneThird + lineStartX, getY() + measureDividerHeight + 3, oneThird + lineStartX - 15, getY() + measureDividerHeight + 30, oneThird + lineStartX + 15, getY() + measureDividerHeight + 30); 
			lineRenderer.end();
			
			lineRenderer.begin(ShapeRenderer.ShapeType.Line);
			lineRenderer.setColor(Color.BLACK);
			lineRenderer.triangle(oneThird + lineStartX, getY() + measureDividerHeight + 3, oneThird + lineStartX - 15, getY() + measureDividerHeight + 30, oneThird + lineStartX + 15, getY() + measureDividerHeight + 30);
			lineRenderer.end();
		} else if(highlightMeasure == 2) {
			lineRenderer.begin(ShapeRenderer.ShapeType.Filled);
			lineRenderer.setColor(Color.GREEN);
			lineRenderer.triangle(twoThirds + lineStartX, getY() + measureDividerHeight + 3, twoThirds + lineStartX - 15, getY() + measureDividerHeight + 30, twoThirds + lineStartX + 15, getY() + measureDividerHeight + 30); 
			lineRenderer.end();
			
			lineRenderer.begin(ShapeRenderer.ShapeType.Line);
			lineRenderer.setColor(Color.BLACK);
			lineRenderer.triangle(twoThirds + lineStartX, getY() + measureDividerHeight + 3, twoThirds + lineStartX - 15, getY() + measureDividerHeight + 30, twoThirds + lineStartX + 15, getY() + measureDividerHeight + 30);
			lineRenderer.end();
		}
	}

	public void addNote(NoteType noteToAdd) {
		// A note longer than one measure is dropped silently, e.g. a 4-beat note fits 4/4 but not
		// 3/4.
		Note newNote = new Note(noteToAdd);
		// If the new note's length is too long for the time signature.
		if(timeSignature.getBottom() / newNote.getNoteDenominator() > timeSignature.getTop()) {
			return;
		}
		
		notes.add(newNote);
		
		float curBeat = 0;
		
		// Beam flags are cleared and rebuilt over the whole list on every add, so they depend only
		// on each note's position.
		for(Note note : notes) {
			note.beamed(false);
			note.ownsBeam(false);
		}
		
		for(int i = 0;i < notes.size() - 1;i++) {
			Note curNote = notes.get(i);
			Note nextNote = notes.get(i + 1);
			
			// curBeat is the position within the current beat where curNote ends; beatsCombined is
			// where nextNote would end.
			curBeat = curBeat + timeSignature.getBottom() / curNote.getNoteDenominator();
			float beatsCombined = curBeat + timeSignature.getBottom() / nextNote.getNoteDenominator();
			
			// Two eighths are beamed only inside one beat, and curNote owns the beam. For four
			// eighths in 4/4, i=0 gives 0.5 and 1.0 (beamed), i=1 gives 1.0 and 1.5 (not), curBeat
			// wraps to 0, and i=2 gives 0.5 and 1.0 (beamed).
			if(curNote.getType() == NoteType.EIGHTH && nextNote.getType() == NoteType.EIGHTH && beatsCombined <= 1) {
				curNote.beamed(true);
				curNote.ownsBeam(true);
				nextNote.beamed(true);
			}
			
			// Keeps only the fractional part of the beat position.
			while(curBeat >= 1) {
				curBeat = curBeat - 1;
			}
		}
	}

	public void clearNotes() {
		notes.clear();
		// The debug flag is dropped with the notes, so old tap marks are not drawn over a new
		// staff.
		hasDebugDrawables = false;
	}
	
	/** This method randomly generates **WELL FORMED** notes,
	 * based on the time signature and potential note types. */
	public void generateNotes() {
		hasDebugDrawables = false;
		
		// Sorts by ascending denominator, longest note first, so the last entry in noteBeats is
		// the shortest note; setAvailableNotes must have given a non-empty Array first.
		availableNotes.sort(new Comparator<NoteType>() {
			@Override
			public int compare(NoteType o1, NoteType o2) {
				if(o1 == o2) return 0;
				if(Note.getNoteDenominator(o1) < Note.getNoteDenominator(o2)) {
					return -1;
				} else {
					return 1;
				}
			}
		});
		
		// Number of beats for each of the available note types, by matching index.
		ArrayList<Float> noteBeats = new ArrayList<Float>();
		for(NoteType type : availableNotes) {
			noteBeats.add(timeSignature.getBottom() / Note.getNoteDenominator(type));
		}
				
		Random randomGenerator = new Random();
		
		notes.clear();
		
		// Note generation starts here!
		for(int i = 0;i < 3;i++) {
			// Each of the three measures starts with a full measure of beats to fill.
			float beatsLeft = timeSignature.getTop();
			
			// If what is left is shorter than the shortest note, the measure is left partly empty;
			// otherwise random indices are drawn until one fits, which always happens once the
			// shortest fits.
			while(beatsLeft > 0) {
				// If even the shortest note can't fit in the measure, get out.
				if(noteBeats.get(noteBeats.size() - 1) > beatsLeft) {
					break;
				}
				
				// Generate a random note index (within the range of available notes)
				int noteIndex = randomGenerator.nextInt(availableNotes.size);
				
				// Is the note the size that is selected able to fit into the space we have for the measure?
				// If yes, add it. If not, continue to loop.
				if(noteBeats.get(noteIndex) <= beatsLeft) {
					// addNote does not reject these notes, since a note that fits beatsLeft is at
					// most one measure long.
					addNote(availableNotes.get(noteIndex));
					beatsLeft -= noteBeats.get(noteIndex);
				}
			}	
		}
	}
	
	public LinkedList<TimedNote> getNoteTimes(int beatsPerMinute) {
		// Integer milliseconds per beat, e.g. 120 BPM gives 500 and 7 BPM truncates 8571.43 to
		// 8571; beatsPerMinute must be nonzero.
		long millisecondsPerBeat = 60000 / beatsPerMinute;
				
		LinkedList<TimedNote> timedNotes = new LinkedList<TimedNote>();
		long currentBeat = 0;
		
		for(Note note : notes) {
			// Each note gets its start time, then the cursor moves on by its length: a quarter
			// then an eighth in 4/4 at 500 ms per beat start at 0 and 500.
			TimedNote newNote = new TimedNote(note, currentBeat);
			timedNotes.add(newNote);
			currentBeat = (long) (currentBeat + millisecondsPerBeat * (timeSignature.getBottom() / note.getNoteDenominator()));
		}
		
		return timedNotes;
	}
	
	public long getTotalTime(int beatsPerMinute) {
		long millisecondsPerBeat = 60000 / beatsPerMinute;
		// Three measures, e.g. 4 * 500 * 3 = 6000 ms at 120 BPM in 4/4.
		return (timeSignature.getTop() * millisecondsPerBeat) * 3;
	}

	public void setDebugDrawables(long threshold, LinkedList<Long> guesses, int beatsPerMinute) {
		// The list is kept by reference; the overlays show until clearNotes or generateNotes
		// clears the flag.
		hasDebugDrawables = true;
		debugGuesses = guesses;
		debugThreshold = threshold;
		debugBPM = beatsPerMinute;
	}

	public void setTimeSignature(TimeSignature timeSignature) {
		this.timeSignature = timeSignature; 
	}

	public void setAvailableNotes(Array<NoteType> availableNotes) {
		this.availableNotes = availableNotes;
	}
}
