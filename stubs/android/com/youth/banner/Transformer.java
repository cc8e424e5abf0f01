/*
 * Stand-in for the 1.x banner library's page transformers (served by no registry): the one
 * effect the app asks for, the new picture growing in from the back as the old one leaves.
 */
package com.youth.banner;

import android.view.View;

public enum Transformer {
    ForegroundToBackground;

    void animate(View page) {
        page.setScaleX(0.6f);
        page.setScaleY(0.6f);
        page.setAlpha(0.3f);
        page.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(400).start();
    }
}
