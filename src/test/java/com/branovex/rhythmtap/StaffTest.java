/*
 * Unit tests of staff note generation and timing, with a mocked ShapeRenderer so nothing is drawn.
 * staff builds a staff in a time signature from fixed notes, and flags turns each note's beaming
 * into a string. The tests check that random notes fill three whole measures without crossing
 * barlines, that notes longer than a measure are dropped, how eighths are beamed, and how note
 * times follow the tempo.
 */
package com.branovex.rhythmtap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class StaffTest {
	private final ShapeRenderer renderer = mock(ShapeRenderer.class);

	private Staff staff(TimeSignature.Type type, NoteType... notes) {
		Staff staff = new Staff(new TimeSignature(type), renderer);
		for (NoteType note : notes) {
			staff.addNote(note);
		}
		return staff;
	}

	private static List<Object> flags(Staff staff) {
		List<Object> flags = new ArrayList<Object>();
		for (TimedNote n : staff.getNoteTimes(60)) {
			flags.add(n.getNote().beamed() ? (n.getNote().ownsBeam() ? "owns" : "beamed") : "-");
		}
		return flags;
	}

	@Test
	public void generatedNotesFillEachOfTheThreeMeasuresOfEverySignature() {
		for (TimeSignature.Type type : TimeSignature.Type.values()) {
			TimeSignature ts = new TimeSignature(type);
			for (int round = 0; round < 20; round++) {
				Staff staff = staff(type);
				staff.setAvailableNotes(new Array<NoteType>(new NoteType[] { NoteType.WHOLE, NoteType.EIGHTH,
						NoteType.DOTTED_HALF, NoteType.HALF, NoteType.DOTTED_QUARTER, NoteType.QUARTER }));
				staff.generateNotes();
				float beats = 0;
				for (TimedNote n : staff.getNoteTimes(60)) {
					// A note lasts the signature's bottom number divided by the note's
					// denominator, counted in beats.
					float end = beats + ts.getBottom() / n.getNote().getNoteDenominator();
					// The measure index at the note's start and at its end, each nudged by 1e-4
					// against float error, must be equal, so no note spans a barline.
					assertEquals(type + " note crosses a barline", (int) (beats / ts.getTop() + 1e-4),
							(int) ((end - 1e-4) / ts.getTop()));
					beats = end;
				}
				// Three measures of top beats each, for example 18 in 6/8.
				assertEquals(type.toString(), 3 * ts.getTop(), beats, 1e-4);
			}
		}
	}

	@Test
	public void aNoteLongerThanAMeasureIsRejected() {
		// In 2/4 a whole and a dotted half are both longer than the measure and are refused,
		// leaving no notes; a half fits 2/4 exactly, as a dotted half fits 6/8.
		assertEquals(0, staff(TimeSignature.Type.TWO_FOUR, NoteType.WHOLE, NoteType.DOTTED_HALF).getNoteTimes(60).size());
		assertEquals(1, staff(TimeSignature.Type.TWO_FOUR, NoteType.HALF).getNoteTimes(60).size());
		assertEquals(1, staff(TimeSignature.Type.SIX_EIGHT, NoteType.DOTTED_HALF).getNoteTimes(60).size());
	}

	@Test
	public void eighthsAreBeamedInPairsWithinABeat() {
		// Four eighths in 4/4 form two beamed pairs, with the first note of each pair owning the
		// beam.
		assertEquals(List.of("owns", "beamed", "owns", "beamed"), flags(staff(TimeSignature.Type.FOUR_FOUR,
				NoteType.EIGHTH, NoteType.EIGHTH, NoteType.EIGHTH, NoteType.EIGHTH)));
		// After a quarter the pair falls within beat two and is beamed.
		assertEquals(List.of("-", "owns", "beamed"), flags(staff(TimeSignature.Type.FOUR_FOUR,
				NoteType.QUARTER, NoteType.EIGHTH, NoteType.EIGHTH)));
		// None is beamed: the first eighth has no partner in its beat, and the pair after the
		// quarter starts half a beat late and crosses a beat.
		assertEquals(List.of("-", "-", "-", "-"), flags(staff(TimeSignature.Type.FOUR_FOUR,
				NoteType.EIGHTH, NoteType.QUARTER, NoteType.EIGHTH, NoteType.EIGHTH)));
	}

	@Test
	public void notesAreTimedByTempoAndEachStaffFollowsThePrevious() {
		List<Long> times = new ArrayList<Long>();
		for (TimedNote n : staff(TimeSignature.Type.SIX_EIGHT, NoteType.QUARTER, NoteType.EIGHTH, NoteType.QUARTER).getNoteTimes(90)) {
			times.add(n.getTime());
		}
		// In 6/8 the eighth takes the beat, about 666 ms at 90 bpm: the quarter lasts two beats,
		// so the eighth starts at 1332 and the final quarter at 1998.
		assertEquals(List.of(0L, 1332L, 1998L), times);

		// These settings yield 18 quarter notes, each 500 ms (60000 / 120) after the one before,
		// so times keep rising across staves instead of starting again from zero.
		Staves staves = new Staves(6, renderer);
		staves.setTimeSignature(new TimeSignature(TimeSignature.Type.THREE_FOUR));
		staves.setAvailableNotes(new Array<NoteType>(new NoteType[] { NoteType.QUARTER }));
		staves.generateNotes();
		times.clear();
		for (TimedNote n : staves.getTimedNotes(120)) {
			times.add(n.getTime());
		}
		assertEquals(18, times.size());
		for (int i = 0; i < 18; i++) {
			assertEquals(i * 500L, (long) times.get(i));
		}
	}
}
