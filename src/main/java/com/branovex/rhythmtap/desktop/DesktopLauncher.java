/*
 * Opens the game in a 1422 by 800 desktop window titled Rhythm Tap, the same size HowToPlayState
 * and the test driver assume for their stage.
 */
package com.branovex.rhythmtap.desktop;

import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;
import com.branovex.rhythmtap.RhythmtapGame;

public class DesktopLauncher {
	public static void main(String[] arg) {
		LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
		config.title = "Rhythm Tap";
		config.width = 1422;
		config.height = 800;
		new LwjglApplication(new RhythmtapGame(), config);
	}
}
