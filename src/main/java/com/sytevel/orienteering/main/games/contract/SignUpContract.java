/*
 * Defines the sign-up screen's view/presenter pair. The presenter starts the apply and apply-card
 * requests as cancellable Subscriptions, and the view receives each response plus a success
 * notice.
 */
package com.sytevel.orienteering.main.games.contract;

import com.sytevel.orienteering.main.mine.applyCard.model.ApplyCardResponse;

import rx.Subscription;

public interface SignUpContract {

    interface View {
        void onApplyAct(ApplyActResponse applyActResponse);

        void onSignUpSuccess();

        void onGetApplyCard(ApplyCardResponse applyCardResponse);
    }

    interface Presenter {
        Subscription applyAct(String actId, String actLevelId, String name, String applyCode);

        Subscription getApplyCard();
    }
}
