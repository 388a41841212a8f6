/*
 * End-to-end tests of the player's main tasks, each on a freshly booted game: choosing profiles,
 * playing timed rounds, losing lives, leaving mid-game, editing and deleting profiles, reading
 * scores, following the More Apps link and quitting. Rounds are played in real time: playRound
 * sleeps until each beat's moment, measured from the Start tap, and taps, then waits for the round
 * to end. The coordinates passed to tap, choose and at are stage positions of particular widgets,
 * so changing a state's layout breaks these tests.
 */
package com.branovex.rhythmtap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.branovex.rhythmtap.profile.Profile;
import com.branovex.rhythmtap.profile.ProfileManager;
import com.branovex.rhythmtap.profile.Score;
import com.branovex.rhythmtap.states.GameState;
import com.branovex.rhythmtap.states.MenuState;
import com.branovex.rhythmtap.states.ProfilesState;
import com.branovex.rhythmtap.states.ScoresState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class JobsTest {
	private GameDriver driver;

	@Before
	public void setUp() {
		driver = new GameDriver();
	}

	/**
	 * Looked up fresh on each call because selecting or deleting profiles changes which object is
	 * selected.
	 */
	private Profile profile() {
		return ProfileManager.instance().getSelectedProfile();
	}

	/** 2/2, half notes only, 3 measures at 120 bpm: one note on each of six beats. */
	private void startShortGame() {
		// The profile is edited between start and the Start Game click, so the round built on that
		// click uses 2/2 half notes over three measures.
		driver.start(null);
		profile().setHasFourFour(false);
		profile().setHasTwoTwo(true);
		profile().setHasQuarterNote(false);
		profile().setNumMeasures(3);
		driver.click("Start Game");
	}

	/**
	 * Starts a round and taps the given beats on time (negative ones in the lead-in): the ding falls
	 * four 500 ms ticks after Start (two lead-in clicks, then the count 2, 1) and taps are
	 * compensated by 100 ms. Then waits for
	 * the end-of-round animations to bring Next, or Scores, back.
	 */
	private String playRound(int... beats) throws InterruptedException {
		driver.click("Start");
		// The release moment of the Start tap, the zero every beat offset is measured from.
		long start = driver.tappedAt;
		for (int beat : beats) {
			// Waits until 2100 ms plus 500 ms per beat after Start: beat 0 lands at 2100, the 2000
			// ms ding plus the 100 ms compensation, and beat -3 lands at 600, inside the lead-in.
			// The max with zero skips the wait when the previous tap's twenty frames already ran
			// past this moment.
			Thread.sleep(Math.max(0, (start - System.nanoTime()) / 1000000 + 2100 + beat * 500));
			driver.tap(711, 175);
		}
		// Thirty seconds is a wall-clock bound; Next appears while lives remain and Scores once
		// the game is over.
		return driver.waitFor(30, "Next", "Scores");
	}

	@Test
	public void menuSelectsAProfileThatIsKeptOnLeaving() {
		// Created before start so the menu's select box already lists it.
		ProfileManager.instance().createProfile("Bob");
		driver.start(null);
		// (800, 440) is the menu's profile select box.
		driver.choose(800, 440, "Bob");
		assertEquals("Bob", ProfileManager.instance().getSelectedProfileName());

		driver.click("Profiles");
		assertEquals("Bob", ((SelectBox<String>) driver.at(400, 690)).getSelected());
		// By the time Profiles is open, the new selection has reached the save file.
		assertTrue(FilePersistenceRoutines.load().contains("selectedProfile:Bob"));
	}

	@Test
	public void aRoundCountsInRecordsTapsScoresAndDealsTheNext() throws Exception {
		startShortGame();
		assertTrue(driver.shows("Round: 1"));
		// The -3 tap falls in the lead-in and must not count; hits on all six beats 0 to 5 give
		// 100% and the full 1000 points.
		assertEquals("Next", playRound(-3, 0, 1, 2, 3, 4, 5));
		assertTrue(driver.shows("Score: 100.0%"));
		assertTrue(driver.shows("1000"));

		driver.click("Next");
		assertTrue(driver.shows("Round: 2"));
		assertTrue(driver.shows("Start"));
		// Three of six notes hit gives 50%, worth 500 points, so the running total reaches 1500.
		assertEquals("Next", playRound(0, 2, 4));
		assertTrue(driver.shows("Score: 50.0%"));
		assertTrue(driver.shows("1500"));
	}

	@Test
	public void theThirdLostLifeSavesTheScoreAndOpensScores() throws Exception {
		startShortGame();
		// Four of six hits is 66.7%, above the 60% line, so no life is lost; the next three rounds
		// get no taps, and each one costs a life.
		assertEquals("Next", playRound(0, 1, 2, 3));
		driver.click("Next");
		driver.click("Start");
		// 1200 ms after Start the lead-in has moved on, yet with no frame rendered the label must
		// still read Ready?; one frame later it must have changed, so the count only reaches the
		// screen during render.
		Thread.sleep(1200);
		assertTrue("the beat thread changed the count between frames", driver.shows("Ready?"));
		driver.frames(1);
		assertFalse(driver.shows("Ready?"));
		assertEquals("Next", driver.waitFor(30, "Next", "Scores"));
		driver.click("Next");
		assertEquals("Next", playRound());
		driver.click("Next");
		assertEquals("Scores", playRound());
		// Only round 1 scored, 667 of 1000 for four of six hits, and the high score records round
		// 4, where the third life was lost.
		assertEquals(667, profile().getHighScore().getPoints());
		assertEquals(4, profile().getHighScore().getRound());

		driver.click("Scores");
		assertTrue(driver.state() instanceof ScoresState);
	}

	@Test
	public void leavingAfterAStartAsksAndYesSavesTheScore() throws Exception {
		startShortGame();
		// BACK before Start leaves straight away.
		driver.key(Keys.BACK);
		assertTrue(driver.state() instanceof MenuState);

		driver.click("Start Game");
		// One hit of six scores 167 points, which the Yes below saves as the newest recent score.
		playRound(0);
		driver.click("Menu");
		assertTrue(driver.shows("Leave game and go to menu?"));
		// No closes the question and the game carries on.
		driver.click("No");
		assertTrue(driver.state() instanceof GameState);
		assertFalse(driver.shows("Leave game and go to menu?"));

		// BACK asks the same question as the Menu button.
		driver.key(Keys.BACK);
		driver.click("Yes");
		assertTrue(driver.state() instanceof MenuState);
		assertEquals(167, profile().getRecentScores().first().getPoints());

		driver.click("Start Game");
		playRound();
		driver.click("Next");
		playRound();
		driver.click("Next");
		assertEquals("Scores", playRound());
		driver.click("Menu");
		driver.click("Yes");
		// Two recent scores: the 167 saved by Yes and the one saved at game over, so leaving after
		// the game has ended adds no third.
		assertEquals(2, profile().getRecentScores().size);
	}

	@Test
	public void profilesAreCreatedCheckedSwitchedAndDeleted() {
		driver.start(null);
		driver.click("Profiles");
		driver.click("Create Profile");
		// An empty name is refused with a dialog, and so is a name that is already taken.
		driver.click("Create");
		assertTrue(driver.shows("Profile Name Empty"));
		driver.click("Ok");
		driver.type("Default");
		driver.click("Create");
		assertTrue(driver.shows("Profile Exists"));
		driver.click("Ok");
		// Seven backspaces clear "Default" from the field before the new name is typed.
		driver.type("\b\b\b\b\b\b\bCarol");
		driver.click("Create");
		assertEquals("Carol", ProfileManager.instance().getSelectedProfileName());

		// Together these three check-box taps turn 2/2 on, 4/4 off and eighth notes on, as the
		// assertions below confirm.
		driver.tap(565, 515);
		driver.tap(815, 515);
		driver.tap(105, 515);
		// The select boxes at these points set the 2/2 tempo to 60, the eighth-note tempo to 80
		// and the measure count to 6; the 4/4 tempo stays at 120.
		driver.choose(200, 250, 60);
		driver.choose(800, 250, 80);
		driver.choose(1050, 530, 6);
		Profile carol = profile();
		assertEquals(Arrays.asList(true, false, true), Arrays.asList(carol.hasTwoTwo(), carol.hasFourFour(), carol.hasEigthNote()));
		assertEquals(Arrays.asList(60, 120, 80, 6), Arrays.asList(carol.getTwoTempo(), carol.getFourTempo(), carol.getEightTempo(), carol.getNumMeasures()));

		driver.choose(400, 690, "Default");
		// Switching back to Default refreshes the widgets, so the 4/4 box is checked again; at()
		// hits the box's inner part, hence getParent.
		assertTrue(((CheckBox) driver.at(815, 515).getParent()).isChecked());
		// Default cannot be deleted, so no confirmation is offered for it.
		driver.click("Delete");
		assertFalse(driver.shows("Delete Profile?"));

		driver.choose(400, 690, "Carol");
		driver.click("Delete");
		driver.click("Yes");
		assertFalse(ProfileManager.instance().profileExists("Carol"));
		// Deleting the selected profile moves the selection back to Default.
		assertEquals("Default", ProfileManager.instance().getSelectedProfileName());
	}

	@Test
	public void leavingProfilesFirstValidatesTheProfile() {
		driver.start(null);
		driver.click("Profiles");
		// Unchecking the only time signature makes the profile invalid; both Menu and BACK are
		// then refused with an error dialog, and checking it again lets Scores through.
		driver.tap(815, 515);
		driver.click("Menu");
		assertTrue(driver.shows("Profile Error"));
		assertTrue(driver.shows("No time signatures selected"));
		driver.click("Ok");
		driver.key(Keys.BACK);
		assertTrue(driver.state() instanceof ProfilesState);
		driver.click("Ok");

		driver.tap(815, 515);
		driver.click("Scores");
		assertTrue(driver.state() instanceof ScoresState);
	}

	@Test
	public void scoresShowTheHighScoreAndTheEightNewest() throws Exception {
		// Nine scores go into Default with the 900 first; the 2 ms sleep gives each a later date
		// than the one before.
		for (int points : new int[] { 900, 100, 200, 300, 400, 500, 600, 700, 800 }) {
			profile().addScore(new Score(points, 2, 3, profile().getAvailableTimeSignatureTypes(), profile().getTempos(), profile().getAvailableNotes()));
			Thread.sleep(2);
		}
		ProfileManager.instance().createProfile("Empty");
		driver.start(null);
		driver.click("Profiles");
		driver.click("Scores");
		List<String> scoreColumn = new ArrayList<String>();
		for (Label label : driver.all(Label.class)) {
			// Keeps labels at x=100 drawn in the Round header's font, which picks out the score
			// column of both tables.
			if (label.getX() == 100 && label.getStyle().font == ((Label) driver.find("Round")).getStyle().font) {
				scoreColumn.add(label.getText().toString());
			}
		}
		// Two column headers, the 900 high score, then recent scores newest first; the 900 is
		// missing from the recent list because eight newer scores pushed it out.
		assertEquals(Arrays.asList("Score", "Score", "900", "800", "700", "600", "500", "400", "300", "200"), scoreColumn.subList(0, 10));
		// The score's tempos joined by colons, its 3 measures, round 2 and today's date in
		// month-day-year form.
		assertTrue(driver.texts().containsAll(Arrays.asList("120:120:120", "3", "2",
				new SimpleDateFormat("MM-dd-yyyy").format(new Date()))));
		driver.click("Menu");
		assertTrue(driver.state() instanceof MenuState);

		driver.choose(800, 440, "Empty");
		driver.click("Profiles");
		driver.click("Scores");
		// A profile with no scores shows N/A.
		assertTrue(driver.texts().contains("N/A"));
		driver.key(Keys.BACK);
		assertTrue(driver.state() instanceof MenuState);
	}

	@Test
	public void moreAppsContinuesToTheStudioPageOrCancels() {
		driver.start(null);
		// Net is mocked after start so the call to open the page can be checked without a browser.
		Gdx.net = mock(Net.class);
		driver.click("More Apps");
		assertTrue(driver.shows("You are about to be sent to studio.example. Continue?"));
		driver.click("Cancel");
		verify(Gdx.net, never()).openURI(anyString());

		driver.click("More Apps");
		driver.click("Continue");
		verify(Gdx.net).openURI("http://www.studio.example");
	}

	@Test
	public void quitAndBackOnTheMenuSaveAndExit() {
		ProfileManager.instance().createProfile("Eve");
		driver.start(null);
		// Spying on Gdx.app records the exit() call while still calling through.
		Application app = Gdx.app = spy(Gdx.app);
		driver.click("Quit");
		verify(app).exit();
		// Quit leaves no current state and has saved the profile created before start.
		assertNull(driver.state());
		assertTrue(FilePersistenceRoutines.load().contains("Eve"));

		// A second driver starts over; Fay is created after start, so finding her in the file
		// shows that BACK on the menu saves before exiting.
		driver = new GameDriver().start(null);
		ProfileManager.instance().createProfile("Fay");
		app = Gdx.app = spy(Gdx.app);
		driver.key(Keys.BACK);
		verify(app).exit();
		assertTrue(FilePersistenceRoutines.load().contains("Fay"));
	}
}
