package com.pelmetra.bff.photo;

/**
 * An error answer from the Graph API, with Facebook's code (102: the session is no longer valid)
 * and message.
 */
public class FbAppException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int fbErrorCode;
	private final String fbErrorMessage;

	public FbAppException(int code, String message) {
		super(message);
		this.fbErrorCode = code;
		this.fbErrorMessage = message;
	}

	public int getFbErrorCode() {
		return fbErrorCode;
	}

	public String getFbErrorMessage() {
		return fbErrorMessage;
	}
}
