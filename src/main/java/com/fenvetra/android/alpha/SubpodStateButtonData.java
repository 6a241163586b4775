/*
 * The constructor takes a subpod state and two titles but stores nothing.
 */
package com.fenvetra.android.alpha;

import com.fenvetra.alpha.WASubpodState;

class SubpodStateButtonData {
  public SubpodStateButtonData(WASubpodState waSubpodState, String subpodTitle, String podTitle) {
  }
}
