/*
 * The game calls onLoad at the end of create, after fonts, skin and profiles load.
 */
package com.branovex.rhythmtap;

public interface OnLoadListener {
	public void onLoad();
}
