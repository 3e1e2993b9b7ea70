/*
 * Collects registration-card fields through chainable setters and turns them into one edit
 * request. editRegistrationCard notifies the view, copies every field into an EditApplyCardModel
 * through its builder, and subscribes to modifyApplyCardInfo. The work runs on the io scheduler
 * and results arrive on the Android main thread. A response whose isOK is true is reported as
 * success, while any other non-null response or an error is reported as failure. The fields
 * persist between calls, so a later request resends whatever was last set.
 */
package com.sytevel.orienteering.main.mine.applyCard;

import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.main.mine.applyCard.model.EditApplyCardModel;
import com.sytevel.orienteering.main.mine.applyCard.model.EditApplyCardResponse;
import com.sytevel.orienteering.main.mine.applyCard.model.EditRegistrationCardContract;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class EditRegistrationCardPresenter implements EditRegistrationCardContract.Presenter {
    /**
     * The view that receives the start, success and failure callbacks; it is set once, in the
     * constructor.
     */
    private EditRegistrationCardContract.View mView;
    private String name;
    private String mail;
    private String idNum;
    /**
     * Sex as an int; the editing activity sends 1 for man and 0 otherwise, and it defaults to 0 if
     * never set.
     */
    private int sex;
    private String nationCode;
    private String mobile;
    private String city;
    private String address;
    private String dressSize;
    private String bloodType;
    private String contactName;
    /**
     * Stays null unless setContactNationCode is called, and is passed to the builder as it is.
     */
    private String contactNationCode;
    private String contactMobile;

    public EditRegistrationCardPresenter(EditRegistrationCardContract.View view) {
        mView = view;
    }

    /**
     * Each setter stores its value and returns this, so calls chain in any order. Only
     * editRegistrationCard reads the fields.
     */
    public EditRegistrationCardPresenter setName(String name) {
        this.name = name;
        return this;
    }

    public EditRegistrationCardPresenter setMail(String mail) {
        this.mail = mail;
        return this;
    }

    public EditRegistrationCardPresenter setIdNum(String idNum) {
        this.idNum = idNum;
        return this;
    }

    public EditRegistrationCardPresenter setSex(int sex) {
        this.sex = sex;
        return this;
    }

    public EditRegistrationCardPresenter setNationCode(String nationCode) {
        this.nationCode = nationCode;
        return this;
    }

    public EditRegistrationCardPresenter setMobile(String mobile) {
        this.mobile = mobile;
        return this;
    }

    public EditRegistrationCardPresenter setCity(String city) {
        this.city = city;
        return this;
    }

    public EditRegistrationCardPresenter setAddress(String address) {
        this.address = address;
        return this;
    }

    public EditRegistrationCardPresenter setDressSize(String dressSize) {
        this.dressSize = dressSize;
        return this;
    }

    public EditRegistrationCardPresenter setBloodType(String bloodType) {
        this.bloodType = bloodType;
        return this;
    }

    public EditRegistrationCardPresenter setContactName(String contactName) {
        this.contactName = contactName;
        return this;
    }

    public EditRegistrationCardPresenter setContactNationCode(String contactNationCode) {
        this.contactNationCode = contactNationCode;
        return this;
    }

    public EditRegistrationCardPresenter setContactMobile(String contactMobile) {
        this.contactMobile = contactMobile;
        return this;
    }

    @Override
    public Subscription editRegistrationCard() {
        // The start notification fires synchronously, with an empty message, before the request is
        // built.
        mView.notifyEditRegistrationStart("");
        EditApplyCardModel model = new EditApplyCardModel.Builder()
                .setName(name)
                .setMail(mail)
                .setIdNum(idNum)
                .setSex(sex)
                .setNationCode(nationCode)
                .setMobile(mobile)
                .setCity(city)
                .setAddress(address)
                .setDressSize(dressSize)
                .setBloodType(bloodType)
                .setContactName(contactName)
                .setContactNationCode(contactNationCode)
                .setContactMobile(contactMobile)
                .build();
        // The returned Subscription lets the caller unsubscribe. Because results are observed on
        // the main thread, the view callbacks can update widgets directly.
        return model.modifyApplyCardInfo().
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<EditApplyCardResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Lg.e("编辑我的报名卡失败", e);
                        // The exception's message is passed on as it is and may be null.
                        mView.notifyEditRegistrationFailed(e.getMessage());
                    }

                    @Override
                    public void onNext(EditApplyCardResponse editApplyCardResponse) {
                        // A null response triggers neither callback, and onCompleted does nothing
                        // either, so in that case the view hears nothing after the start
                        // notification.
                        if (editApplyCardResponse != null) {
                            if (editApplyCardResponse.isOK()) {
                                mView.notifyEditRegistrationSuccess(editApplyCardResponse);
                            } else {
                                // A response that is not OK reports the server's msg as the
                                // failure text.
                                mView.notifyEditRegistrationFailed(editApplyCardResponse.msg);
                            }
                        }
                    }
                });
    }
}
