/*
 * Each update sets the Label actor's text to countTo scaled by progress, through a format that
 * must take a float; countTo 200 at 25% formats 50.0.
 */
package com.branovex.rhythmtap.actions;

import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

/**
 * Makes a label count up during an action.
 */
public class CountingAction extends TemporalAction {

	private String format;
	private float countTo;
	
	public CountingAction(String numberFormat, float countTo) {
		this.format = numberFormat;
		this.countTo = countTo;
	}
	
	@Override
	protected void update(float percent) {
		((Label) getActor()).setText(String.format(format, this.countTo * percent));
	}
}
