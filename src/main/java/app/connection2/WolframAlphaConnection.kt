/*
 * Issues HTTP requests for the app and tracks image-load requests, with the constructor's kind
 * deciding what target and client hold: kind 1 keeps a weakly keyed set plus a strong HashSet of
 * Glide requests, kind 2 keeps a bare placeholder, and any other kind binds to the application
 * singleton and builds a shared OkHttpClient. requestOrFallback sends through the application's
 * OAuth client when the stored pro data has a non-empty oauth_token, and otherwise hands off to
 * request, which runs a blocking OkHttp call. Both return failures as WAException values instead
 * of throwing them. removeRequest and the size shown by toString only work with kind 1's sets.
 */
package app.connection2

import calls.HttpClientFactory
import com.github.scribejava.core.model.Verb
import com.fenvetra.alpha.WAException
import com.fenvetra.android.alpha.R
import com.fenvetra.android.alphalibrary.WolframAlphaApplication
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity
import android.util.Log
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.InterruptedIOException
import java.util.Collections
import java.util.HashSet
import java.util.WeakHashMap
import java.util.concurrent.TimeUnit
import java.util.logging.Level
import java.util.logging.Logger

class WolframAlphaConnection(val kind: Int) {

    /**
     * Holds the weak request set for kind 1, a placeholder for kind 2 and the application for
     * other kinds; later methods cast it to the type they expect.
     */
    val target: Any
    var paused: Boolean = false
    /**
     * Holds the strong HashSet for kind 1, stays null for kind 2, and for other kinds holds the
     * OkHttpClient that request and cancelDisallowedCalls cast it to.
     */
    var client: Any? = null

    init {
        when (kind) {
            1 -> {
                target = Collections.newSetFromMap(WeakHashMap<Any, Boolean>())
                client = HashSet<Any>()
            }
            2 -> {
                target = Any()
            }
            else -> {
                val app = WolframAlphaApplication.instance
                target = app
                paused = false
                // Reuses the client already stored on the application, so every connection shares
                // one pool and dispatcher; a fresh client is built only when none is stored, for
                // example after request clears it.
                client = app.httpClient ?: OkHttpClient()
                val sb = StringBuilder().append(app.getString(R.string.secret_or_salt_1_key))
                val concurrent = app.shouldDecorateAppName()
                val serverURL = app.getAppVersionName()
                // The User-Agent is the fixed app name, decorated when shouldDecorateAppName is
                // true, then a space and the version name.
                val userAgent = StringBuilder().append(
                    if (concurrent) {
                        WolframAlphaActivity.decorateAppName("Wolfram Alpha Classic Android App")
                    } else {
                        "Wolfram Alpha Classic Android App"
                    },
                ).append(" ").append(serverURL).toString()
                val builder = (client as OkHttpClient).newBuilder()
                val timeout = 600L
                // 600 seconds gives 600000 ms, which is above zero and within Int range, so both
                // checks pass.
                val timeoutMillis = TimeUnit.SECONDS.toMillis(timeout)
                require(timeoutMillis <= Int.MAX_VALUE) { "timeout too large" }
                require(timeoutMillis != 0L) { "timeout too small" }
                builder.callTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                // A network interceptor runs on every network attempt, including redirects and
                // retries. Because header() replaces any existing value, the copies stacked up by
                // rebuilding from the shared client still leave a single User-Agent.
                val interceptor = Interceptor { chain -> chain.proceed(chain.request().newBuilder().header("User-Agent", userAgent).build()) }
                builder.networkInterceptors().add(interceptor)
                builder.retryOnConnectionFailure(true)
                val newClient = builder.build()
                this.client = newClient
                Logger.getLogger(WolframAlphaConnection::class.java.name).level = Level.FINE
                sb.append(app.getString(R.string.key_secret_or_salt_2))
                app.httpClient = newClient
                app.getString(R.string.three_secret_or_salt_key)
            }
        }
    }

    fun removeRequest(cancelable: com.bumptech.glide.request.Request?): Boolean {
        if (cancelable == null) {
            return true
        }
        // Both removals run before the result is tested, so a request held in both sets leaves
        // both of them, and clear() is called once.
        val wasInSet1 = (target as MutableSet<com.bumptech.glide.request.Request>).remove(cancelable)
        val wasInSet2 = (client as HashSet<com.bumptech.glide.request.Request>).remove(cancelable)
        val success = wasInSet2 || wasInSet1
        if (success) {
            cancelable.clear()
        }
        return success
    }

    fun request( url: String, errorMessage: String?, expectUtf8Xml: Boolean, returnRaw: Boolean ): Any?
    {
        val app = target as WolframAlphaApplication
        val isAutocomplete = url.contains( "api/autocomplete/" )

        var returnObject: Any? = null
        var result: Any? = null
        try
        {
            val cardHolder = Request.Builder()
            cardHolder.url( url )
            val request = cardHolder.build()
            // Reads as isAutocomplete || (serverSwitched && !paused). Once a server switch has
            // been seen, paused becomes true, so later non-autocomplete calls skip the sweep until
            // an autocomplete call runs while serverSwitched is false and resets paused.
            if ( isAutocomplete || app.serverSwitched && ! paused )
            {
                paused = app.serverSwitched
                cancelDisallowedCalls()
            }
            // Blocks the calling thread until the response arrives or the 600-second call timeout
            // ends it.
            val response = ( client as OkHttpClient ).newCall( request ).execute()
            returnObject = response
            val responseBody = response.body
            Log.i( "Wolfram|Alpha", "" + stripAppId( response.toString() ) )
            if ( response.isSuccessful )
            {
                // The content-type test is a case-sensitive substring match, so a header reading
                // "charset=UTF-8" fails it and yields a WAException.
                if ( !expectUtf8Xml || responseBody != null && responseBody.contentType() != null && responseBody.contentType().toString().contains( "text/xml" ) && responseBody.contentType().toString().contains( "charset=utf-8" ) )
                {
                    // With returnRaw the body is read whole into a String. Without it the open
                    // Response itself is returned, and the caller owns closing it.
                    if ( returnRaw )
                    {
                        returnObject = responseBody!!.string()
                    }
                }
                else
                {
                    result = WAException(errorMessage)
                    returnObject = null
                    response.close()
                }
            }
            else
            {
                result = WAException( errorMessage )
                returnObject = null
                response.close()
            }
        }
        catch ( e: Exception )
        {
            // Timeouts from OkHttp arrive as InterruptedIOException and get the app's own
            // localized message rather than the exception text.
            if ( e is InterruptedIOException )
            {
                result = WAException( app.getString( R.string.interruptedioexception ) )
            }
            else
            {
                result = WAException( e )
            }
            returnObject = null
            if ( isAutocomplete && app.shouldRetryWithFallback( url, result as WAException ) ) {
                // Retry autocomplete once against the fallback server and return the retry's result.
                val fallbackUrl = url.replace( app.getApiServerHost( app.apiServer, false ), app.getApiServerHost( app.apiServer, true ) )
                // The flag is set before the retry, so it stays set whether or not the retry
                // succeeds.
                app.fallbackServerActive = true
                return request( fallbackUrl, errorMessage, expectUtf8Xml, returnRaw )
            }
            else
            {
                if ( isAutocomplete && ( url.contains( "devel.answerengine.example" ) || url.contains( "test.answerengine.example" ) ) )
                {
                    app.queryService = null
                    app.httpClient = null
                }
                Log.e( "Wolfram|Alpha", "WolframAlphaConnection Request Exception: " + e )
            }
        }
        // A recorded failure always wins. On success the caller receives the Response or its body
        // String.
        return if (result != null) {
            result
        } else {
            returnObject
        }
    }

    fun requestOrFallback(url: String, errorMessage: String, expectUtf8Xml: Boolean, returnRaw: Boolean): Any?
    {
        val app = target as WolframAlphaApplication
        val g0 = app.proData
        // A missing pro data object or an absent or empty token routes the call to request at the
        // end instead.
        if ( g0 != null && !( g0.oauthResults["oauth_token"] ?: "" ).isEmpty() )
        {
            try
            {
                if ( returnRaw )
                {
                    Log.i( "Wolfram|Alpha", stripAppId( url ) )
                }
                val proData = app.proData
                // proData is read again here and may differ from the earlier read.
                if ( app.oauthClient == null || proData == null || ( proData.oauthResults["oauth_token"] ?: "" ).isEmpty() )
                {
                    app.oauthClient = HttpClientFactory( 14 )
                }
                val status = app.oauthClient!!.service().execute( Verb.GET, url )
                if ( returnRaw )
                {
                    Log.i( "Wolfram|Alpha", "" + stripAppId( status!!.toString() ) )
                }
                // Status codes 200 through 399 count as success, so redirects are accepted here.
                if ( status.code >= 200 && status.code < 400 )
                {
                    if ( expectUtf8Xml )
                    {
                        // Tries two header casings. When both are missing the type is empty and
                        // fails the XML check below.
                        val contentType = status.headers["Content-Type"] as String? ?: status.headers["content-type"] as String? ?: ""
                        if ( !contentType.contains( "text/xml" ) || !contentType.contains( "charset=utf-8" ) )
                        {
                            return WAException( errorMessage )
                        }
                    }
                    if ( returnRaw )
                    {
                        return status.body
                    }
                } else return WAException( errorMessage )
                return status
            }
            catch ( e: Exception )
            {
                // Failures on this path are wrapped and returned directly, with no retry through
                // request.
                val e1 = WAException( e )
                Log.e( "Wolfram|Alpha", "WolframAlphaConnection Request Exception: " + e )
                return e1
            }
        }
        return request( url, errorMessage, expectUtf8Xml, returnRaw )
    }

    fun cancelDisallowedCalls()
    {
        val httpClient = client as OkHttpClient
        val dispatcher = httpClient.dispatcher
        // queuedCalls copies the queued calls under the dispatcher's lock; they are cancelled
        // after it is released. Only queued calls are examined.
        val calls = dispatcher.queuedCalls()
        for (call in calls) {
            val allowedHosts = call.request().url.host
            if (! allowedHosts.contains((target as WolframAlphaApplication).apiHost)) {
                call.cancel()
            }
        }
    }

    override fun toString(): String
    {
        return when ( kind )
        {
            1 ->
            {
                // Entries vanish from the weak set once their keys are garbage collected, so
                // numRequests can drop without any call to removeRequest.
                super.toString() + "{numRequests=" + (target as Set<*>).size + ", isPaused=" + paused + "}"
            }
            else ->
            {
                super.toString()
            }
        }
    }

    companion object
    {
        // Drops the first query parameter (the app id) from a URL before it is logged.
        @JvmStatic
        fun stripAppId(errorMessage: String): String {
            // For example, "path?appid=K&i=q" becomes "path" + "&i=q", giving "path&i=q"; a string
            // lacking any of "appid", "?" or "&" is returned unchanged.
            return if ( errorMessage.contains( "appid" ) && errorMessage.contains( "?" ) && errorMessage.contains( "&" ) ) errorMessage.substring( 0, errorMessage.indexOf( "?" ) ) + errorMessage.substring( errorMessage.indexOf( "&" ) ) else errorMessage
        }
    }
}
