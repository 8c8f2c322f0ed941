/*
 * Pairs a request with its result in HttpClient's log. doMethod sets the call first and the result
 * only after the request returns, so a failed request leaves the result null.
 */
package ru.meltario.client;

public class MethodCallLogEntry {
	private MethodCall methodCall;
	private MethodResult methodResult;

	public MethodCall getMethodCall() {
		return methodCall;
	}

	public void setMethodCall(MethodCall methodCall) {
		this.methodCall = methodCall;
	}

	public MethodResult getMethodResult() {
		return methodResult;
	}

	public void setMethodResult(MethodResult methodResult) {
		this.methodResult = methodResult;
	}
}
