/*
 * Builds and runs the main menu screen: a scene2d stage laid out on a fixed 1422×800 virtual area
 * holds a gradient background, a title, start, profiles and quit buttons, a profile picker, and a
 * corner with more-apps and how-to-play buttons. The button listeners hand navigation to the
 * StateChanger, while the picker writes the chosen name into the ProfileManager singleton.
 * setActive sends input first to this class, for the back key, and then to the stage. render
 * advances and draws the stage each frame, and deactivate saves profile data and disposes the
 * stage.
 */
package com.branovex.rhythmtap.states;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.branovex.rhythmtap.FilePersistenceRoutines;
import com.branovex.rhythmtap.GradientRectangle;
import com.branovex.rhythmtap.profile.ProfileManager;

/**
 * Acts as its own InputProcessor only to catch the back key; the other input callbacks return
 * false, so those events fall through to the stage.
 */
public class MenuState implements State, InputProcessor {
	/**
	 * This class handles the menu state
	 */

	int scrw = 1422;
	/**
	 * scrw and scrh are the virtual width and height that the StretchViewport maps onto the real
	 * screen, so every position below is in these units whatever the device resolution.
	 */
	int scrh = 800;
	private Stage stage;
	private StateChanger stateChanger;
	private Dialog googlePlayConfirmBox;
	private TextButton startButton;
	private TextButton quitButton;
	private TextButton profileButton;
	private SelectBox<String> selectBox;
	private Label titleLabel;
	private Label versionLabel;
	private Label copyrightLabel;
	private Label profileLabel;
	private Color gradientColor;

	private ClickListener startGameListener = new ClickListener() {

		@Override
		public void clicked(InputEvent event, float x, float y) {
			stateChanger.ChangeToState(StateType.GAME);
		}

	};

	private ClickListener quitGameListener = new ClickListener() {

		@Override
		public void clicked(InputEvent event, float x, float y) {
			stateChanger.ChangeToState(StateType.QUIT);
		}

	};

	private ClickListener profileButtonListener = new ClickListener() {

		@Override
		public void clicked(InputEvent event, float x, float y) {
			stateChanger.ChangeToState(StateType.PROFILES);
		}

	};
	/**
	 * Passes the chosen item's text to ProfileManager as the active profile name; the instanceof
	 * check limits this to events coming from a select box.
	 */
	private ChangeListener selectBoxChangeListener = new ChangeListener() {

		@Override
		public void changed(ChangeEvent event, Actor actor) {
			if (actor instanceof SelectBox) {
				ProfileManager.instance().selectProfile(
						((SelectBox<?>) actor).getSelected().toString());
			}
		}

	};

	// Constructor
	public MenuState(StateChanger stateChanger, Skin skin) {
		this.stateChanger = stateChanger;
		startButton = new TextButton("Start Game", skin, "blue");
		profileButton = new TextButton("Profiles", skin, "blue");
		quitButton = new TextButton("Quit", skin, "blue");
		startButton.addListener(startGameListener);
		quitButton.addListener(quitGameListener);
		profileButton.addListener(profileButtonListener);
		stage = new Stage();
		selectBox = new SelectBox<String>(skin);

		// Stretch a fixed virtual resolution over the screen
		stage.setViewport(new StretchViewport(scrw, scrh));

		// Label
		titleLabel = new Label("Rhythm Tap", skin, "title");
		titleLabel.setAlignment(Align.center);
		Color versionColor = new Color(0.36f, 0.43f, 0.80f, 1.0f);
		versionLabel = new Label("Version 1.0", skin, "small");
		versionLabel.setColor(versionColor);
		versionLabel.setPosition(5, 5);
		char sym = 169;
		copyrightLabel = new Label(sym + " 2014 studio.example", skin, "small");
		copyrightLabel.setColor(versionColor);
		BitmapFont.TextBounds bounds = copyrightLabel.getTextBounds();
		// With a viewport world width of 1422, stage.getWidth() is 1422 here, so the label's right
		// edge sits 5 units from the right side, matching the 5-unit margin of the version label
		// on the left.
		copyrightLabel.setPosition(stage.getWidth() - bounds.width - 5, 5);

		profileLabel = new Label("Profile:", skin, "default");
		profileLabel.setAlignment(Align.left);

		// gradient the background
		gradientColor = new Color(0.7f, 0.7f, 0.7f, 1.0f);
		GradientRectangle grad = new GradientRectangle(gradientColor,
				Color.WHITE);
		// Added first because the stage draws actors in the order they were added, which keeps the
		// gradient behind every widget.
		stage.addActor(grad);

		stage.addActor(selectBox);
		stage.addActor(startButton);
		stage.addActor(profileButton);
		stage.addActor(quitButton);
		stage.addActor(titleLabel);
		stage.addActor(profileLabel);
		stage.addActor(versionLabel);
		stage.addActor(copyrightLabel);

		initMoreAppsAndHowToPlay(skin);

		// Fill the profile selection with the known profiles
		ProfileManager pm = ProfileManager.instance();
		selectBox.setItems(pm.getProfileNames());
		selectBox.setSelected(pm.getSelectedProfileName());
		// The listener is attached only after the initial setSelected, so filling the box during
		// construction does not call selectProfile.
		selectBox.addListener(selectBoxChangeListener);

		// set position, width, and height
		grad.setPosition(0, 0);
		grad.setWidth(stage.getWidth());
		grad.setHeight(stage.getHeight());
		// Horizontal layout works from the stage centre, 711. The 400-wide buttons start at 711 -
		// 200 = 511 and end at 911, so they are centred, and the 1000-wide title placed at 711 -
		// 500 = 211 is centred as well.
		quitButton.setPosition(
				Math.round((stage.getWidth() / 2)) - 200,
				80);
		profileButton.setPosition(
				Math.round((stage.getWidth() / 2)) - 200,
				190);
		startButton.setPosition(
				Math.round((stage.getWidth() / 2)) - 200,
				300);
		titleLabel.setPosition(
				Math.round((stage.getWidth() / 2)) - 500,
				550);
		selectBox.setPosition(
				Math.round((stage.getWidth() / 2)) - 100, 410);
		selectBox.setSize(400, 75);
		quitButton.setSize(400, 100);
		profileButton.setSize(400, 100);
		startButton.setSize(400, 100);
		titleLabel.setWidth(1000);
		titleLabel.setHeight(180);
		profileLabel.setSize(220, 75);
		// The label starts 275 units left of centre, at 436, and uses the select box's y of 410
		// and height of 75, so the two sit on one row.
		profileLabel.setPosition(Math.round((stage.getWidth() / 2))
				- (220 + 55), 410);
		titleLabel.setColor(Color.WHITE);
		profileLabel.setColor(new Color(0.16f, 0.67f, 0.25f, 1.0f));
	}

	// / <summary>
	// / Initialize the More Apps and How to Play buttons
	// / </summary>
	private void initMoreAppsAndHowToPlay(Skin buttonSkin) {
		// result receives the value bound to the pressed button or key below. Only true opens a
		// link: a store search URI on Android and a web URI on other platforms.
		googlePlayConfirmBox = new Dialog("More Apps", buttonSkin) {
			@Override
			protected void result(Object object) {
				if ((Boolean) object == true) {
					if (Gdx.app.getType() == Application.ApplicationType.Android) {
						Gdx.net.openURI("market://search?q=pub:ExampleStudio");
					} else {
						Gdx.net.openURI("http://www.studio.example");
					}
				}
			}
		};
		String messageStr = "You are about to be sent to studio.example. Continue?";
		// The prompt text uses the same platform test as result, so the message names the place
		// that Continue will lead to.
		if (Gdx.app.getType() == Application.ApplicationType.Android) {
			messageStr = "You are about to be directed to the Google play app. Continue?";
		}

		Label messageBoxText = new Label(messageStr, buttonSkin);
		messageBoxText.setWrap(true);
		googlePlayConfirmBox.getContentTable().add(messageBoxText)
				.prefWidth(800);
		googlePlayConfirmBox.pad(100f);
		googlePlayConfirmBox.getContentTable().row();
		googlePlayConfirmBox.button("Continue", true);
		googlePlayConfirmBox.button("Cancel", false);
		// Enter and Escape map to the same true and false values as the two buttons, so the
		// keyboard gives the same outcome as a click.
		googlePlayConfirmBox.key(Keys.ENTER, true);
		googlePlayConfirmBox.key(Keys.ESCAPE, false);

		TextButton moreAppsButton = new TextButton("More Apps", buttonSkin,
				"small_white");
		moreAppsButton.setSize(250.0f, 45.0f);
		// Both small buttons are 250 wide and placed 255 from the right edge, leaving a 5-unit
		// margin. They stack at y 100 and 50, above the footer labels at y 5.
		moreAppsButton.setPosition(stage.getWidth() - 255.0f, 100.0f);
		moreAppsButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent e, float x, float y) {
				// Shows the dialog on this same stage, on top of the menu widgets.
				googlePlayConfirmBox.show(stage);
			}
		});
		stage.addActor(moreAppsButton);

		TextButton howToPlayButton = new TextButton("How to Play", buttonSkin,
				"small_white");
		howToPlayButton.setSize(250.0f, 45.0f);
		howToPlayButton.setPosition(stage.getWidth() - 255.0f, 50.0f);
		howToPlayButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent e, float x, float y) {
				stateChanger.ChangeToState(StateType.HOWTOPLAY);
			}
		});
		stage.addActor(howToPlayButton);
	}

	@Override
	public void render() {
		// Set background to black
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// act advances actor actions and UI state by the frame's delta before draw renders them,
		// so any change appears in the same frame.
		stage.act();
		stage.draw();
	}

	@Override
	public void setActive() {
		// This class comes first in the multiplexer, so its keyDown sees the back key before the
		// stage does. Because the other callbacks return false, all other input reaches the stage.
		InputMultiplexer multiplexer = new InputMultiplexer();
		multiplexer.addProcessor(this);
		multiplexer.addProcessor(stage);

		Gdx.input.setInputProcessor(multiplexer);

		// Applying the current window size here updates the viewport as soon as the menu is
		// activated. The true argument centres the camera on the 1422×800 world.
		resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
	}

	@Override
	public void resize(int width, int height) {
		stage.getViewport().update(width, height, true);
	}

	@Override
	public void deactivate() {
		// Here, save the profiles
		FilePersistenceRoutines.save(ProfileManager.toJSON());
		// Profiles are written out before the stage and its widgets are disposed.
		stage.dispose();
	}

	@Override
	public boolean keyDown(int keycode) {
		// Let the back button exit the game
		boolean processed = false;
		// Returning true for the back key marks it as handled, so the stage, which comes after
		// this class in the multiplexer, does not also receive it.
		if (keycode == Keys.BACK) {
			stateChanger.ChangeToState(StateType.QUIT);
			processed = true;
		}
		return processed;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(int amount) {
		return false;
	}
}
