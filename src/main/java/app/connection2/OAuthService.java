/*
 * Signs and sends HTTP requests with OAuth 1.0 HMAC-SHA1 credentials. execute builds an
 * OAuthRequest, adds account-specific OAuth parameters and headers, then calls buildSignature and
 * addAuthorizationHeader in that order before handing the request to a RequestClient.
 * buildSignature assembles the signature base string from the method, normalized URL and every
 * parameter. The client is found once through ServiceLoader and released by close.
 */
package app.connection2;

import android.util.Log;

import com.github.scribejava.core.exceptions.OAuthException;
import com.github.scribejava.core.exceptions.OAuthParametersMissingException;
import com.github.scribejava.core.exceptions.OAuthSignatureException;
import com.github.scribejava.core.model.Verb;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;

import check.Checks;
import common.BaseConfig;
import encoding.PercentEncoder;
import helper.TaggedCallback;
import http.RequestClient;
import http.RequestClientProvider;
import model.HttpResult;
import model.RequestParam;
import params.ParamList;
import util.FontCallback;

import java.io.Closeable;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.TreeMap;

public final class OAuthService
        implements Closeable {
    public final String consumerKey;
    public final String consumerSecret;
    public final RequestClient service;
    public final BaseConfig context;
    public final WolframAlphaApplication app;

    public OAuthService(BaseConfig context, String consumerKey, String consumerSecret, TaggedCallback clientConfig) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
        Iterator iterator = ServiceLoader.load(RequestClientProvider.class).iterator();
        RequestClient client = null;
        // Take the first provider that can create a client.
        while (iterator.hasNext() && (client = ((RequestClientProvider) iterator.next()).createClient(clientConfig)) == null);
        this.service = client;
        this.context = context;
        this.app = WolframAlphaApplication.instance;
    }

    /**
     * Builds the Authorization header from the OAuth parameters: all except oauth_signature are
     * sorted in RequestParam order, then the signature is appended last, giving OAuth a="1",
     * b="2", oauth_signature="…" with values percent-encoded.
     */
    public static void addAuthorizationHeader(OAuthRequest request) {
        HashMap oauthParameters = (HashMap) request.oauthParams;
        ArrayList parameters = new ArrayList();
        for (Map.Entry entry : (Set<Map.Entry>) oauthParameters.entrySet()) {
            if (((String) entry.getKey()).equals("oauth_signature")) continue;
            parameters.add(new RequestParam((String)entry.getKey(), (String)entry.getValue()));
        }
        ArrayList sortedParameters = new ArrayList(parameters);
        Collections.sort(sortedParameters);
        String signature = (String) oauthParameters.get("oauth_signature");
        sortedParameters.add(new RequestParam("oauth_signature", signature));
        StringBuilder header = new StringBuilder("OAuth ");
        for (Object item : sortedParameters) {
            RequestParam oauthParameter = (RequestParam) item;
            // A separator is added only after the first entry, detected by the builder having
            // grown past the "OAuth " prefix.
            if (header.length() > "OAuth ".length()) {
                header.append(", ");
            }
            header.append(oauthParameter.key).append("=\"").append(PercentEncoder.encode(oauthParameter.value)).append('\"');
        }
        String headerValue = header.toString();
        ((TreeMap) request.headers).put("Authorization", headerValue);
    }

    @Override
    public final void close() throws IOException {
        service.close();
    }

    /**
     * Sends the request and returns the client's result; without an application or account it goes
     * out unsigned, with no OAuth parameters or extra headers.
     */
    public final HttpResult execute(Verb method, String url) throws IOException {
        OAuthRequest oAuthRequest = new OAuthRequest(method, url);
        final Verb verb = (Verb) oAuthRequest.verb;
        final TreeMap headers = (TreeMap) oAuthRequest.headers;
        final WolframAlphaApplication application = this.app;
        if (application != null && application.getAccount() != null) {
            application.getAccount().getClass();
            String oauthToken = (String)application.getAccount().getTokens().get("oauth_token");
            String token = (String)application.getAccount().getTokens().get("oauth_token_secret");
            application.getAccount().getClass();
            String version = WolframAlphaActivity.buildUserAgent("Sample Classic Android App");
            final BaseConfig context = this.context;
            ((AccountEnvironment)context).getClass();
            // The access-token endpoint is authenticated with x_auth username and password sent as
            // form data; every other URL uses the stored oauth_token.
            if (url.equals("https://" + AccountEnvironment.getAccountHost() + "/auth/access-token")) {
                oAuthRequest.addOAuthParameter("x_auth_username", application.getAccount().getUsername());
                oAuthRequest.addOAuthParameter("x_auth_password", application.getAccount().getPassword());
                headers.put("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            } else {
                oAuthRequest.addOAuthParameter("oauth_token", oauthToken);
            }
            // A missing token secret becomes empty so the signing key can still be built.
            if (token == null) {
                token = "";
            }
            String userAgent = version + " " + application.getUserAgentSuffix();
            // The introspect endpoint and any API-host URL get a non-null text body, which selects
            // the sendText path below; the JSON content type replaces any form type set above
            // because header names are case-insensitive.
            if (url.equals("https://" + AccountEnvironment.getAccountHost() + "/auth/introspect") || url.contains(application.getApiHost())) {
                oAuthRequest.body = "";
                headers.put("Content-Type", "application/json; charset=utf-8");
                if (url.contains(application.getApiHost())) {
                    headers.put("User-Agent", userAgent);
                }
            }
            ((AccountEnvironment)context).getClass();
            context.getClass();
            new Random();
            // Timestamp is in whole seconds; the nonce adds a random int to those seconds, so it
            // can be negative.
            oAuthRequest.addOAuthParameter("oauth_timestamp",
                    String.valueOf(System.currentTimeMillis() / 1000L));
            SecureRandom random = new SecureRandom();
            oAuthRequest.addOAuthParameter("oauth_nonce", String.valueOf(System.currentTimeMillis() / 1000L + random.nextInt()));
            oAuthRequest.addOAuthParameter("oauth_consumer_key", consumerKey);
            oAuthRequest.addOAuthParameter("oauth_signature_method", "HMAC-SHA1");
            oAuthRequest.addOAuthParameter("oauth_version", "1.0");
            // The signature is computed before oauth_signature exists in the map, so it never
            // signs itself; this must run before addAuthorizationHeader, which reads it.
            try {
                oAuthRequest.addOAuthParameter("oauth_signature", buildSignature(oAuthRequest, token));
            } catch (Exception e) {
                Log.e("SampleApp", "Exception while adding signature " + e);
            }
            try {
                addAuthorizationHeader(oAuthRequest);
            } catch (Exception e) {
                Log.e("SampleApp", "Exception while adding signature " + e);
            }
        }

        // A text body goes out as a string; otherwise the encoded body parameters are sent as
        // bytes in the platform default charset.
        if (oAuthRequest.body != null) {
            HttpResult response = this.service.sendText(headers,
                    verb, oAuthRequest.buildUrl(), (String) oAuthRequest.body);
            return response;
        } else {
            String requestUrl = oAuthRequest.buildUrl();
            String bodyString = ((ParamList) oAuthRequest.bodyParams).asEncodedString();
            byte[] bytes;
            try {
                bytes = bodyString.getBytes(Charset.defaultCharset().name());
            } catch (UnsupportedEncodingException e) {
                throw new OAuthException("Unsupported Charset: " + Charset.defaultCharset().name(), e);
            }
            HttpResult response = this.service.sendBytes(headers,
                    verb, requestUrl, bytes);
            return response;
        }
    }

    /**
     * Returns FontCallback.sign of the base string METHOD&enc(baseUrl)&enc(params), keyed by
     * enc(consumerSecret)&enc(tokenSecret), where enc is PercentEncoder.encode.
     */
    public final String buildSignature(OAuthRequest request, String tokenSecret) {
        String string = "";
        context.getClass();
        HashMap oauthParameters = (HashMap) request.oauthParams;
        String url = (String) request.url;

        // Signing requires at least one OAuth parameter; execute adds several before calling this.
        if (oauthParameters == null || oauthParameters.size() <= 0) {
            throw new OAuthParametersMissingException("Could not find oauth parameters in request: " + request + ". OAuth parameters must be specified with the addOAuthParameter() method", null);
        }
        String method = PercentEncoder.encode(((Verb) request.verb).name());
        // Drop the query and any default port from the base URL.
        String baseK = (!url.startsWith("http://") || !url.endsWith(":80") && !url.contains(":80/") ? (url.startsWith("https://") && (url.endsWith(":443") || url.contains(":443/")) ? url.replaceAll("\\?.*", "").replaceAll(":443", "") : url.replaceAll("\\?.*", "")) : url.replaceAll("\\?.*", "").replaceAll(":80", ""));
        String baseUrl = PercentEncoder.encode(baseK);
        ArrayList arrayList = new ArrayList();
        try {
            String urlQuery;
            ArrayList urlParams = new ArrayList();
            URL urlK = new URL(url);
            urlQuery = urlK.getQuery();
            if (urlQuery != null && !urlQuery.isEmpty()) {
                // Each URL query pair is decoded; a pair without '=' gets an empty value.
                String[] pairs = urlQuery.split("&");

                for(String pair: pairs) {
                    String[] keyValue = pair.split("=", 2);
                    String key = PercentEncoder.decode(keyValue[0]);
                    String value = keyValue.length > 1 ? PercentEncoder.decode(keyValue[1]) : "";
                    urlParams.add(new RequestParam(key, value));
                }
            }
            // Parameters collected: URL query, request query list, body list, then all OAuth
            // parameters, sorted together.
            urlParams.addAll(((ParamList)request.queryParams).items);
            arrayList.addAll(urlParams);
        } catch (MalformedURLException e) {
            throw new OAuthException("Malformed URL", e);
        }

        arrayList.addAll(((ParamList)request.bodyParams).items);
        ArrayList sorted = new ArrayList();
        if (oauthParameters != null && !oauthParameters.isEmpty()) {
            for (Map.Entry entry : (Set<Map.Entry>) oauthParameters.entrySet()) {
                RequestParam oauthParameter = new RequestParam((String)entry.getKey(), (String)entry.getValue());
                sorted.add(oauthParameter);
            }
        }

        arrayList.addAll(sorted);
        ArrayList sorted2 = new ArrayList(arrayList);
        Collections.sort(sorted2);
        if (!sorted2.isEmpty()) {
            StringBuilder out = new StringBuilder();
            Iterator parameter = sorted2.iterator();

            // Each pair is written as &enc(key)=enc(value) and the leading '&' is dropped, so a=1
            // and b=2 give "a=1&b=2".
            while(parameter.hasNext()) {
                RequestParam param = (RequestParam)parameter.next();
                out.append("&");
                String param2 = PercentEncoder.encode(param.key);
                param2 = param2.concat("=");
                param2 = param2.concat(PercentEncoder.encode(param.value));
                out.append(param2);
            }

            string = out.substring(1);
        }

        String str = method + "&" + baseUrl + "&" + PercentEncoder.encode(string);
        String consumerSecret = this.consumerSecret;

        try {
            String base64EncodedString;
            if (!Checks.hasText(str)) {
                throw new IllegalArgumentException(Checks.hasText("Base string can't be null or empty string") ? "Base string can't be null or empty string" : "Received an invalid parameter");
            }

            base64EncodedString = FontCallback.sign(str, PercentEncoder.encode(consumerSecret) + "&" + PercentEncoder.encode(tokenSecret));
            return base64EncodedString;
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException | InvalidKeyException | RuntimeException e) {
            throw new OAuthSignatureException("Error while signing string: " + str, e);
        }
    }
}
