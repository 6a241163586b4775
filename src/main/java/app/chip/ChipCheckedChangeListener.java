/*
 * Forwards each checked-state change of the compound button to the listener held in the chip's o
 * field, doing nothing when that field is null.
 */
package app.chip;

import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;

public final class ChipCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final Chip chip;

    public ChipCheckedChangeListener(Chip chip) {
        this.chip = chip;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        CompoundButton.OnCheckedChangeListener listener = this.chip.o;
        if (listener != null) {
            listener.onCheckedChanged(buttonView, isChecked);
        }
    }
}
