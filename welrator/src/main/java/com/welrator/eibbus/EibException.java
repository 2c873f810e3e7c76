package com.welrator.eibbus;

/**
 * EIB/KNX Service Provider general exception class
 *
 */
public class EibException extends Exception {

	/**
	 * Create exception with message
	 *
	 * @param message -- Exception message
	 */
	public EibException(String message) {
		// This is the base of the package's checked exceptions. Catching it also catches
		// EibIOException.
		super(message);
	}

	/**
	 * Create exception with message and cause
	 *
	 * @param message -- Exception message
	 * @param cause -- Exception cause
	 */
	public EibException(String message, Throwable cause) {
		// The cause is kept for getCause and appears in stack traces.
		super(message, cause);
	}

	/**
	 * Create exception with cause
	 *
	 * @param cause -- Exception cause
	 */
	public EibException(Throwable cause) {
		super(cause);
	}

}
