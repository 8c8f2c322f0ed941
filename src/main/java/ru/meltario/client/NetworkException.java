/*
 * Checked exception carrying an optional response code and a list of logged calls. The code
 * defaults to 0 and the log to an empty list, unless the matching constructor sets them.
 */
package ru.meltario.client;

import java.util.ArrayList;
import java.util.List;

public class NetworkException extends Exception {
	private int responseCode;
	private List<MethodCallLogEntry> log = new ArrayList<MethodCallLogEntry>();

	public NetworkException() {
	}

	public NetworkException(String message, int responseCode) {
		super(message);
		this.responseCode = responseCode;
	}

	public NetworkException(String detailMessage) {
		super(detailMessage);
	}

	public NetworkException(Throwable throwable) {
		super(throwable);
	}

	public NetworkException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	/**
	 * The given list is kept by reference, so later changes to it show through getLog. A null
	 * argument makes getLog return null.
	 */
	public NetworkException(List<MethodCallLogEntry> log, Throwable throwable) {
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
