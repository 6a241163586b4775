/*
 * Fetches input suggestions for a query and locale on a background thread. Back on the main thread
 * it parses the reply as JSON and passes the collected input strings to the view's results
 * fragment.
 */
package app.async;

import android.os.AsyncTask;
import android.util.Log;

import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.fragment.AssumptionsFragmentHelper;
import com.fenvetra.android.alphalibrary.view.QueryInputView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class InputSuggestTask extends AsyncTask<Void, Void, Object> {
    
    public final WolframAlphaApplication app = WolframAlphaApplication.instance;
    public final String query;
    public final String locale;
    public final QueryInputView view;
    
    public InputSuggestTask(QueryInputView v, String q, String l) {
        this.locale = l;
        this.view = v;
        this.query = q;
    }
    
    @Override
    public final Object doInBackground(Void... params) {
        return  app.getHttpClient().fetch(query, locale, false, true);
    }
    
    @Override
    public final void onPostExecute(Object result) {
        ArrayList<String> inputs = new ArrayList<String>();
        // Any non-String result is dropped without showing or logging anything.
        if (result instanceof String) {
            String resultString = (String)result;
            try {
                JSONObject resultJson = new JSONObject(resultString);
                JSONArray results = resultJson.optJSONArray("results");
                // A missing results array shows nothing, but an empty one still calls
                // showSuggestions with an empty list. Each entry adds its input field, which
                // optString turns into an empty string when absent.
                if (results != null) {
                    for(int i = 0; i < results.length(); i++) {
                        JSONObject resultObj = results.optJSONObject(i);
                        String input = resultObj.optString("input");
                        inputs.add(input);
                    }
                    AssumptionsFragmentHelper fragment = view.resultsFragment;
                    if (fragment != null) {
                        fragment.showSuggestions(inputs);
                    }
                }
            } catch (JSONException je) {
                // Malformed JSON is only logged, with the view's query URL for context.
                Log.e("Wolfram|Alpha", view.queryUrl + "  Exception: " + je);
            }
        }
    }
}
