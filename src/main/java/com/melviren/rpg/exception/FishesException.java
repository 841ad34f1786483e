package com.melviren.rpg.exception;

/**
 * Raised when a server call, a parse or a database operation fails. The custom message tells
 * why a database operation failed.
 */
public class FishesException extends Exception {
	private static final long serialVersionUID = 1L;
	private String customMessage;

	public FishesException() {
		super();
	}

	public FishesException(String message) {
		super(message);
	}

	public void setCustomMessage(String customMessage) {
		this.customMessage = customMessage;
	}

	@Override
	public String getMessage() {
		return customMessage != null ? customMessage : super.getMessage();
	}
}
