/*
 * Dispatches clicks from an examples subcategory section to the item's activity, choosing by kind.
 * Kinds 0 and 1 run an example query for the view's String tag with opposite flag pairs. Any other
 * kind runs the text of the view's examples_query child as a plain query.
 */
package app.ui.items;

import android.view.View;
import android.widget.TextView;

import com.fenvetra.android.alpha.R;

public final class SubcategoryClickListener implements View.OnClickListener {
  public final SubcategoryItem item;
  public final int kind;

  public SubcategoryClickListener(SubcategoryItem item, int kind) {
    this.kind = kind;
    this.item = item;
  }

  @Override public void onClick(View view) {
    switch (kind) {
      case 0: {
        String heading = (String) view.getTag();
        item.activity.runExampleQuery(heading, item.colorKey, false, true);
        break;
      }
      case 1: {
        String heading = (String) view.getTag();
        item.activity.runExampleQuery(heading, item.colorKey, true, false);
        break;
      }
      default: {
        String query = ((TextView) view.findViewById(R.id.examples_query)).getText().toString();
        item.activity.runQuery(query);
        break;
      }
    }
  }
}
