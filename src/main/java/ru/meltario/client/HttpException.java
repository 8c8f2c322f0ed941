/*
 * Checked exception that doMethod throws when the status is outside 200 to 299, carrying that
 * code. Constructors that take no code leave it at 0.
 */
package ru.meltario.client;

public class HttpException extends Exception {
	private int responseCode;

	public HttpException() {
	}

	public HttpException(String message, int responseCode) {
		super(message);
		this.responseCode = responseCode;
	}

	public HttpException(String detailMessage) {
		super(detailMessage);
	}

	public HttpException(Throwable throwable) {
		super(throwable);
	}

	public HttpException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public int getResponseCode() {
		return responseCode;
	}
}
