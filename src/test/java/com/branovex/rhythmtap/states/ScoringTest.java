/*
 * Checks scoring by calling GameState's private calculateScore through reflection, then reading
 * the colors left on each scored TimedNote.
 */
package com.branovex.rhythmtap.states;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.badlogic.gdx.graphics.Color;
import com.branovex.rhythmtap.Note;
import com.branovex.rhythmtap.NoteType;
import com.branovex.rhythmtap.TimedNote;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.LinkedList;

import org.junit.Test;

public class ScoringTest {

	/**
	 * Kept after each score call so the assertions can read the colors of the notes just scored.
	 */
	private LinkedList<TimedNote> notes;

	private float score(long[] noteTimes, Long... guesses) throws Exception {
		notes = new LinkedList<TimedNote>();
		for (long time : noteTimes) {
			notes.add(new TimedNote(new Note(NoteType.QUARTER), time));
		}
		// The method is private and static, so it is found by parameter types, made accessible and
		// invoked with a null receiver.
		Method m = GameState.class.getDeclaredMethod("calculateScore", LinkedList.class, LinkedList.class, int.class);
		m.setAccessible(true);
		return (Float) m.invoke(null, notes, new LinkedList<Long>(Arrays.asList(guesses)), 120);
	}

	@Test
	public void tapsWithinTheWindowHitAndOthersMiss() throws Exception {
		// Going by these assertions, a tap 180 from its note hits and 181 misses, giving one hit
		// of two.
		assertEquals(0.5f, score(new long[] { 0, 1000 }, 180L, 1181L), 1e-6);
		assertSame(Color.GREEN, notes.get(0).getColor());
		assertSame(Color.RED, notes.get(1).getColor());

		assertEquals(0f, score(new long[] { 0, 500 }), 1e-6);
		assertSame(Color.RED, notes.get(0).getColor());
	}

	@Test
	public void oneTapHitsOneNoteAndAStrayTapTurnsTheNearestHitYellow() throws Exception {
		assertEquals(0.5f, score(new long[] { 0, 100 }, 50L), 1e-6);
		assertSame(Color.GREEN, notes.get(0).getColor());
		assertSame(Color.RED, notes.get(1).getColor());

		// The stray tap at 1300 is nearest the note at 1000, and 0.75 fits a yellow note counting
		// half: (1 + 0.5) / 2.
		assertEquals(0.75f, score(new long[] { 0, 1000 }, 0L, 1000L, 1300L), 1e-6);
		assertSame(Color.GREEN, notes.get(0).getColor());
		assertSame(Color.YELLOW, notes.get(1).getColor());
	}
}
