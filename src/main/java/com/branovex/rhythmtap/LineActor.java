/*
 * Draws one black line segment as a scene2d actor, keeping both endpoints in its own fields rather
 * than in the actor's position and size. setPosition moves the first endpoint and shifts the
 * second by the same amount, while setSize keeps the direction and sets a new length and stroke
 * width.
 */
package com.branovex.rhythmtap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class LineActor extends Actor {

	private float x1, x2, y1, y2;
	ShapeRenderer lineRenderer;
	private float lineWidth;
	
	public LineActor(float x1, float y1, float x2, float y2, ShapeRenderer lineRenderer) {
		this.lineRenderer = lineRenderer;
		lineWidth = 1;
		this.x1 = x1;
		this.x2 = x2;
		this.y1 = y1;
		this.y2 = y2;
	}
	
    @Override
    public void draw(Batch b, float parentAlpha) {

        // The sprite batch is ended so the shape renderer draws on its own, then begun again at
        // the end because the stage expects it to be drawing when draw returns.
        b.end();

        Gdx.gl.glLineWidth(lineWidth);
        // Uses the stage camera, so the actor has to be on a stage when it is drawn.
        lineRenderer.setProjectionMatrix(getStage().getCamera().combined);
        lineRenderer.setColor(Color.BLACK);
        lineRenderer.begin(ShapeRenderer.ShapeType.Line);

        lineRenderer.line(x1, y1, x2, y2);

        lineRenderer.end();

        b.begin();
    }
    
    //Update methods for line
	@Override
	public void setPosition(float newX, float newY){
		//updates X and Y properly
		float diffX = newX-x1;
        float diffY = newY-y1;
        x1 = newX;
        y1 = newY;
        // Example: a line from (0,0) to (10,5) moved to (3,3) gets a difference of (3,3) and a
        // second endpoint of (13,8), keeping its length and direction.
        x2 += diffX;
        y2 += diffY;
	}
	
	@Override
    public void setSize(float newLineLen, float newLineWidth){
        lineWidth=newLineWidth;
        Vector2 v = new Vector2((x2 - x1), (y2 - y1));
        
        //if the vector is 0, give it a direction to avoid dividing by zero errors.
        if(v.x == 0 && v.y == 0) v.x = 1;

        // Example: from (2,2) to (5,6), v is (3,4) and normalizes to (0.6,0.8), so a new length of
        // 10 puts the second endpoint at (8,10).
        v.nor();
        x2 = x1 + v.x * newLineLen;
        y2 = y1 + v.y * newLineLen;
    }

}
