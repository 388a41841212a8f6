/*
 * Callback through which a state asks to switch to another StateType.
 */
package com.branovex.rhythmtap.states;

public interface StateChanger {

    void ChangeToState(StateType newState);
}
