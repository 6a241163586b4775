/*
 * Opens one source's page when its row is clicked, through WolframAlphaActivity.showWebFragment
 * with the stored key and label. The fragment's pendingFragment is passed in and replaced by the
 * returned WebFragment, so every row's listener shares and updates the same value.
 */
package com.fenvetra.android.alphalibrary.fragment;

import android.view.View;

import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;

public final class SourceInfoClickListener implements View.OnClickListener {
  public final SourceInfoFragment fragment;
  public final WolframAlphaActivity activity;
  public final String sourceKey;
  public final String label;

  public SourceInfoClickListener(SourceInfoFragment fragment, WolframAlphaActivity activity, String sourceKey, String label) {
    this.fragment = fragment;
    this.activity = activity;
    this.sourceKey = sourceKey;
    this.label = label;
  }

  @Override
  public final void onClick(View view) {
    fragment.pendingFragment = WolframAlphaActivity.showWebFragment(activity, fragment.pendingFragment, activity.getSupportFragmentManager(), sourceKey, label, 0);
  }
}
