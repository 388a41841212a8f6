/*
 * Tests the game's start-up and the How to Play screen through GameDriver. The first test saves a
 * selected profile and clears the singleton so it must be reloaded, then checks that onLoad fires
 * once, with the menu already current and the saved selection shown. The second checks the rules
 * text and both ways back to the menu.
 */
package com.branovex.rhythmtap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.branovex.rhythmtap.profile.ProfileManager;
import com.branovex.rhythmtap.states.HowToPlayState;
import com.branovex.rhythmtap.states.MenuState;
import com.branovex.rhythmtap.states.State;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class StartTest {
	private GameDriver driver;

	@Before
	public void setUp() {
		driver = new GameDriver();
	}

	@Test
	public void startOpensTheMenuWithSavedProfilesAndCallsOnLoadOnce() {
		ProfileManager.instance().createProfile("Alice");
		ProfileManager.instance().selectProfile("Alice");
		FilePersistenceRoutines.save(ProfileManager.toJSON());
		// Clearing the singleton makes start read the profile back from the saved file.
		GameDriver.set(ProfileManager.class, null, "instance", null);

		final List<State> statesAtLoad = new ArrayList<State>();
		driver.start(new OnLoadListener() {
			public void onLoad() {
				// Records the state current at the callback, so the test can tell onLoad ran after
				// the menu was set.
				statesAtLoad.add(driver.game.currentState);
			}
		});

		assertEquals(1, statesAtLoad.size());
		assertTrue(statesAtLoad.get(0) instanceof MenuState);
		assertTrue(driver.texts().containsAll(Arrays.asList(
				"Rhythm Tap", "Start Game", "Profiles", "Quit", "More Apps", "How to Play")));
		assertEquals("Alice", driver.all(SelectBox.class).get(0).getSelected());
		assertEquals("Alice", ProfileManager.instance().getSelectedProfileName());
	}

	@Test
	public void howToPlayExplainsAndReturnsOnTapOrBack() {
		driver.start(null);
		driver.click("How to Play");
		assertTrue(driver.state() instanceof HowToPlayState);
		assertTrue(String.join(" ", driver.texts()).contains("180 ms"));

		// Any touch on the screen returns to the menu, not only one on a widget.
		driver.tap(300, 300);
		assertTrue(driver.state() instanceof MenuState);

		driver.click("How to Play");
		driver.key(Keys.BACK);
		assertTrue(driver.state() instanceof MenuState);
	}
}
