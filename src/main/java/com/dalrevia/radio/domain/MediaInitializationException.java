/*
 * Checked exception with no message or cause, raised when media player setup fails.
 */
package com.dalrevia.radio.domain;

public class MediaInitializationException extends Exception {

	private static final long serialVersionUID = 1L;

}
