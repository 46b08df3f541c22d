package com.obvivio.launcher.theme.ios10.net;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.IOException;

/**
 * Runs requests through Apache HttpClient.
 */
public class MyHttpClient {

	public HttpGet createHttpGet(String url) {
		return new HttpGet(url);
	}

	/**
	 * A new client for each request: a response left unread (an error code, or 416 on a resume)
	 * keeps its connection, and a shared client would wait for it on the next request.
	 */
	@SuppressWarnings("deprecation")
	public HttpResponse executeHttpRequest(HttpRequestBase request) throws IOException {
		return new DefaultHttpClient().execute(request);
	}
}
