/*
 * Shows a title and a wrapped block of rules over a grey-to-white gradient on a 1422x800 stretched
 * stage, and sends the player back to the menu on BACK or on any touch. The constructor builds the
 * stage, font and labels once. setActive takes all input and fits the viewport to the current
 * window. deactivate disposes the stage and the generated font, releasing everything the
 * constructor made.
 */
package com.branovex.rhythmtap.states;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.branovex.rhythmtap.GradientRectangle;

/**
 * Explains the game. It gets no skin, so it builds its own font. BACK, or a tap anywhere, returns
 * to the menu.
 */
public class HowToPlayState extends InputAdapter implements State {

	/**
	 * The label wraps this text itself, so only the blank-line paragraph breaks are hard breaks;
	 * StartTest looks for "180 ms" in it, so that wording is load-bearing.
	 */
	private static final String INSTRUCTIONS =
		"Press Start Game, then Start. One measure of clicks leads in, then the tap button counts "
		+ "the beats down (4, 3, 2, 1 in 4/4). The ding starts the measures, and a green arrow "
		+ "marks the measure being played.\n\n"
		+ "Tap the button, or anywhere on the screen, at the start of each note. A tap within "
		+ "180 ms of a note turns it green, an extra tap beside a note takes it down to yellow, "
		+ "and a missed note turns red.\n\n"
		+ "Your percentage earns the round's points: 1000 for a perfect round. A round under 60% "
		+ "costs a life, and the game ends when all three lives are lost.\n\n"
		+ "Profiles sets the notes, time signatures, tempos and measures you practise with. "
		+ "Scores shows the high score and recent scores of the selected profile.\n\n"
		+ "Tap anywhere to return to the menu.";

	/**
	 * Virtual stage size; StretchViewport scales it to fill any window, stretching rather than
	 * letterboxing when the aspect ratio differs.
	 */
	int scrw = 1422;
	int scrh = 800;
	private Stage stage;
	private StateChanger stateChanger;
	private BitmapFont font;

	public HowToPlayState(StateChanger stateChanger) {
		this.stateChanger = stateChanger;
		stage = new Stage();
		stage.setViewport(new StretchViewport(scrw, scrh));

		// The generator is only needed to rasterise the font at size 32 and is disposed at once;
		// the BitmapFont it produced lives until deactivate.
		FreeTypeFontGenerator generator = new FreeTypeFontGenerator(
				Gdx.files.internal("Sansation_Regular.ttf"));
		FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
		parameter.size = 32;
		font = generator.generateFont(parameter);
		generator.dispose();
		Label.LabelStyle style = new Label.LabelStyle(font, Color.BLACK);

		// The stage size is read after the viewport is set, so the gradient covers the whole
		// 1422x800 virtual area.
		GradientRectangle grad = new GradientRectangle(new Color(0.7f, 0.7f, 0.7f, 1.0f), Color.WHITE);
		grad.setSize(stage.getWidth(), stage.getHeight());
		stage.addActor(grad);

		Label titleLabel = new Label("How to Play", style);
		titleLabel.setFontScale(1.5f);
		titleLabel.setPosition(100, 700);
		stage.addActor(titleLabel);

		// 1222 wide (1422 less a 100 margin on each side) and 630 tall from y=40, so the
		// top-aligned text ends at y=670, just under the title placed at y=700.
		Label textLabel = new Label(INSTRUCTIONS, style);
		textLabel.setWrap(true);
		textLabel.setAlignment(Align.topLeft);
		textLabel.setSize(stage.getWidth() - 200, 630);
		textLabel.setPosition(100, 40);
		stage.addActor(textLabel);
	}

	@Override
	public void render() {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		stage.act();
		stage.draw();
	}

	@Override
	public void setActive() {
		// Nothing on the stage takes input, so this state receives it all.
		Gdx.input.setInputProcessor(this);
		// Resize may have been called while another state was showing, so the viewport is refitted
		// on each activation; the true argument centres the camera on the virtual stage.
		resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
	}

	@Override
	public void resize(int width, int height) {
		stage.getViewport().update(width, height, true);
	}

	@Override
	public void deactivate() {
		// The stage and the font were both created in the constructor, and nothing else in this
		// class releases them.
		stage.dispose();
		font.dispose();
	}

	@Override
	public boolean keyDown(int keycode) {
		if (keycode == Keys.BACK) {
			stateChanger.ChangeToState(StateType.MENU);
			return true;
		}
		return false;
	}

	/**
	 * Any touch, anywhere and with any button, leaves; returning true marks the event as handled.
	 */
	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		stateChanger.ChangeToState(StateType.MENU);
		return true;
	}
}
