/*
 * Error subclass with no state of its own that makes Error's protected code-description-cause
 * constructor public.
 */
package com.ralnevan.global.android.lang;

public class ServerError extends Error {
	private static final long serialVersionUID = 1L;

	public ServerError(int code, String description) {
		super(code, description);
	}

	public ServerError(int code, String description, Throwable cause) {
		super(code, description, cause);
	}
}
