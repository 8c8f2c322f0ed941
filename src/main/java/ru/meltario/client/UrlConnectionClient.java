/*
 * Sends one MethodCall over HttpURLConnection and returns the status code and body text as a
 * MethodResult. Params are URL-encoded into name=value pairs. For a plain call they are appended
 * to the URL. For a multipart call each param becomes a file part or a form field written through
 * MultipartUtility. Headers from the call are set after the Cache-Control header, so a call header
 * with that name replaces it. cancel does nothing, so a started request runs until the connection
 * ends.
 */
package ru.meltario.client;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import ru.meltario.Log;
import ru.meltario.Utils;

public class UrlConnectionClient extends HttpClient {

    public UrlConnectionClient(Context context, String encoding) {
        super(context, null);
        setEncoding(encoding);
    }

    @Override
    public void cancel() {
        // ignore
    }

    @Override
    public MethodResult doNetworkRequest(MethodCall call) throws Exception {
        String urlString = call.getFullUrl();
        String paramsString = "";
        // Pairs are joined with "&" and values are encoded with the client's encoding, so q="a b"
        // and n=1 give "q=a+b&n=1".
        for (Param p : call.getParams()) {
            if (paramsString.length() > 0) {
                paramsString += "&";
            }
            paramsString += p.getName();
            paramsString += "=";
            paramsString += URLEncoder.encode(p.valueAsString(), getEncoding());
        }
        // Params go in the query string for every method except multipart, whose body carries
        // them.
        if (call.getParams().size() > 0 && !call.isMultipart()) {
            urlString += "?";
            urlString += paramsString;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(urlString).openConnection();
        connection.setRequestMethod(call.getMethod().toString());
        // Only POST and PUT open the connection for writing a body.
        if (call.getMethod() == Method.POST || call.getMethod() == Method.PUT) {
            connection.setDoOutput(true);
        }
        connection.setRequestProperty("Cache-Control", "no-cache");
        for (String key : call.getHeaders().keySet()) {
            connection.setRequestProperty(key, call.getHeaders().get(key));
        }
        if (call.isMultipart()) {
            MultipartUtility multipart = new MultipartUtility(connection, getEncoding());
            for (Param p : call.getParams()) {
                Log.log(p.toString());
                // URL and byte array values are sent under the name "file", while a File keeps its
                // own name.
                String filename = "file";
                InputStream stream = null;
                if (p.getValue() instanceof URL) {
                    URL url = (URL) p.getValue();
                    stream = url.openConnection().getInputStream();
                } else if (p.getValue() instanceof File) {
                    File file = (File) p.getValue();
                    filename = file.getName();
                    stream = new FileInputStream(file);
                } else if (p.getValue() instanceof byte[]) {
                    byte[] bytes = (byte[]) p.getValue();
                    stream = new ByteArrayInputStream(bytes);
                }
                // Any value that is not a URL, File or byte array goes as a text field holding
                // valueAsString.
                if (stream != null) {
                    multipart.addFilePart(p.getName(), filename, stream);
                } else {
                    multipart.addFormField((p.getName()), p.valueAsString());
                }
            }
            multipart.finish();
        }
        // Reading the status sends the request; an error status has its body on the error stream.
        int statusCode;
        String answer;
        try {
            statusCode = connection.getResponseCode();
            // A status of 400 or above, such as 404, is read from the error stream, which can be
            // null, so the answer falls back to an empty string.
            InputStream body = statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            answer = body == null ? "" : Utils.streamToString(body, getEncoding());
        } finally {
            // The connection is released even when reading the response throws, and the exception
            // still reaches the caller.
            connection.disconnect();
        }
        return new MethodResult(statusCode, answer);
    }
}
