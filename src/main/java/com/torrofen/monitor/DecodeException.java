package com.torrofen.monitor;

/**
 * Thrown when a shared memory file cannot be read. The message says why.
 */
public class DecodeException extends Exception {

	private static final long serialVersionUID = 1L;

	public DecodeException(String message) {
		super(message);
	}
}
