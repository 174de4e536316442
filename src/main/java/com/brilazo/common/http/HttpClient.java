/*
 * Builds one shared OkHttpClient with 10-second timeouts, a cookie jar backed by
 * PersistentCookieStore, and an interceptor that adds from_type and version headers to every
 * request. getInstance hands out that instance, and clearCookies and loadCookies reach the jar
 * through it. The static helpers render a request's form body for logging.
 */
package com.brilazo.common.http;

import android.content.Context;

import com.brilazo.common.store.CookieStore;
import com.brilazo.common.store.PersistentCookieStore;
import com.brilazo.common.util.AppUtils;
import com.brilazo.common.util.LogUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClient {
	private OkHttpClient client;
	private String appVersion;
	static HttpClient instance;
	private Context appContext;

	public HttpClient(Context context) {
		// This must run before the builder below, because the inner PersistentCookieJar
		// constructor reads appContext to create its store.
		appContext = context;
		client = new OkHttpClient().newBuilder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS)
				.writeTimeout(10, TimeUnit.SECONDS).cookieJar(new PersistentCookieJar())
				.addInterceptor(new Interceptor() {
					@Override
					public Response intercept(Chain chain) throws IOException {
						Request original = chain.request();
						// appVersion is read each time a request passes through, so assigning it
						// after build at the end of the constructor still takes effect.
						Request request = original.newBuilder().addHeader("from_type", "android").addHeader("version",
								appVersion).build();
						return chain.proceed(request);
					}
				}).build();
		appVersion = AppUtils.getVersionName(context);
	}

	public static HttpClient getInstance(Context context) {
		if (instance == null) {
			// Only the application context is kept, so the shared instance does not hold on to a
			// passed activity.
			instance = new HttpClient(context.getApplicationContext());
		}
		return instance;
	}

	public static String bodyToString(RequestBody requestBody) {
		StringBuilder stringBuilder = new StringBuilder();
		// Only form bodies are rendered, and a null or any other body gives an empty string.
		// Fields a=1 and b=2 become "a=1&b=2".
		if (requestBody instanceof FormBody) {
			FormBody body = (FormBody) requestBody;
			for (int i = 0; i < body.size(); i++) {
				stringBuilder.append(body.name(i) + "=" + body.value(i) + "&");
			}
			// drop the trailing '&'
			if (stringBuilder.length() > 0) {
				stringBuilder.delete(stringBuilder.length() - 1, stringBuilder.length());
			}
		}
		return stringBuilder.toString();
	}

	public static void logRequest(Request request) {
		// A request without a form body still logs the URL followed by a bare "?".
		LogUtils.log("Okhttp", "tree url:" + request.url() + "?" + bodyToString(request.body()));
	}

	public static void clearCookies(Context context) {
		// This goes through getInstance, so calling it first creates the shared client.
		CookieJar cookieJar = HttpClient.getInstance(context).getClient()
				.cookieJar();
		if(cookieJar instanceof HttpClient.PersistentCookieJar){
			((HttpClient.PersistentCookieJar)cookieJar).clearCookies();
		}
	}

	/**
	 * The class is inner rather than static so it can reach the outer appContext. Each request
	 * loads cookies for its URL from the store, and each response saves its cookies back.
	 */
	private class PersistentCookieJar implements CookieJar {
		private CookieStore store;

		public PersistentCookieJar() {
			this.store = new PersistentCookieStore(appContext);
		}
		public void clearCookies(){
			store.removeAll();
		}
		@Override
		public List<Cookie> loadForRequest(HttpUrl url) {
			return store.get(url);
		}

		@Override
		public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
			StringBuilder sbAssistLog = new StringBuilder();
			for (Cookie cookie : cookies) {
				sbAssistLog.append(cookie.name() + "  " + cookie.value() + " ");
			}
			store.add(url, cookies);
		}
	}
	public List<Cookie> loadCookies(String url) throws MalformedURLException {
		// new URL throws MalformedURLException for an unparseable string before the jar is asked.
		return client.cookieJar().loadForRequest(HttpUrl.get(new URL(url)));
	}

	public OkHttpClient getClient() {
		return client;
	}
}
