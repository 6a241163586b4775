/*
 * Holds no state; its constructor takes three arguments and keeps none.
 */
package com.fenvetra.android.alpha.data;

import com.fenvetra.alpha.WASubpodState;

class SubpodStateButtonData {
    public SubpodStateButtonData(WASubpodState waSubpodState, String podTitle, String podId) {}
}
