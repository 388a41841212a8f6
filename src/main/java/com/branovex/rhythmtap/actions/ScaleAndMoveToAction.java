/*
 * Moves and scales an actor at once by driving an inner MoveToAction and ScaleToAction on the same
 * actor with the same duration. Timing lives entirely in the two children: act skips the
 * superclass timing and update is empty, so the action finishes when both children report done.
 */
package com.branovex.rhythmtap.actions;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

public class ScaleAndMoveToAction extends TemporalAction {

	private MoveToAction moveAction;
	private ScaleToAction scaleAction;
	
	public ScaleAndMoveToAction() {
		moveAction = new MoveToAction();
		scaleAction = new ScaleToAction();
	}
	
	public void setScale(float scale) {
		this.scaleAction.setScale(scale);
	}
	
	public void setPosition(float x, float y) {
		this.moveAction.setPosition(x,y);
	}
	
	@Override
	public void setDuration(float duration) {
		this.scaleAction.setDuration(duration);
		this.moveAction.setDuration(duration);
	}
	
	@Override
	public boolean act(float timeDelta) {
		boolean returnVal = true;
		
		// The &= form always evaluates its right side, so each child keeps advancing after the
		// other has finished.
		returnVal &= this.scaleAction.act(timeDelta);
		returnVal &= this.moveAction.act(timeDelta);
		
		return returnVal;
	}
	
	@Override
	protected void update(float percent) {
		// Do nothing! The move and scale actions will take care of it.
	}
	
	@Override
	public void setActor(Actor act) {
		super.setActor(act);
		
		this.scaleAction.setActor(act);
		this.moveAction.setActor(act);
	}

}
