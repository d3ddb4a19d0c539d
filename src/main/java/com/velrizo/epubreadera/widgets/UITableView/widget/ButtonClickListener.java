/*
 * Click handler bound to one UIButton. On each click it reads the button's listener field and has
 * no other effect.
 */
package com.velrizo.epubreadera.widgets.UITableView.widget;

import android.view.View;

final class ButtonClickListener implements View.OnClickListener {
    final UIButton button;

    ButtonClickListener(UIButton button) {
        this.button = button;
    }

    @Override
    public final void onClick(View view) {
        if (button.listener != null) {
            // ButtonListener declares no callback, so nothing is notified.
        }
    }
}
