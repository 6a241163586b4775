package app.suggest;

import com.fenvetra.android.alphalibrary.view.QueryInputView;

/**
 * The suggestion thread QueryInputView.fetchSuggestions starts. The tree holds no copy of it; it
 * runs only while the application has a suggestionProvider, which nothing sets. This holds the
 * constructor QueryInputView calls so the view compiles. The preview it would feed
 * (QueryFragment2.setQueryPreview, "bottomInstantMath") comes from the native InstantMath engine
 * (com.fenvetra.nblite.mcore), whose library does not ship, so run() stays empty.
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
    }
}
