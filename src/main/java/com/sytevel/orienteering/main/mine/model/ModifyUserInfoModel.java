/*
 * Collects profile edits (nickname, avatar, sex, height, weight) through a Builder and sends them
 * as one POST through a cold Observable. The builder's values are copied into the model at build
 * time. Each subscription to modifyUserInfo then copies the model's fields onto a new
 * ModifyUserInfoRequest and executes it. The callback emits the single response and completes, or
 * signals the status's throwable.
 */
package com.sytevel.orienteering.main.mine.model;

import com.sytevel.orienteering.libnet.BaseStatus;
import com.sytevel.orienteering.libnet.IRequestCallBack;

import rx.Observable;
import rx.Subscriber;

public class ModifyUserInfoModel {

    private String nickName;
    private String avatar;
    private int sex;
    private int height;
    private int weight;

    /**
     * Copies the builder's values, so later changes to the builder do not affect this model.
     * Fields never set stay null for strings and 0 for ints, and they are passed on that way.
     */
    public ModifyUserInfoModel(Builder builder) {
        this.nickName = builder.nickName;
        this.avatar = builder.avatar;
        this.height = builder.height;
        this.sex = builder.sex;
        this.weight = builder.weight;
    }


    public Observable<ModifyUserInfoResponse> modifyUserInfo() {
        return Observable.create(new Observable.OnSubscribe<ModifyUserInfoResponse>() {
            @Override
            public void call(final Subscriber<? super ModifyUserInfoResponse> subscriber) {
                final ModifyUserInfoRequest request = new ModifyUserInfoRequest(new IRequestCallBack<ModifyUserInfoResponse>() {
                    @Override
                    public void onResponse(BaseStatus status, ModifyUserInfoResponse response) {
                        // Results that arrive after unsubscribe are dropped.
                        if (!subscriber.isUnsubscribed()) {
                            if (status.isSuccessful()) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(status.getThrowable());
                            }
                        }
                    }
                });

                // Copied on every subscription, so subscribing twice sends the same values twice.
                request.nickName = nickName;
                request.avatar = avatar;
                request.height = height;
                request.sex = sex;
                request.weight = weight;
                request.exec();
            }
        });
    }


    /**
     * Fluent builder where each setter returns this so calls chain, e.g. new
     * Builder().setNickName(n).setHeight(170).build().
     */
    public static final class Builder {
        private String nickName;
        private String avatar;
        private int height;
        private int sex;
        private int weight;

        public Builder() {
        }

        public Builder setNickName(String val) {
            nickName = val;
            return this;
        }

        public Builder setAvatar(String val) {
            avatar = val;
            return this;
        }

        public Builder setSex(int val) {
            sex = val;
            return this;
        }

        public Builder setHeight(int val) {
            height = val;
            return this;
        }

        public Builder setWeight(int val) {
            weight = val;
            return this;
        }

        public ModifyUserInfoModel build() {
            return new ModifyUserInfoModel(this);
        }
    }
}
