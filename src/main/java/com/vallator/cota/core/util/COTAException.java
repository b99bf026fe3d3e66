package com.vallator.cota.core.util;

/**
 * Carries one of the codes in ErrorCodes beside its message, so that callers can tell failures
 * apart by getCode.
 */
public class COTAException extends Exception {

	private static final long serialVersionUID = 1L;

	private String code;

	public COTAException(String message, String code) {
		super(message);
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
