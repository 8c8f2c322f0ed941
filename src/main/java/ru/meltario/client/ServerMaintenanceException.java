/*
 * Checked exception holding an optional response code and a list of logged calls. Constructors
 * that do not set them leave the code at 0 and the log as an empty list.
 */
package ru.meltario.client;

import java.util.ArrayList;
import java.util.List;

public class ServerMaintenanceException extends Exception {
	private int responseCode;
	private List<MethodCallLogEntry> log = new ArrayList<MethodCallLogEntry>();

	public ServerMaintenanceException() {
	}

	public ServerMaintenanceException(String message, int responseCode) {
		super(message);
		this.responseCode = responseCode;
	}

	public ServerMaintenanceException(String detailMessage) {
		super(detailMessage);
	}

	public ServerMaintenanceException(Throwable throwable) {
		super(throwable);
	}

	public ServerMaintenanceException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	/**
	 * The list argument is stored by reference, so changes made to it later appear in getLog, and
	 * passing null makes getLog return null.
	 */
	public ServerMaintenanceException(List<MethodCallLogEntry> log, Throwable throwable) {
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
