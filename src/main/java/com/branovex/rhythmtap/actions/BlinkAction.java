/*
 * Blinks an actor by swapping its color between a blink color and a base color each time an
 * interval of seconds runs out, and finishes once the temporal duration is reached. The superclass
 * act drives update, which raises the done flag; the same act call then sets the base color and
 * returns true, so on finishing the actor ends on the base color.
 */
package com.branovex.rhythmtap.actions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

public class BlinkAction extends TemporalAction {

	private Color baseColor;
	private Color blinkColor;
	private boolean isShowingBase;
	private float timeLeftInInterval;
	private float interval;
	private boolean done;
	
	public BlinkAction(Color base, Color blinkTo, float interval) {
		this.baseColor = new Color(base);
		this.blinkColor = new Color(blinkTo);
		this.interval = interval;
		this.timeLeftInInterval = interval;
		// Starts false, so the first flip sets the base color; until then the actor keeps whatever
		// color it had.
		this.isShowingBase = false;
		this.done = false;
	}
	
	public BlinkAction(Color base, Color blinkTo, float interval, float duration) {
		this(base, blinkTo, interval);
		this.setDuration(duration);
		System.out.println("HERE");
	}
	
	@Override
	public boolean act(float delta) {
		super.act(delta);
		boolean currentIsShowingBase = this.isShowingBase;
		
		this.timeLeftInInterval -= delta;
		if (timeLeftInInterval <= 0f) {
			// Adding rather than resetting keeps the overshoot: interval 0.5 with steps of 0.2
			// reaches -0.1, then 0.4, and at most one flip happens per frame.
			timeLeftInInterval += interval;
			isShowingBase = !isShowingBase;
		}
		// Make sure we always end with the base
		if (done) {
			getActor().setColor(baseColor);
		} 
		// If we're not done, and the color has changed, we need to change the actor's color!
		else if (currentIsShowingBase != isShowingBase) {
			if (isShowingBase) {
				getActor().setColor(baseColor);
			} else {
				getActor().setColor(blinkColor);
			}
		}
		
		// Will return done
		return done;
	}
	
	@Override
	protected void update(float percent) {
		if (percent >= 1f) {
			done = true;
		}
	}

}
