/*
 * Runs 5 s after the ad script is injected and shows the close button only if the ad is still open
 * and the loading dots are showing.
 */
package org.fentavik.ui;

import android.view.View;

final class CloseButtonDelayTask implements Runnable {
    final AdWebViewClient client;

    CloseButtonDelayTask(AdWebViewClient client) {
        this.client = client;
    }

    @Override
    public final void run() {
        if (!client.activity.adClosed && client.activity.dotsAnimation.getVisibility() == View.VISIBLE) {
            client.activity.closeButton.setVisibility(View.VISIBLE);
        }
    }
}
