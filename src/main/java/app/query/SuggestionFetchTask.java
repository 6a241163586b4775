/*
 * Fetches autocomplete suggestions for a query input view. The query service requests url in the
 * background. On the main thread, a String response is parsed as JSON, and the input field of each
 * entry in its results array is passed to the view's results fragment as autocomplete buttons.
 */
package app.query;

import android.os.AsyncTask;
import android.util.Log;

import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.fragment.QueryFragment2;
import com.fenvetra.android.alphalibrary.view.QueryInputView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public final class SuggestionFetchTask extends AsyncTask<Void, Void, Object> {
	public final WolframAlphaApplication app = WolframAlphaApplication.instance;
	public final QueryInputView inputView;
	public final String url;
	public final String errorMessage;

	public SuggestionFetchTask(QueryInputView inputView, String url, String errorMessage) {
		this.errorMessage = errorMessage;
		this.inputView = inputView;
		this.url = url;
	}

	@Override
	public final Object doInBackground(Void... unused) {
		return this.app.getQueryService().request(this.url, this.errorMessage, false, true);
	}

	@Override
	public final void onPostExecute(Object obj) {
		QueryInputView queryInputView = this.inputView;

		// Any non-String response is ignored, and no buttons change.
		if (obj instanceof String) {
			try {
				JSONObject jSONObject;
				jSONObject = new JSONObject((String) obj);
				JSONArray optJSONArray = jSONObject.optJSONArray("results");
				ArrayList autoCompleteList = new ArrayList();

				// Without a results array, or without a results fragment, nothing is shown.
				if (optJSONArray != null) {
					for (int i = 0; i < optJSONArray.length(); i++) {
						autoCompleteList.add(optJSONArray.optJSONObject(i).optString("input"));
					}
					QueryFragment2 queryFragment2 = queryInputView.resultsFragment;

					if (queryFragment2 != null) {
						queryFragment2.showAutocompleteButtons(autoCompleteList);
					}
				}
			} catch (JSONException e) {
				// Malformed JSON is only logged, prefixed with the view's logPrefix.
				String lOG_TAG = "Wolfram|Alpha";

				Log.e(lOG_TAG, queryInputView.logPrefix + "  Exception: " + e);
			}
		}

	}
}
