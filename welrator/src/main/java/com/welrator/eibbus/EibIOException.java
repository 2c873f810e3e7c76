package com.welrator.eibbus;

/**
 * EIB/KNX Service Provider I/O exception class
 *
 */
public class EibIOException extends EibException {

	/**
	 * Create IOException with message
	 *
	 * @param message -- Exception message
	 */
	public EibIOException(String message) {
		// This extends EibException, not java.io.IOException. Catch blocks for IOException, such
		// as around the connection calls, do not catch it.
		super(message);
	}

	/**
	 * Create IOException with message and cause exception
	 *
	 * @param message -- Exception message
	 * @param cause -- Exception cause
	 */
	public EibIOException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Create IOException with cause exception
	 *
	 * @param cause -- Exception cause
	 */
	public EibIOException(Throwable cause) {
		super(cause);
	}

}
