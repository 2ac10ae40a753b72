package com.facebook.android;

/**
 * Stand-in for the Facebook Android SDK's DialogError (Facebook is a sign-in service that can't be
 * had here): the login dialog failed to load.
 */
public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
