/*
 * Holds the parts of an outgoing OAuth request: verb, URL, query and body parameters, headers,
 * optional text body and OAuth parameters. A second constructor reuses the same fields for
 * executors, listeners and an object pool, so which cast is valid depends on kind. buildUrl and
 * toString assume kind 0.
 */
package app.connection2;

import com.github.scribejava.core.model.Verb;

import check.Checks;
import executor.TaskExecutor;
import helper.TaggedCallback;
import params.ParamList;
import pool.ObjectPools;

import java.util.HashMap;
import java.util.TreeMap;

public final class OAuthRequest {

    public final Object queryParams;
    public final Object bodyParams;
    public final Object headers;
    public Object body;
    public final Object verb;
    public final Object url;
    public final Object oauthParams;

    // 0 for an OAuth request; 1 when the fields hold executors and listeners instead.
    public final int kind;

    public OAuthRequest(Verb verb, String url) {
        kind = 0;
        queryParams = new ParamList(4);
        bodyParams = new ParamList(4);
        // Header names compare case-insensitively, so putting "content-type" replaces an earlier
        // "Content-Type".
        headers = new TreeMap(String.CASE_INSENSITIVE_ORDER);
        oauthParams = new HashMap();
        this.verb = verb;
        this.url = url;
    }

    /**
     * Each field receives a value of a different type than its name implies; only code that checks
     * kind == 1 may read them this way.
     */
    public OAuthRequest(TaskExecutor firstExecutor, TaskExecutor secondExecutor, TaskExecutor thirdExecutor,
                 TaskExecutor fourthExecutor, com.bumptech.glide.load.engine.b_2 firstListener,
                 com.bumptech.glide.load.engine.b_2 secondListener) {

        kind = 1;
        // The pool is created with a callback tagged 19 that holds this request.
        oauthParams = ObjectPools.create(150, new TaggedCallback(19, this));

        this.url = firstExecutor;
        this.body = secondExecutor;
        this.verb = thirdExecutor;
        this.queryParams = fourthExecutor;
        this.bodyParams = firstListener;
        this.headers = secondListener;
    }

    public void addOAuthParameter(String key, String value) {
        ((HashMap) oauthParams).put(key, value);
    }

    public String buildUrl() {
        ParamList queryParams = (ParamList) this.queryParams;
        String url = (String) this.url;

        // Dereferencing throws NullPointerException if the query list is null, before the URL
        // check.
        queryParams.getClass();
        Checks.checkNotNull(url, "Cannot append to null URL");
        String query = queryParams.asEncodedString();

        // No query parameters means the URL is returned unchanged.
        if (query.equals("")) {
            return url;
        } else {
            return url + (url.indexOf(63) == -1 ? Character.valueOf('?') : "&") + query;
        }
    }

    @Override
    public String toString() {
        if (kind != 0) {
            return super.toString();
        } else {
            Verb verb = (Verb) this.verb;
            String url = (String)this.url;
            return "@Request(" + verb + ' ' + url + ')';
        }
    }
}
