package com.branovex.rhythmtap;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Background actor that fills its bounds with a vertical gradient, from the bottom color up to the
 * top color.
 */
public class GradientRectangle extends Actor {

	// One renderer serves every gradient, so switching states does not build a new one each time.
	private static ShapeRenderer renderer;
	private Color bottomColor, topColor;

	public GradientRectangle(Color bottomColor, Color topColor) {
		this.bottomColor = bottomColor;
		this.topColor = topColor;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Like LineActor, the sprite batch is ended while ShapeRenderer draws and restarted after.
		batch.end();

		if (renderer == null) renderer = new ShapeRenderer();
		renderer.setProjectionMatrix(getStage().getCamera().combined);
		renderer.begin(ShapeRenderer.ShapeType.Filled);
		renderer.rect(getX(), getY(), getWidth(), getHeight(), bottomColor, bottomColor, topColor, topColor);
		renderer.end();

		batch.begin();
	}
}
