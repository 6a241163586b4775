package calls;

import com.github.scribejava.core.model.Response;
import com.github.scribejava.core.model.Verb;

import java.io.IOException;

/**
 * Client of the signed (OAuth) route of WolframAlphaConnection.requestOrFallback, kind 14. The
 * signing service it stands for (app/connection2/OAuthService) is not in the build, so execute
 * fails, and requestOrFallback reports that failure as a WAException.
 */
public final class HttpClientFactory {
	public final int kind;

	public HttpClientFactory(int kind) {
		this.kind = kind;
	}

	public final HttpClientFactory service() {
		return this;
	}

	public final Response execute(Verb verb, String url) throws IOException {
		throw new IOException("Signed requests are not available: " + verb + " " + url);
	}
}
