package ru.meltario.client;

/**
 * The status code and the body of a response.
 */
public class MethodResult {
	/**
	 * The status code as received. Nothing here decides success or failure.
	 */
	private int code;
	private String content;

	public MethodResult(int code, String content) {
		this.code = code;
		this.content = content;
	}

	public int getCode() {
		return code;
	}

	public String getContent() {
		return content;
	}
}
