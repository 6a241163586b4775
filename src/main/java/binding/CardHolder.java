/*
 * bind looks up each required view of the inflated layout by id, in a fixed order, and builds the
 * holder only when all five are found. The private constructor leaves bind as the only way to get
 * a holder. The query box is wrapped in its own LayoutHolder binding, and getRoot returns the root
 * view cast to ConstraintLayout.
 */
package binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvetra.android.alpha.R;

import holder.LayoutHolder;

/**
 * View binding of R.layout.frag_wolfram_alpha, the query screen: the query box card
 * (carouselLayout) with its query box (queryInputLayout), the results list (queryResultList, a
 * QueryResultView) in its container, and the keyboard container at the bottom.
 */
public final class CardHolder {
    public final ConstraintLayout root;
    public final CardView carouselLayout;
    public final LayoutHolder queryInputLayout;
    public final RelativeLayout container;
    public final View queryResultList;
    public final RelativeLayout keyboardContainerView;

    private CardHolder(ConstraintLayout root, CardView carouselLayout, LayoutHolder queryInputLayout,
            RelativeLayout container, View queryResultList, RelativeLayout keyboardContainerView) {
        this.root = root;
        this.carouselLayout = carouselLayout;
        this.queryInputLayout = queryInputLayout;
        this.container = container;
        this.queryResultList = queryResultList;
        this.keyboardContainerView = keyboardContainerView;
    }

    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * @throws NullPointerException when a view of the layout is missing
     */
    public static CardHolder bind(View rootView) {
        // id always holds the view being looked up, so after any failed check it names the first
        // missing view for the exception below.
        int id = R.id.carousel_layout;
        CardView carouselLayout = rootView.findViewById(id);
        if (carouselLayout != null) {
            id = R.id.query_input_layout;
            View queryInputLayout = rootView.findViewById(id);
            if (queryInputLayout != null) {
                LayoutHolder queryInputLayoutBinding = LayoutHolder.bind(queryInputLayout);
                id = R.id.container;
                RelativeLayout container = rootView.findViewById(id);
                if (container != null) {
                    id = R.id.query_result_list;
                    View queryResultList = rootView.findViewById(id);
                    if (queryResultList != null) {
                        id = R.id.keyboard_container_view;
                        RelativeLayout keyboardContainerView = rootView.findViewById(id);
                        if (keyboardContainerView != null) {
                            // A root that is not a ConstraintLayout fails here with a
                            // ClassCastException rather than the NullPointerException.
                            return new CardHolder((ConstraintLayout) rootView, carouselLayout, queryInputLayoutBinding,
                                    container, queryResultList, keyboardContainerView);
                        }
                    }
                }
            }
        }
        // For example, if carousel_layout and query_input_layout are present but container is
        // absent, id is R.id.container and the message ends with its resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
