package com.ralnevan.ww.android.network.lang;

/**
 * Thrown when a client cannot be made because the consumer key or secret is missing.
 */
public class InvalidCredentialsConfigurationException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidCredentialsConfigurationException() {
		super("The consumer key and secret must be set");
	}
}
