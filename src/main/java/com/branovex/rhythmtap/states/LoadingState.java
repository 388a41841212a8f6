package com.branovex.rhythmtap.states;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

/**
 * Shown while RhythmtapGame builds its fonts, skin and profiles. It is created before the skin
 * exists, so it only clears the screen.
 */
public class LoadingState implements State {

	public LoadingState(StateChanger stateChanger, Skin skin) {
	}

	@Override
	public void render() {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
	}

	@Override
	public void setActive() {
	}

	@Override
	public void deactivate() {
	}

	@Override
	public void resize(int width, int height) {
	}
}
