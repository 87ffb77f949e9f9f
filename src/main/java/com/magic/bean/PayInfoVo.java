/*
 * A write-only holder for one paid purchase: user id, chapter, floor and type. The tests read
 * these same four names as keys of the uploaded pay info JSON.
 */
package com.magic.bean;

/**
 * Pay info uploaded to the game server after a successful payment.
 */
public class PayInfoVo {
	private String uid;
	private int chapter;
	private int floor;
	private String type;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setChapter(int chapter) {
		this.chapter = chapter;
	}

	public void setFloor(int floor) {
		this.floor = floor;
	}

	public void setType(String type) {
		this.type = type;
	}
}
