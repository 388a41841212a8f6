/*
 * Round-trips the profile store through the save file. It builds a profile with changed settings
 * and one score, saves it and clears the singleton. It then loads the file back and checks that
 * the selection, the Default profile, each setting and the score's fields and date survive. No
 * game is running, so the test installs real headless files itself.
 */
package com.branovex.rhythmtap.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.utils.Array;
import com.branovex.rhythmtap.FilePersistenceRoutines;
import com.branovex.rhythmtap.GameDriver;
import com.branovex.rhythmtap.NoteType;
import com.branovex.rhythmtap.TimeSignature;

import java.util.Date;

import org.junit.Test;

public class PersistenceTest {

	@Test
	public void profilesSettingsScoresAndDatesSurviveARestart() throws Exception {
		// Save and load go through Gdx.files, so real local files are needed here.
		Gdx.files = new HeadlessFiles();
		GameDriver.set(ProfileManager.class, null, "instance", null);
		ProfileManager.instance().createProfile("Bob");
		ProfileManager.instance().selectProfile("Bob");
		Profile bob = ProfileManager.instance().getSelectedProfile();
		bob.setHasSixEight(true);
		bob.setHasEigthNote(true);
		bob.setEightTempo(80);
		bob.setNumMeasures(3);
		bob.addScore(new Score(700, 4, 3, bob.getAvailableTimeSignatureTypes(), bob.getTempos(), bob.getAvailableNotes()));
		Date played = bob.getHighScore().getDate();
		FilePersistenceRoutines.save(ProfileManager.toJSON());
		// The pause means any date created anew on load would differ from the saved one and fail
		// the checks below.
		Thread.sleep(20);

		GameDriver.set(ProfileManager.class, null, "instance", null);
		ProfileManager.fromJSON(FilePersistenceRoutines.load());

		ProfileManager loaded = ProfileManager.instance();
		assertEquals("Bob", loaded.getSelectedProfileName());
		assertTrue(loaded.profileExists("Default"));
		Profile p = loaded.getSelectedProfile();
		assertEquals("Bob", p.getName());
		// 4/4 stays on from the defaults beside the 6/8 turned on, and eighths join the default
		// quarter and half notes.
		assertEquals(new Array<TimeSignature.Type>(new TimeSignature.Type[] {
				TimeSignature.Type.FOUR_FOUR, TimeSignature.Type.SIX_EIGHT }), p.getAvailableTimeSignatureTypes());
		assertEquals(new Array<NoteType>(new NoteType[] { NoteType.EIGHTH, NoteType.QUARTER, NoteType.HALF }),
				p.getAvailableNotes());
		assertEquals(80, p.getTempo(TimeSignature.Type.SIX_EIGHT));
		assertEquals(3, (int) p.getNumMeasures());
		Score s = p.getRecentScores().first();
		assertEquals(700, s.getPoints());
		assertEquals(4, s.getRound());
		assertEquals(3, s.getMeasures());
		assertEquals(bob.getTempos(), s.getTempos());
		assertEquals(played, s.getDate());
		// Both the high score and the newest recent score keep the original play date.
		assertEquals(played, p.getHighScore().getDate());
	}
}
