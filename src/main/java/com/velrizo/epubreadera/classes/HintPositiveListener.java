/*
 * Confirms the hint dialog from its button, then closes it.
 */
package com.velrizo.epubreadera.classes;

import android.view.View;

final class HintPositiveListener implements View.OnClickListener {
    final HintDialog owner;
    private final HintCallback callback;
    private final int index;

    HintPositiveListener(HintDialog owner, HintCallback callback, int index) {
        this.owner = owner;
        this.callback = callback;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        if (this.callback != null) {
            this.callback.onConfirm(this.index);
        }
        // Cleared first so HintDismissListener does not call onConfirm a second time during
        // dismiss().
        this.owner.dialog.setOnDismissListener(null);
        this.owner.dialog.dismiss();
    }
}
