/*
 * Unit tests of Profile and ProfileManager rules, run without a game: the order of validation
 * checks, the allowed measure counts, trimming of recent scores while the high score is kept, and
 * creating, selecting and deleting profiles.
 */
package com.branovex.rhythmtap.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.Array;
import com.branovex.rhythmtap.GameDriver;
import com.branovex.rhythmtap.NoteType;
import com.branovex.rhythmtap.TimeSignature;

import org.junit.Test;

public class ProfileTest {

	private static Score score(int points) throws InterruptedException {
		// Each score is made 2 ms after the previous one so their dates differ.
		Thread.sleep(2);
		return new Score(points, 1, 3, new Array<TimeSignature.Type>(), new Array<Integer>(), new Array<NoteType>());
	}

	@Test
	public void validationReportsTheFirstProblemAndEverySignatureNoNoteFits() {
		Profile p = new Profile("P");
		assertEquals(Profile.ValidationCode.OK, p.validate().validationCode);

		// With no notes left but 4/4 still on, the code is NO_NOTES; removing 4/4 as well gives
		// NO_TIME_SIGNATURES, so time signatures are checked before notes.
		p.setHasQuarterNote(false);
		p.setHasHalfNote(false);
		assertEquals(Profile.ValidationCode.NO_NOTES, p.validate().validationCode);
		p.setHasFourFour(false);
		assertEquals(Profile.ValidationCode.NO_TIME_SIGNATURES, p.validate().validationCode);

		p.setHasWholeNote(true);
		p.setHasTwoFour(true);
		p.setHasThreeFour(true);
		p.setHasFourFour(true);
		Profile.Validation v = p.validate();
		// With whole notes only, 4/4 holds one, but 2/4 and 3/4 are too short, so both of them are
		// listed.
		assertEquals(Profile.ValidationCode.NO_VALID_NOTES, v.validationCode);
		assertEquals("[2/4, 3/4]", v.problemTimeSignatures.toString());
	}

	@Test
	public void measuresAreThreeSixOrNine() {
		Profile p = new Profile("P");
		p.setNumMeasures(6);
		assertEquals(6, (int) p.getNumMeasures());
		// A value outside 3, 6 and 9, such as 5, comes back as 9.
		p.setNumMeasures(5);
		assertEquals(9, (int) p.getNumMeasures());
	}

	@Test
	public void recentScoresKeepTheEightNewestFirstAndTheHighScoreStays() throws Exception {
		Profile p = new Profile("P");
		Score best = score(900);
		p.addScore(best);
		// A second 900 does not replace the first as high score, as the assertSame below shows.
		p.addScore(score(900));
		for (int i = 1; i <= 8; i++) {
			p.addScore(score(i));
		}
		Array<Score> recent = p.getRecentScores();
		// Ten scores were added and eight kept: the two 900s are the oldest and drop out, leaving
		// 8 down to 1, newest first.
		assertEquals(8, recent.size);
		for (int i = 0; i < 8; i++) {
			assertEquals(8 - i, recent.get(i).getPoints());
		}
		assertSame(best, p.getHighScore());
	}

	@Test
	public void profilesAreCreatedSelectedAndDeletedButDefaultStays() {
		GameDriver.set(ProfileManager.class, null, "instance", null);
		ProfileManager pm = ProfileManager.instance();
		pm.createProfile("A");
		assertTrue(pm.selectProfile("A"));
		// Deleting the selected profile moves the selection to Default.
		pm.deleteProfile("A");
		assertFalse(pm.profileExists("A"));
		assertEquals("Default", pm.getSelectedProfileName());

		// Default cannot be deleted; selecting an unknown name returns false and leaves no
		// selected profile.
		pm.deleteProfile("Default");
		assertTrue(pm.profileExists("Default"));
		assertFalse(pm.selectProfile("nobody"));
		assertNull(pm.getSelectedProfile());
	}
}
