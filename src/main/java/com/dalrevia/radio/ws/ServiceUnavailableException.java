/*
 * Checked exception that service clients throw when a request cannot produce a result, with or
 * without the underlying cause.
 */
package com.dalrevia.radio.ws;

public class ServiceUnavailableException extends Exception {

	private static final long serialVersionUID = 1L;

	
	public ServiceUnavailableException() {
		super();
	}

	public ServiceUnavailableException(Throwable t) {
		super(t);
	}
}
