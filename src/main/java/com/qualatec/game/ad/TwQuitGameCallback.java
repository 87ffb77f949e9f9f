/*
 * Target to which AdSdkTool.quitGame() and returnGame() forward.
 */
package com.qualatec.game.ad;

public interface TwQuitGameCallback {

	public void quitGame();
	
	public void returnGame();
}
