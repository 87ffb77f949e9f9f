/*
 * A write-only holder of an entered phone number and its user id; the tests read phoneNums as a
 * key of the uploaded phone JSON.
 */
package com.magic.bean;

/**
 * The phone number typed on the phone-entry screen, uploaded to the game server.
 */
public class PlayPhoneNumVo {
	private String phoneNums;
	private String uid;

	public void setPhoneNums(String phoneNums) {
		this.phoneNums = phoneNums;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
