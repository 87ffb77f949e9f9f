/*
 * Receives the init result: "01" on success, "02" on failure.
 */
package com.qualatec.game.ad;

public interface TWCallback {

	public void responseData(String str);
}
