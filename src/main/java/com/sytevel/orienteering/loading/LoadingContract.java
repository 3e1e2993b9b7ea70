/*
 * Links the loading screen, which displays an ad bitmap, with the presenter that fetches and opens
 * ads.
 */
package com.sytevel.orienteering.loading;

import android.graphics.Bitmap;

import rx.Subscription;

public interface LoadingContract {
    interface View {
        void setAdImage(Bitmap bitmap);
    }

    interface Presenter {
        Subscription getLoadingAdInfo();

        void gotoAd();
    }
}
