/*
 * Builds the one OkHttp client the app uses for Wolfram|Alpha traffic and runs blocking GET
 * requests through it. The constructor sets a long read timeout and a network interceptor that
 * stamps a fixed User-Agent. When the configured server is not the production one, it downloads a
 * CA certificate with that client and rebuilds the client so TLS trusts that CA. The finished
 * client goes to Glide for image loads and is stored on the application object.
 */
package com.fenvetra.android.alpha.connection;

import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.fenvetra.alpha.WAException;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.WolframAlphaApplication;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WolframAlphaConnectionOkHttp {

    /**
     * Sent on every request by UserAgentInterceptor.
     */
    private static final String DEFAULT_USER_AGENT       = "Wolfram|Alpha Java Binding 1.1";

    private WolframAlphaApplication mWolframAlphaApplication;
    private OkHttpClient mOkHttpClient;

    public WolframAlphaConnectionOkHttp() {
        mWolframAlphaApplication = WolframAlphaApplication.getWolframAlphaApplication();
        mOkHttpClient = new OkHttpClient.Builder()
                .readTimeout(600L, TimeUnit.SECONDS)
                .addNetworkInterceptor(new UserAgentInterceptor(DEFAULT_USER_AGENT))
                .build();
        // For non-production servers this runs a blocking download on the calling thread, so
        // construction can wait on the network. On failure the client comes back without the extra
        // CA.
        mOkHttpClient = downloadWolframCACertificateAndMakeCAKnownForNonProductionServers(mOkHttpClient);

        //Make the OkHttpClient used by WolframAlpha also used by Glide for the requests it makes to the server.
        Glide.get(mWolframAlphaApplication).getRegistry().replace(GlideUrl.class, InputStream.class,
                new OkHttpUrlLoader.Factory(mOkHttpClient));

        //We need the OkHttpClient to be WolframAlpha wide.
        mWolframAlphaApplication.setOkHttpClient(mOkHttpClient);
    }

    /**
     * Builds a trust manager factory whose key store holds only the given certificate. The
     * resulting managers accept chains that end at that CA, not at the platform's system CAs.
     */
    public static TrustManagerFactory getTrustManagersOfTheWolframCA(Certificate wolfram_ca_certificate)
            throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {
        // Create a KeyStore containing our trusted CAs
        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        // Loading with a null stream initialises an empty in-memory key store; setCertificateEntry
        // throws KeyStoreException on an unloaded one.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", wolfram_ca_certificate);

        // Create a TrustManager that trusts the CAs in our KeyStore
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory trustManagersOfTheWolframCA = TrustManagerFactory.getInstance(tmfAlgorithm);
        trustManagersOfTheWolframCA.init(keyStore);
        return trustManagersOfTheWolframCA;
    }

    /**
     * Returns a copy of the client and applies the download-and-trust step only when the server
     * string differs from the production server string. The CA is fetched over the unmodified
     * copy, so that first request uses the default trust.
     */
    private static OkHttpClient downloadWolframCACertificateAndMakeCAKnownForNonProductionServers(OkHttpClient okHttpClient) {
        OkHttpClient okHttpClientWithLongerReadTimeout = okHttpClient.newBuilder()
                .readTimeout(600L, TimeUnit.SECONDS)
                .build();
        WolframAlphaApplication wolframAlphaApplication = WolframAlphaApplication.getWolframAlphaApplication();
        //Download the Wolfram CA from the staging and testing servers.
        if (!wolframAlphaApplication.getServer().equals(wolframAlphaApplication.getString(R.string.production_server))) {
            Request request = new Request.Builder()
                    .url(wolframAlphaApplication.getString(R.string.wolfram_ca3_certificate_url))
                    .build();
            try {
                Response response = okHttpClientWithLongerReadTimeout.newCall(request).execute();
                Log.i("Wolfram|Alpha", "" + response);
                // The body stream is passed on; makeWolframCAKnown closes it after parsing.
                okHttpClientWithLongerReadTimeout = makeWolframCAKnown(
                        (Objects.requireNonNull(response.body())).byteStream(),
                        okHttpClientWithLongerReadTimeout);
            } catch (IOException e) {
                Log.e("Wolfram|Alpha", "Downloading the certificate exception " + e);
            }
        }
        return okHttpClientWithLongerReadTimeout;
    }

    /**
     * Parses one X.509 certificate from the stream, records it on the application and returns a
     * client that trusts only that CA. Any exception is printed, and the client comes back with
     * whatever builder steps finished before it, so a parse failure leaves it unchanged.
     */
    private static OkHttpClient makeWolframCAKnown(InputStream inputStream, OkHttpClient okHttpClient) {
        InputStream caInput = null;
        try {
            String certificateType = "X.509";
            CertificateFactory cf = CertificateFactory.getInstance(certificateType);
            caInput = new BufferedInputStream(inputStream);
            Certificate ca = cf.generateCertificate(caInput);
            // The certificate is stored before the trust setup, so the application keeps it even
            // if a later step fails.
            WolframAlphaApplication.getWolframAlphaApplication().setCertificate(ca);
            Log.i("Wolfram|Alpha", "ca=" + ((X509Certificate) ca).getSubjectDN());

            TrustManagerFactory tmf = getTrustManagersOfTheWolframCA(ca);

            // Create an SSLContext that uses our TrustManager
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, tmf.getTrustManagers(), null);
            okHttpClient = okHttpClient.newBuilder()
                    .sslSocketFactory(context.getSocketFactory(), (X509TrustManager) tmf.getTrustManagers()[0])
                    .build();
            // Host names are checked against the certificate by the default verifier.
            HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
            okHttpClient = okHttpClient.newBuilder()
                    .hostnameVerifier(hostnameVerifier)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the buffered wrapper also closes the response body stream underneath it.
            if (caInput != null) {
                try {
                    caInput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return okHttpClient;
    }

    /*
     * Requests the given url, and returns either the response, its body as a
     * string, or a WAException if something went wrong.
     */
    public Object requestWolframAlphaServer(String url, boolean isQuery, boolean mimeValid) {
        // Exactly one of result or error is returned, so the caller must check the type. When an
        // open Response comes back, the caller owns closing it.
        Exception error = null;
        Object result = null;
        try {
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            Response response = mOkHttpClient.newCall(request).execute();
            Log.i("Wolfram|Alpha", "" + response);

            // Does this have to be an XML request?
            if (response.isSuccessful() && (!isQuery || (Objects.requireNonNull(response.body()).contentType() != null
                    && Objects.requireNonNull(response.body().contentType()).toString().equals("text/xml;charset=utf-8")))) {
                if (mimeValid) {
                    // string() reads the whole body and closes it.
                    result = (Objects.requireNonNull(response.body())).string();
                } else {
                    result = response;
                }
                error = null;
            } else {
                // The response is closed here because it is not handed back on this path.
                response.close();
                error = new WAException(mWolframAlphaApplication.getString(R.string.issue_communicating_with_wolfram_alpha_server));
            }
        } catch (Exception e) {
            // Any failure, including a NullPointerException from a missing body, becomes a
            // WAException that wraps the cause.
            error = new WAException(e);
            Log.e("Wolfram|Alpha", "WolframAlphaConnection Request Exception: " + e);
        }
        return (error == null) ? result : error;
    }

    public class UserAgentInterceptor implements Interceptor {
        private final String userAgent;

        public UserAgentInterceptor(String userAgent) {
            this.userAgent = userAgent;
        }

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request originalRequest = chain.request();
            // header() replaces any existing User-Agent. A network interceptor runs after OkHttp
            // adds its default one, so this value wins.
            Request requestWithUserAgent = originalRequest.newBuilder()
                    .header("User-Agent", userAgent)
                    .build();
            return chain.proceed(requestWithUserAgent);
        }
    }
}
