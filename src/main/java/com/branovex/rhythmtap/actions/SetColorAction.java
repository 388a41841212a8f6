/*
 * Sets the actor to a copy of the given color on its first act and finishes right away.
 */
package com.branovex.rhythmtap.actions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;

public class SetColorAction extends Action {
	private Color color;
	
	public SetColorAction(Color color) {
		this.color = new Color(color);
	}

	@Override
	public boolean act(float delta) {
		this.getActor().setColor(this.color);
		return true;
	}

}
