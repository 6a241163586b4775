package app.suggest;

import com.fenvetra.android.alphalibrary.view.QueryInputView;
import com.fenvetra.nblite.mcore.InstantMathResult;

/**
 * The suggestion thread QueryInputView.fetchSuggestions starts while the application has a
 * suggestionProvider (the InstantMath engine). It asks the engine for the text's result and posts
 * the input preview (QueryFragment2.setQueryPreview, "bottomInstantMath") through the view's
 * handler: the exact result, then the approximate one where it differs; none clears the preview.
 */
public final class SuggestionRunnable implements Runnable {
    public final QueryInputView view;
    public final String text;
    public final int kind;
    public final boolean flag;

    public SuggestionRunnable(QueryInputView view, String text, int kind, boolean flag) {
        this.view = view;
        this.text = text;
        this.kind = kind;
        this.flag = flag;
    }

    @Override
    public final void run() {
        InstantMathResult result = view.application.suggestionProvider.getResult(text);
        String preview = result == null ? null : result.getExactResult().equals(result.getApproximateResult())
                ? result.getExactResult() : result.getExactResult() + "  =  " + result.getApproximateResult();
        view.pendingUpdate = () -> view.resultsFragment.setQueryPreview(preview, preview != null);
        view.handler.post(view.pendingUpdate);
    }
}
