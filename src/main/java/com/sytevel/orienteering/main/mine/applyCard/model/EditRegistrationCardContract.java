package com.sytevel.orienteering.main.mine.applyCard.model;

import rx.Subscription;

/**
 * Contract between the card edit screen and its presenter. The presenter calls back on the main
 * thread.
 */
public interface EditRegistrationCardContract {
    interface View {
        void notifyEditRegistrationStart(String msg);

        void notifyEditRegistrationSuccess(EditApplyCardResponse response);

        void notifyEditRegistrationFailed(String msg);
    }

    interface Presenter {
        Subscription editRegistrationCard();
    }
}
