package ru.meltario.client;

import java.util.ArrayList;
import java.util.List;

/**
 * responseCode is 0 unless it is passed in. The log holds the calls made before the failure.
 */
public class ServerMainenanceException extends Exception {
	private int responseCode;
	private List<MethodCallLogEntry> log = new ArrayList<MethodCallLogEntry>();

	public ServerMainenanceException() {
	}

	public ServerMainenanceException(String message, int responseCode) {
		super(message);
		this.responseCode = responseCode;
	}

	public ServerMainenanceException(String detailMessage) {
		super(detailMessage);
	}

	public ServerMainenanceException(Throwable throwable) {
		super(throwable);
	}

	public ServerMainenanceException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	/**
	 * Keeps the given list itself, not a copy, so later calls on it show up here.
	 */
	public ServerMainenanceException(List<MethodCallLogEntry> log, Throwable throwable) {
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
