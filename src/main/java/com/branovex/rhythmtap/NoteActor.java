/*
 * Wraps a Note in a scene2d actor, so the stage draws it at the actor's position and size with no
 * beam width.
 */
package com.branovex.rhythmtap;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class NoteActor extends Actor {

	private Note note;
	public NoteActor(NoteType type) {
		note = new Note(type);
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		note.draw(batch, this.getX(), this.getY(), getWidth(), getHeight());
	}

}
