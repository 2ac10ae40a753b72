package com.facebook.android;

/**
 * Stand-in for the Facebook Android SDK's FacebookError (Facebook is a sign-in service that can't
 * be had here): an error that Facebook reported.
 */
public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
