package com.branovex.rhythmtap.states;

/**
 * Interface used to define a game state.
 */
public interface State {

    void render();

    /**
     * Called when the state becomes current; ScoresState installs input and resizes here.
     */
    void setActive();

    void deactivate();

    void resize(int width,int  height);

}
