/*
 * Lists the eight note lengths, plain and dotted, that Note times and draws.
 */
package com.branovex.rhythmtap;

public enum NoteType {
	EIGHTH, QUARTER, HALF, WHOLE, DOTTED_EIGHTH, DOTTED_QUARTER, DOTTED_HALF, DOTTED_WHOLE;
}
