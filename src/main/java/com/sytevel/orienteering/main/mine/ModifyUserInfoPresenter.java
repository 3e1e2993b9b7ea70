/*
 * Sends a profile update built from values the caller sets through chained setters, and can first
 * upload a local avatar image and then send the update with the address the upload returns.
 * modifyUserInfo builds a ModifyUserInfoModel from the current fields, runs the request on the io
 * scheduler and reports to the view on the Android main thread. uploadHeadPath fetches a token,
 * passes it and the avatar field (a local path) to QiNiuUploadModel, replaces avatar with the
 * reported address, then calls modifyUserInfo. The fields persist between calls, so each request
 * carries whatever was last set.
 */
package com.sytevel.orienteering.main.mine;

import android.util.Log;

import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.main.mine.model.ModifyUserInfoModel;
import com.sytevel.orienteering.main.mine.model.ModifyUserInfoResponse;
import com.sytevel.orienteering.main.mine.model.QiNiuTokenResponse;
import com.sytevel.orienteering.main.mine.model.QiNiuUploadModel;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ModifyUserInfoPresenter implements ModifyUserInfoContract.Presenter {

    /**
     * Every start, success and failure notice from both flows goes to this view.
     */
    private ModifyUserInfoContract.View mView;
    /**
     * Request values kept between calls; ints never set go out as 0 and Strings never set as null.
     */
    private String nickName;
    /**
     * Holds a local file path until a successful upload overwrites it with the uploaded address.
     */
    private String avatar;
    private int sex;
    private int height;
    private int weight;

    public ModifyUserInfoPresenter(ModifyUserInfoContract.View mView) {
        this.mView = mView;
    }

    /**
     * Each setter returns this so calls chain into a request, as in
     * setNickName(n).setSex(s).modifyUserInfo().
     */
    public ModifyUserInfoPresenter setNickName(String nickName) {
        this.nickName = nickName;
        return this;
    }

    public ModifyUserInfoPresenter setAvatar(String avatar) {
        this.avatar = avatar;
        return this;
    }

    public ModifyUserInfoPresenter setSex(int sex) {
        this.sex = sex;
        return this;
    }

    public ModifyUserInfoPresenter setHeight(int height) {
        this.height = height;
        return this;
    }

    public ModifyUserInfoPresenter setWeight(int weight) {
        this.weight = weight;
        return this;
    }

    @Override
    public Subscription modifyUserInfo() {


        // The start notice goes out at once, before the request is built, always with an empty
        // message.
        mView.notifyStartModifyUserInfo("");
        // The request runs on an io thread, and callbacks move to the main thread so the view is
        // only touched there; the Subscription is returned for the caller to manage.
        return new ModifyUserInfoModel.Builder()
                .setAvatar(avatar)
                .setHeight(height)
                .setNickName(nickName)
                .setSex(sex)
                .setWeight(weight)
                .build()
                .modifyUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ModifyUserInfoResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are logged, and the view gets an empty message rather than the
                        // throwable's text.
                        Lg.e("修改用户信息失败", e);
                        mView.notifyModifyUserInfoFailed("");
                    }

                    @Override
                    public void onNext(ModifyUserInfoResponse response) {

                        // A null response produces neither a success nor a failure notice;
                        // otherwise isOK picks the branch and the server's msg is passed on either
                        // way.
                        if (response != null) {
                            if (response.isOK()) {
                                Log.i("jeff", "修改用户信息成功");
                                mView.notifyModifyUserInfoSuccess(response.msg);
                            } else {
                                mView.notifyModifyUserInfoFailed(response.msg);

                            }
                        }

                    }
                });
    }



    @Override
    public Subscription uploadHeadPath() {

        Log.i("jeff","获取到七牛token=111==");
        return   new QiNiuUploadModel()
                    .getQiNiuToken()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<QiNiuTokenResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.i("jeff","获取到七牛token2222==");
                            mView.notifyModifyUserInfoFailed("");
                        }

                        @Override
                        public void onNext(QiNiuTokenResponse response) {

                            // Only a non-null OK token response goes on to the upload; any other
                            // response reaches the view with no notice.
                            if (response!=null&&response.isOK()){
                                Log.i("jeff","获取到七牛token===");

                                // The caller must have set avatar to the local image path before
                                // calling uploadHeadPath, since that field is what gets uploaded.
                                new QiNiuUploadModel()
                                        .uploadLocalHeadPath(avatar, response.data.token,new QiNiuUploadModel.IUploadQiNiuListener() {
                                            @Override
                                            public void uploadSuccess(String HeadPath) {
                                                // Overwriting avatar first makes the following
                                                // update send the uploaded address, and it stays set
                                                // for later saves.
                                                avatar = HeadPath;
                                                Log.i("jeff","获取到七牛外网地址==="+HeadPath);
                                                modifyUserInfo();


                                            }

                                            @Override
                                            public void uploadFailed() {
                                                // An upload failure is reported with an empty
                                                // message.
                                                mView.notifyModifyUserInfoFailed("");

                                            }
                                        });

                            }
                        }
                    });

    }
}
