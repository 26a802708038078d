/*
 * A click handler for the cart button that opens the store through the activity.
 */
package com.fenrenix.webeecamtrial;

import android.view.View;

class CartClickListener implements View.OnClickListener {
    final WebeecamActivity activity;
    CartClickListener(WebeecamActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        activity.openStore();
    }
}
