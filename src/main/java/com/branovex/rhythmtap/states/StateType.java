package com.branovex.rhythmtap.states;

/**
 * Defines all possible game states.
 */
public enum StateType {
    /**
     * ScoresState returns here from both its Menu button and the BACK key.
     */
    MENU,
    GAME,
    PROFILES,
    LOADING,
    SCORES,
    QUIT,
    HOWTOPLAY
}
