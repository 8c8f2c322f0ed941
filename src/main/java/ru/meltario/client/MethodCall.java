/*
 * Describes one HTTP request for a client to send: the method, a base and a relative url,
 * parameters, headers and a multipart flag. The full address is built on demand by concatenation.
 * Headers are added through the map getHeaders returns.
 */
package ru.meltario.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One request: its method, url, params and headers. With no relative url the base url is the
 * whole address.
 */
public class MethodCall {
	private Method method;
	private String baseUrl;
	private String url;
	private List<Param> params;
	/**
	 * Returned directly by getHeaders, so callers add headers with getHeaders().put and no setter
	 * is needed.
	 */
	private Map<String, String> headers = new HashMap<String, String>();
	private boolean multipart = false;

	public MethodCall(Method method, String baseUrl, String url, List<Param> params) {
		this.method = method;
		this.baseUrl = baseUrl;
		this.url = url;
		// A null list becomes an empty one, so getParams never returns null.
		this.params = params == null ? new ArrayList<Param>() : params;
	}

	public Method getMethod() {
		return method;
	}

	public String getFullUrl() {
		return url == null ? baseUrl : baseUrl + url;
	}

	public List<Param> getParams() {
		return params;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public boolean isMultipart() {
		return multipart;
	}

	public void setMultipart(boolean multipart) {
		this.multipart = multipart;
	}

	@Override
	public String toString() {
		return method + " " + getFullUrl() + " " + params;
	}
}
