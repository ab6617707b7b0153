/*
 * Declares one callback, OnViewChange, that receives an int view value.
 */
package com.lanrefen.airshare.activity.whatnews;

public interface OnViewChangeListener {
	public void OnViewChange(int view); 
}
