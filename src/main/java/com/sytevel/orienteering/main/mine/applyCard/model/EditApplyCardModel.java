/*
 * Holds the fields of a registration card and turns them into a cold Observable that saves them. A
 * caller fills a Builder and calls build(), which copies every value into the model, then
 * subscribes to modifyApplyCardInfo(). Each subscription creates a fresh EditApplyCardRequest,
 * copies the model's values onto it and executes it. The request's callback is the only way back:
 * it ends the stream with one response and completion, or with an error.
 */
package com.sytevel.orienteering.main.mine.applyCard.model;

import com.sytevel.orienteering.libnet.BaseStatus;
import com.sytevel.orienteering.libnet.IRequestCallBack;

import rx.Observable;
import rx.Subscriber;

public class EditApplyCardModel {

    /**
     * Assigned only in the constructor, so every request built from this model sends the same
     * values.
     */
    private String name;
    private String mail;
    private String idNum;
    private int sex;
    private String nationCode;
    private String mobile;
    private String city;
    private String address;
    private String dressSize;
    private String bloodType;
    private String contactName;
    private String contactNationCode;
    private String contactMobile;

    /**
     * Values are copied from the Builder here, so later Builder changes do not affect this model.
     */
    public EditApplyCardModel(Builder builder) {
        this.name = builder.name;
        this.mail = builder.mail;
        this.idNum = builder.idNum;
        this.sex = builder.sex;
        this.nationCode = builder.nationCode;
        this.mobile = builder.mobile;
        this.city = builder.city;
        this.address = builder.address;
        this.dressSize = builder.dressSize;
        this.bloodType = builder.bloodType;
        this.contactName = builder.contactName;
        this.contactNationCode = builder.contactNationCode;
        this.contactMobile = builder.contactMobile;
    }

    /**
     * Each subscription sends a new POST with the values captured at build time. Nothing is sent
     * until something subscribes.
     */
    public Observable<EditApplyCardResponse> modifyApplyCardInfo() {
        // No thread is switched here: call() runs on the subscribing thread, and results arrive on
        // whatever thread the request invokes its callback from.
        return Observable.create(new Observable.OnSubscribe<EditApplyCardResponse>() {
            @Override
            public void call(final Subscriber<? super EditApplyCardResponse> subscriber) {
                final EditApplyCardRequest request = new EditApplyCardRequest(new IRequestCallBack<EditApplyCardResponse>() {
                    @Override
                    public void onResponse(BaseStatus status, EditApplyCardResponse response) {
                        // A subscriber that has unsubscribed by the time the reply arrives
                        // receives nothing, neither value nor error.
                        if (!subscriber.isUnsubscribed()) {
                            // Success emits exactly one response followed by onCompleted; any
                            // other status ends the stream with the status's throwable, so a
                            // subscriber sees either a value or an error, never both.
                            if (status.isSuccessful()) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(status.getThrowable());
                            }
                        }
                    }
                });

                // The values are assigned after the request is constructed, because its
                // constructor takes only the callback, and before exec() so the request carries
                // them.
                request.name = name;
                request.mail = mail;
                request.idNum = idNum;
                request.sex = sex;
                request.nationCode = nationCode;
                request.mobile = mobile;
                request.city = city;
                request.address = address;
                request.dressSize = dressSize;
                request.bloodType = bloodType;
                request.contactName = contactName;
                request.contactNationCode = contactNationCode;
                request.contactMobile = contactMobile;
                request.exec();
            }
        });
    }

    /**
     * Every setter is optional; sex is sent as 0 when never set.
     */
    public static final class Builder {
        /**
         * String fields that are never set stay null and are copied to the model and then to the
         * request as null.
         */
        private String name;
        private String mail;
        private String idNum;
        private int sex;
        private String nationCode;
        private String mobile;
        private String city;
        private String address;
        private String dressSize;
        private String bloodType;
        private String contactName;
        private String contactNationCode;
        private String contactMobile;

        public Builder() {
        }

        /**
         * Each setter overwrites the previous value and returns this so calls chain, e.g. new
         * Builder().setName(n).setSex(1).build().
         */
        public Builder setName(String val) {
            name = val;
            return this;
        }

        public Builder setMail(String val) {
            mail = val;
            return this;
        }

        public Builder setIdNum(String val) {
            idNum = val;
            return this;
        }

        public Builder setSex(int val) {
            sex = val;
            return this;
        }

        public Builder setNationCode(String val) {
            nationCode = val;
            return this;
        }

        public Builder setMobile(String val) {
            mobile = val;
            return this;
        }

        public Builder setCity(String val) {
            city = val;
            return this;
        }

        public Builder setAddress(String val) {
            address = val;
            return this;
        }

        public Builder setDressSize(String val) {
            dressSize = val;
            return this;
        }

        public Builder setBloodType(String val) {
            bloodType = val;
            return this;
        }

        public Builder setContactName(String val) {
            contactName = val;
            return this;
        }

        public Builder setContactNationCode(String val) {
            contactNationCode = val;
            return this;
        }

        public Builder setContactMobile(String val) {
            contactMobile = val;
            return this;
        }

        /**
         * Because the model copies the values, the same Builder can be changed and built again to
         * get a second, independent model.
         */
        public EditApplyCardModel build() {
            return new EditApplyCardModel(this);
        }
    }
}
