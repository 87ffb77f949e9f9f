package com.qualatec.social;

/** Stand-in for the social SDK's daily present callback. */
public interface PresentCallback {
	void getPresentCallback(int present);
}
