/*
 * Carries out HttpClient requests with the Apache HTTP client, configured for plain and TLS
 * schemes and a cookie store shared by every instance. For each call, doNetworkRequest turns the
 * parameters into one of three forms: a JSON body when the Content-Type header is exactly
 * application/json, a multipart body when the call is marked multipart, or otherwise a URL-encoded
 * query string. It then builds the request for the chosen verb, copies the headers, executes it
 * and returns the status code and body text. doMethod in HttpClient checks that status code.
 */
package ru.meltario.client;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import ru.meltario.Log;

public class ApacheClient extends HttpClient {
	private DefaultHttpClient client;
	/**
	 * The field is static, so every ApacheClient instance sends and stores the same cookies, and
	 * getCookieStore exposes them all.
	 */
	private static BasicCookieStore cookieStore = new BasicCookieStore();

	public ApacheClient(Context context, String baseUrl) {
		super(context, baseUrl);

		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			trustStore.load(null, null);

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

			final HttpParams params = new BasicHttpParams();
			params.setParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, 30);
			params.setParameter(ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE, new ConnPerRouteBean(30));
			// Bodies are sent at once, without waiting for a 100-continue reply.
			params.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

			// The connection manager keeps a single connection, and every request on this client
			// uses it.
			final SingleClientConnManager cm = new SingleClientConnManager(params, registry);

			client = new DefaultHttpClient(cm, params);
			client.setCookieStore(cookieStore);

			// The charset parameter is fixed from the encoding at construction. The bodies and
			// queries built for each request call getEncoding again, so they follow a later
			// setEncoding.
			client.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, getEncoding());

		} catch (Exception e) {
			// Any setup failure is rethrown unchecked, so the constructor declares no checked
			// exceptions.
			throw new RuntimeException(e);
		}
	}

	/**
	 * The credentials are sent only to the given host and port pair.
	 */
	public void setCredentials(String host, int port, String user, String password) {
		client.getCredentialsProvider().setCredentials(new AuthScope(host, port), new UsernamePasswordCredentials(user, password));
	}

	public static BasicCookieStore getCookieStore() {
		return cookieStore;
	}

	@Override
	public MethodResult doNetworkRequest(MethodCall methodCall) throws Exception {
		String fullUrl = methodCall.getFullUrl();

		HttpEntity entity = null;
		// The match is exact, so "application/json; charset=UTF-8" does not select the JSON body.
		// Values go into the object as they are, not as strings.
		if (methodCall.getHeaders().containsKey("Content-Type") && methodCall.getHeaders().get("Content-Type").equals("application/json")) {
			JSONObject o = new JSONObject();
			for (Param p : methodCall.getParams()) {
				o.put(p.getName(), p.getValue());
			}
			entity = new StringEntity(o.toString(), getEncoding());
		} else if (methodCall.isMultipart()) {
			entity = buildMultipartEntity(methodCall);
		} else {
			// In this branch even POST and PUT get their parameters in the URL and no body. For
			// a=1, b="x y" and c=null the query is "a=1&b=x+y&c=".
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			for (Param p : methodCall.getParams()) {
				nameValuePairs.add(new BasicNameValuePair(p.getName(), p.valueAsString()));
			}
			if (methodCall.getParams().size() > 0) {
				// The query is appended directly, so fullUrl must not already contain "?".
				fullUrl += "?";
				fullUrl += URLEncodedUtils.format(nameValuePairs, getEncoding());
			}
		}

		HttpRequestBase requestBase = null;

		// Only POST and PUT attach the entity. A JSON or multipart body built for a GET or DELETE
		// is not sent.
		if (methodCall.getMethod() == Method.GET) {
			requestBase = new HttpGet(fullUrl);
		} else if (methodCall.getMethod() == Method.DELETE) {
			requestBase = new HttpDelete(fullUrl);
		} else if (methodCall.getMethod() == Method.POST) {
			HttpPost httpPost = new HttpPost(fullUrl);
			httpPost.setEntity(entity);
			requestBase = httpPost;
		} else if (methodCall.getMethod() == Method.PUT) {
			HttpPut httpPut = new HttpPut(fullUrl);
			httpPut.setEntity(entity);
			requestBase = httpPut;
		}

		// Every header of the call is added as given, the Content-Type header included.
		for (String name : methodCall.getHeaders().keySet()) {
			requestBase.addHeader(name, methodCall.getHeaders().get(name));
		}

		HttpResponse response = client.execute(requestBase);
		// The body is read completely before the status code, because doMethod needs both. It is
		// decoded with the client's encoding; an answer without a body (e.g. 204) reads as "".
		String content = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), getEncoding());
		int statusCode = response.getStatusLine().getStatusCode();
		return new MethodResult(statusCode, content);
	}

	/**
	 * Chooses each part by the value's type. A URL opens its connection now and streams under the
	 * file name "file". A File is sent as a file part, and a byte array is first written to a
	 * temporary file and then sent as a file part. Any other value becomes a text/plain part in
	 * the client encoding.
	 */
	private HttpEntity buildMultipartEntity(MethodCall methodCall) throws Exception {

		MultipartEntityBuilder multipartEntity = MultipartEntityBuilder.create();
		multipartEntity.setCharset(Charset.forName(getEncoding()));
		multipartEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		for (Param p : methodCall.getParams()) {
			// Each parameter is logged before its part is added.
			Log.log(p.toString());
			if (p.getValue() instanceof URL) {
				URL url = (URL) p.getValue();
				multipartEntity.addPart(p.getName(), new InputStreamBody(url.openConnection().getInputStream(), "file"));
			} else if (p.getValue() instanceof File) {
				File file = (File) p.getValue();
				multipartEntity.addPart(p.getName(), new FileBody(file));
			} else if (p.getValue() instanceof byte[]) {
				byte[] bytes = (byte[]) p.getValue();
				File file = File.createTempFile("tmp_", "_tmp");
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(bytes);
				fos.close();
				multipartEntity.addPart(p.getName(), new FileBody(file));
			} else {
				multipartEntity.addTextBody(p.getName(), p.valueAsString(), ContentType.create("text/plain", getEncoding()));
			}
		}

		return multipartEntity.build();
	}

	/**
	 * Gives direct access to the underlying client for settings not exposed here.
	 */
	public DefaultHttpClient getClient() {
		return client;
	}

	@Override
	public void cancel() {

	}
}
