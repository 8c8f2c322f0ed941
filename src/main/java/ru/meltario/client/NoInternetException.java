/*
 * Checked exception with an optional response code and call log. Without the matching constructor
 * the code stays 0 and the log is a fresh empty list.
 */
package ru.meltario.client;

import java.util.ArrayList;
import java.util.List;

public class NoInternetException extends Exception {
	private int responseCode;
	private List<MethodCallLogEntry> log = new ArrayList<MethodCallLogEntry>();

	public NoInternetException() {
	}

	public NoInternetException(String message, int responseCode) {
		super(message);
		this.responseCode = responseCode;
	}

	public NoInternetException(String detailMessage) {
		super(detailMessage);
	}

	public NoInternetException(Throwable throwable) {
		super(throwable);
	}

	public NoInternetException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	/**
	 * Stores the caller's list itself, not a copy, so later changes are visible through getLog,
	 * and null is kept as null.
	 */
	public NoInternetException(List<MethodCallLogEntry> log, Throwable throwable) {
		super(throwable);
		this.log = log;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public List<MethodCallLogEntry> getLog() {
		return log;
	}
}
