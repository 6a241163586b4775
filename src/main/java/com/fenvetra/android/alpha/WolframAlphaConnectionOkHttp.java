/*
 * Sends GET requests to the Wolfram|Alpha server through one OkHttp client, which the constructor
 * builds and hands to the application object. A network interceptor sets a fixed User-Agent on
 * each request. requestWolframAlphaServer reports the outcome as its return value, either the
 * response body text or a WAException, instead of throwing.
 */
package com.fenvetra.android.alpha;

import android.util.Log;

import com.fenvetra.alpha.WAException;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The WolframAlphaConnection class uses OkHttp to send a request to the Wolfram|Alpha
 * server and returns the response body, or a WAException if the request failed.
 */
public class WolframAlphaConnectionOkHttp {
   private static final String DEFAULT_USER_AGENT = "Wolfram|Alpha Java Binding 1.1";

   private WolframAlphaApplication mWolframAlphaApplication;
   private OkHttpClient mOkHttpClient;

   WolframAlphaConnectionOkHttp() {
      mWolframAlphaApplication = WolframAlphaApplication.getWolframAlphaApplication();

      // As a network interceptor it runs for each request OkHttp actually sends, including
      // redirects, and header() replaces any User-Agent already set.
      mOkHttpClient = new OkHttpClient.Builder().addNetworkInterceptor(
              new UserAgentInterceptor(DEFAULT_USER_AGENT)).build();
      mWolframAlphaApplication.setOkHttpClient(mOkHttpClient);
   }

   public class UserAgentInterceptor implements Interceptor {
      private final String userAgent;

      public UserAgentInterceptor(String userAgent) {
         this.userAgent = userAgent;
      }

      @Override
      public Response intercept(Interceptor.Chain chain) throws IOException {
         Request originalRequest = chain.request();
         Request requestWithUserAgent = originalRequest.newBuilder()
                 .header("User-Agent", userAgent)
                 .build();
         return chain.proceed(requestWithUserAgent);
      }
   }

   /**
    * Callers must check the type of the result. A String holds the body of a successful response,
    * and a WAException marks an unsuccessful status or any thrown exception, such as a bad URL or
    * an I/O failure. execute() blocks the calling thread until the response arrives.
    */
   public Object requestWolframAlphaServer(String httpString) {

      Object returnResult = "";
      WAException waException = null;

      try {
         Request getRequest = new Request.Builder()
                 .url(httpString)
                 .build();
         Response getResponse = mOkHttpClient.newCall(getRequest).execute();
         Log.i("Wolfram|Alpha", "" + getResponse);

         if (getResponse.isSuccessful()) {
            returnResult = getResponse.body().string();

         } else {
            // The body of an unsuccessful response is never read, so the response is closed here
            // to release its connection.
            getResponse.close();
            waException = new WAException(mWolframAlphaApplication.getString(R.string.issue_communicating_with_wolfram_alpha_server));
         }
      } catch (Exception e) {
         waException = new WAException(e);
         Log.e("Wolfram|Alpha", "WolframAlphaConnection Request Exception: " + e);
      }

      if (waException != null) {
         returnResult = waException;
      }

      return returnResult;
   }
}
