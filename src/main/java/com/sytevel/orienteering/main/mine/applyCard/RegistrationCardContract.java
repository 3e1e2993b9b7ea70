/*
 * Defines the callbacks a registration-card screen receives while its card loads, and the
 * presenter call that starts the load and returns its Subscription.
 */
package com.sytevel.orienteering.main.mine.applyCard;

import com.sytevel.orienteering.main.mine.applyCard.model.ApplyCardResponse;

import rx.Subscription;

public interface RegistrationCardContract {
    interface View {
        void notifyGetRegistrationStart(String msg);

        void notifyGetRegistrationSuccess(ApplyCardResponse response);

        void notifyGetRegistrationFailed(String errorMsg);
    }

    interface Presenter {
        Subscription getRegistrationCardInfo();
    }
}
