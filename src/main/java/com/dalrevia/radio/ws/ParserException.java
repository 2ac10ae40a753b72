/*
 * Checked exception with no message or cause, used to signal that a response body could not be
 * parsed.
 */
package com.dalrevia.radio.ws;

public class ParserException extends Exception {

	private static final long serialVersionUID = 1L;
}
