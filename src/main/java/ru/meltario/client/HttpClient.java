/*
 * Base for HTTP clients: keeps a base URL, an encoding, a demo flag and a growing log of calls.
 * The relative do* helpers pass the base URL and a path to MethodCall, while the Absolute variants
 * pass the full URL with a null path. Each helper goes through doMethod, which records the call,
 * delegates to the subclass's doNetworkRequest, records the result and throws HttpException on a
 * non-2xx status. The demo helpers produce random filler data and simulate latency.
 */
package ru.meltario.client;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import ru.meltario.Log;
import ru.meltario.Utils;
import ru.meltario.json.JSONArray;
import ru.meltario.json.JSONObject;

public abstract class HttpClient {
	private Context context;
	private String baseUrl;
	private boolean demo = false;
	private String encoding = "UTF-8";
	/**
	 * One entry is appended per doMethod call and the list is never cleared here. If the request
	 * throws, the entry keeps its call with a null result.
	 */
	protected List<MethodCallLogEntry> methodCallsLog = new ArrayList<MethodCallLogEntry>();

	public List<MethodCallLogEntry> getMethodCallsLog() {
		return methodCallsLog;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public Context getContext() {
		return context;
	}

	public HttpClient(Context context, String baseUrl) {
		this.context = context;
		this.baseUrl = baseUrl;
	}

	/**
	 * Pauses for 300 ms to imitate network latency. An interruption is printed and the method
	 * returns early.
	 */
	protected void sleep() {
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Logs only on a dev machine. JSON calls are logged with their body rebuilt from the
	 * parameters; other calls are logged as text followed by one line per header.
	 */
	private void dumpMethodCall(MethodCall methodCall) {
		if (Utils.isDevMachine(context)) {
			if (methodCall.getHeaders().containsKey("Content-Type") && methodCall.getHeaders().get("Content-Type").equals("application/json")) {
				Log.log(methodCall.getMethod() + " JSON " + methodCall.getFullUrl());
				JSONObject o = new JSONObject();
				for (Param p : methodCall.getParams()) {
					o.put(p.getName(), p.getValue());
				}
				JSONObject.dump(o);
			} else {
				Log.log(methodCall.toString());
				for (String name : methodCall.getHeaders().keySet()) {
					Log.log("HEADER: " + name + " = " + methodCall.getHeaders().get(name));
				}
			}
		}
	}

	/**
	 * The logging runs on a separate thread, so parsing and pretty-printing a large response does
	 * not delay the caller. A body that fails to parse is logged as raw text instead.
	 */
	private void dumpMethodResult(final MethodResult methodResult) throws Exception {
		if (Utils.isDevMachine(context)) {
			Thread t = new Thread() {
				@Override
				public void run() {
					Log.log("Response code: " + methodResult.getCode());
					try {
						// A leading "{" is parsed as an object and a leading "[" as an array. Any
						// other text is logged as it is.
						if (methodResult.getContent().startsWith("{")) {
							JSONObject root = new JSONObject(methodResult.getContent());
							Log.log("Response: ");
							JSONObject.dump(root);
						} else if (methodResult.getContent().startsWith("[")) {
							JSONArray root = new JSONArray(methodResult.getContent());
							Log.log("Response: ");
							JSONObject.dump(root);
						} else {
							Log.log("Response: " + methodResult.getContent());
						}
					} catch (Exception e) {
						Log.log("Response: " + methodResult.getContent());
					}
				}
			};
			t.start();

		}
	}

	/**
	 * Subclasses perform the request and return the status code and body. doMethod does the status
	 * check itself.
	 */
	public abstract MethodResult doNetworkRequest(MethodCall methodCall) throws Exception;

	public String doPostAbsolute(final String url, List<Param> params) throws Exception {
		return doPostAbsolute(url, params, false);
	}

	/**
	 * The url is used as the whole address and the path is null.
	 */
	public String doPostAbsolute(final String url, List<Param> params, boolean multipart) throws Exception {
		MethodCall methodCall = new MethodCall(Method.POST, url, null, params);
		methodCall.setMultipart(multipart);
		MethodResult result = doMethod(methodCall);
		return result.getContent();
	}

	public String doPost(final String url, List<Param> params) throws Exception {
		return doPost(url, params, false);
	}

	public String doPost(final String url, List<Param> params, boolean multipart) throws Exception {
		MethodCall method = new MethodCall(Method.POST, baseUrl, url, params);
		method.setMultipart(multipart);
		MethodResult result = doMethod(method);
		return result.getContent();
	}

	public String doGet(final String url, List<Param> params) throws Exception {
		MethodResult result = doMethod(new MethodCall(Method.GET, baseUrl, url, params));
		return result.getContent();
	}

	public String doPut(final String url, List<Param> params) throws Exception {
		return doPut(url, params, false);
	}

	public String doPut(final String url, List<Param> params, boolean multipart) throws Exception {
		MethodCall methodCall = new MethodCall(Method.PUT, baseUrl, url, params);
		methodCall.setMultipart(multipart);
		MethodResult result = doMethod(methodCall);
		return result.getContent();
	}

	public String doPutAbsolute(final String url, List<Param> params) throws Exception {
		return doPutAbsolute(url, params, false);
	}

	public String doPutAbsolute(final String url, List<Param> params, boolean multipart) throws Exception {
		MethodCall methodCall = new MethodCall(Method.PUT, url, null, params);
		methodCall.setMultipart(multipart);
		MethodResult result = doMethod(methodCall);
		return result.getContent();
	}

	public String doDelete(final String url, List<Param> params) throws Exception {
		MethodResult result = doMethod(new MethodCall(Method.DELETE, baseUrl, url, params));
		return result.getContent();
	}

	public String doDeleteAbsolute(final String url, List<Param> params) throws Exception {
		MethodResult result = doMethod(new MethodCall(Method.DELETE, url, null, params));
		return result.getContent();
	}

	public String doGetAbsolute(final String url, List<Param> params) throws Exception {
		MethodResult result = doMethod(new MethodCall(Method.GET, url, null, params));
		return result.getContent();
	}

	/**
	 * The application/json header is what makes ApacheClient send the parameters as a JSON body.
	 */
	public String doPostJsonAbsolute(final String url, final List<Param> params) throws Exception {
		MethodCall methodCall = new MethodCall(Method.POST, url, null, params);
		methodCall.getHeaders().put("Content-Type", "application/json");
		MethodResult result = doMethod(methodCall);
		return result.getContent();
	}

	public String doPostJson(final String url, final List<Param> params) throws Exception {
		MethodCall methodCall = new MethodCall(Method.POST, baseUrl, url, params);
		methodCall.getHeaders().put("Content-Type", "application/json");
		MethodResult result = doMethod(methodCall);
		return result.getContent();
	}

	/**
	 * Each top-level key becomes one Param, and nested values are passed on as objects.
	 */
	public String doPostJsonAbsolute(final String url, final JSONObject jsonObject) throws Exception {
		List<Param> params = new ArrayList<Param>();
		for (String key : jsonObject.keys()) {
			params.add(new Param(key, jsonObject.getObject(key)));
		}
		return doPostJsonAbsolute(url, params);
	}

	public String doPostJson(final String url, final JSONObject jsonObject) throws Exception {
		return doPostJsonAbsolute(baseUrl + url, jsonObject);
	}

	/**
	 * Every check costs 300 ms while demo mode is on, because of the sleep.
	 */
	public boolean isDemo() {
		if (demo) {
			sleep();
		}
		return demo;
	}

	public void setDemo(boolean demo) {
		this.demo = demo;
	}

	public String demoString(int length) {

		String s = "Lorem ipsum dolor sit amet, consectetur adipisicing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua. Ut enim ad minim veniam, quis nostrud exercitation ullamco laboris nisi ut aliquip ex ea commodo consequat. " +
				"Duis aute irure dolor in reprehenderit in voluptate velit esse cillum dolore eu fugiat nulla pariatur. Excepteur sint occaecat cupidatat non proident, sunt in culpa qui officia deserunt mollit anim id est laborum" +
				"Lorem ipsum dolor sit amet, consectetur adipisicing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua. Ut enim ad minim veniam, quis nostrud exercitation ullamco laboris nisi ut aliquip ex ea commodo consequat. " +
				"Duis aute irure dolor in reprehenderit in voluptate velit esse cillum dolore eu fugiat nulla pariatur. Excepteur sint occaecat cupidatat non proident, sunt in culpa qui officia deserunt mollit anim id est laborum";
		// s2 holds four copies of s.
		String s1 = s + s;
		String s2 = s1 + s1;
		// start falls between 0 and 29. When fewer than length characters remain after start, the
		// whole of s2 is returned; otherwise the result is the length characters beginning at
		// start.
		int start = demoInt(0, 30);
		if (s2.length() - start < length) {
			return s2;
		} else {
			return s2.substring(start, length + start);
		}

	}

	/**
	 * The end is exclusive, so demoInt(0, 30) gives 0 to 29. end must exceed start, or nextInt
	 * throws IllegalArgumentException.
	 */
	public int demoInt(int start, int end) {
		return new Random().nextInt(end - start) + start;
	}

	/**
	 * The value is Gaussian, so it is not bounded by the range. It centres on start with spread
	 * end - start: for (10, 20), v = 0.5 gives 15 and v = -1 gives 0.
	 */
	public double demoDouble(double start, double end) {
		double v = new Random().nextGaussian();
		return v * (end - start) + start;
	}

	/**
	 * Reads a whole asset file into a string.
	 */
	protected String loadFile(String s) throws Exception {
		InputStream is = getContext().getAssets().open(s);
		return Utils.streamToString(is);
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	/**
	 * The method is final, so every subclass gets the same logging and status rule. The log entry
	 * is added before the request and the result is stored before the check, so failing responses
	 * stay in the log. A code of 204 passes, while 199 or 300 throws.
	 */
	public final MethodResult doMethod(MethodCall methodCall) throws Exception {
		dumpMethodCall(methodCall);
		MethodCallLogEntry logEntry = new MethodCallLogEntry();
		logEntry.setMethodCall(methodCall);
		methodCallsLog.add(logEntry);
		MethodResult result = doNetworkRequest(methodCall);
		dumpMethodResult(result);
		logEntry.setMethodResult(result);
		if (result.getCode() < 200 || result.getCode() >= 300) {
			throw new HttpException("ResponseCode:" + result.getCode(), result.getCode());
		}
		return result;
	}

	public void cancel() {

	}
}
