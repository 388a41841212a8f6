/*
 * Runs the application: create loads fonts, the UI skin and saved profiles, then switches to the
 * menu. Only one State is active at a time. render and resize pass through to the current state.
 * ChangeToState deactivates the old state, builds a new one with the shared skin and activates it.
 * QUIT instead frees the skin and note textures and exits.
 */
package com.branovex.rhythmtap;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.branovex.rhythmtap.profile.ProfileManager;
import com.branovex.rhythmtap.states.GameState;
import com.branovex.rhythmtap.states.HowToPlayState;
import com.branovex.rhythmtap.states.LoadingState;
import com.branovex.rhythmtap.states.MenuState;
import com.branovex.rhythmtap.states.ProfilesState;
import com.branovex.rhythmtap.states.ScoresState;
import com.branovex.rhythmtap.states.State;
import com.branovex.rhythmtap.states.StateChanger;
import com.branovex.rhythmtap.states.StateType;

public class RhythmtapGame extends ApplicationAdapter implements StateChanger {
	
	private BitmapFont calibri_medium, calibri_large, calibri_small;
	private Skin skin;
	State currentState;
	/**
	 * May be null, so create checks it before calling.
	 */
	private OnLoadListener onLoadListener;

	public RhythmtapGame(){ this.onLoadListener = null; }
	public RhythmtapGame(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}
	
	@Override
	public void create () {
		
		//Set up back button as needed
		Gdx.input.setCatchBackKey(true);
		
		// The loading state is built before the skin exists, so it is given a null skin.
		ChangeToState(StateType.LOADING);

		createFonts();
		skin = new Skin();
		// The fonts are added under these names before the JSON is loaded, so the skin file can
		// refer to them.
		skin.add("calibri-medium",calibri_medium);
		skin.add("calibri-large",calibri_large);
		skin.add("calibri-small",calibri_small);
		// The atlas regions are added before the JSON is loaded, because skin styles look up their
		// drawables by region name.
		skin.addRegions(new TextureAtlas(Gdx.files.internal("uiskin.atlas")));
		skin.load(Gdx.files.internal("uiskin.json"));
	
		// On a first run load returns an empty string, and that is what fromJSON receives.
		ProfileManager.fromJSON(FilePersistenceRoutines.load());
		
		ChangeToState(StateType.MENU);
		
		if(onLoadListener != null)
			onLoadListener.onLoad();
	}
	
	/**
	 * One generator makes three fonts from one TTF at sizes 50, 120 and 30, and is then disposed
	 * because the fonts it made no longer need it.
	 */
	private void createFonts() {
		FreeTypeFontGenerator generator = new FreeTypeFontGenerator(
			    Gdx.files.internal("Sansation_Regular.ttf"));
		FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
		parameter.size = 50;
		calibri_medium = generator.generateFont(parameter);
		parameter.size = 120;
		calibri_large = generator.generateFont(parameter);
		parameter.size = 30;
		calibri_small = generator.generateFont(parameter);
		generator.dispose();
	}

	@Override
	public void render () {
		// currentState is null after QUIT, so nothing renders.
		if (currentState != null) {
			currentState.render();
		}
	}
	
	@Override
	public void ChangeToState(StateType newState) {
		if (currentState != null) {
			currentState.deactivate();
		}
		
		switch (newState) {
		case MENU:
			currentState = new MenuState(this, skin);
			break;
		case PROFILES:
			currentState = new ProfilesState(this, skin);
			break;
		case GAME:
			currentState = new GameState(this, skin);
			break;
		case SCORES:
			currentState = new ScoresState(this, skin);
			break;
		case QUIT:
			currentState = null;
			skin.dispose();
			NoteTextureManager.instance().dispose();
			Gdx.app.exit();
			break;
		case LOADING:
			currentState = new LoadingState(this, skin);
			break;
		case HOWTOPLAY:
			currentState = new HowToPlayState(this);
			break;
		}
		
		// Skipped for QUIT, which left no state.
		if (currentState != null) { currentState.setActive(); }
	}
	
	@Override
	public void resize(int width, int height){
		super.resize(width, height);
		// Forwards the new window size so the active state can fit its view to it.
		currentState.resize(width, height);
	}
	
}
