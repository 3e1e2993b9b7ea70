/*
 * Fetches the user profile as a cold Observable and caches each successful result through
 * UserInfoKeeper. It also provides the string form used for that cache. That form is Java
 * serialization of UserInfoResponse.Data, turned into text and URL-encoded, and deSerialization
 * reverses each step.
 */
package com.sytevel.orienteering.main.mine.model;

import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.libnet.BaseStatus;
import com.sytevel.orienteering.libnet.IRequestCallBack;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;

import rx.Observable;
import rx.Subscriber;

public class UserInfoModel {

    public Observable<UserInfoResponse> getUserInfo() {
        return Observable.create(new Observable.OnSubscribe<UserInfoResponse>() {
            @Override
            public void call(final Subscriber<? super UserInfoResponse> subscriber) {
                new UserInfoRequest(new IRequestCallBack<UserInfoResponse >() {
                    @Override
                    public void onResponse(BaseStatus status, UserInfoResponse  response) {
                        if (!subscriber.isUnsubscribed()) {
                            if (status.isSuccessful()) {
                                subscriber.onNext(response);
                                // Runs after onNext, so subscribers handle the response before the
                                // keeper holds it. response.data is stored as it is, and a null
                                // data clears the stored copy.
                                UserInfoKeeper.setUserInfo(response.data);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(status.getThrowable());
                            }
                        }
                    }
                }).exec();
            }
        });
    }

    public static String serialize(UserInfoResponse.Data userInfo)
            throws IOException {
        // The start time only feeds the duration log below.
        long muiseStart = System.currentTimeMillis();

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(
                byteArrayOutputStream);

        objectOutputStream.writeObject(userInfo);
        // ISO-8859-1 maps each byte to exactly one char, so the bytes survive the trip into a
        // String. URL encoding then makes the result plain ASCII; for example, byte 0xAC becomes
        // char U+00AC and is encoded as %C2%AC.
        String str = URLEncoder.encode(byteArrayOutputStream.toString("ISO-8859-1"), "UTF-8");
        objectOutputStream.close();
        byteArrayOutputStream.close();

        Lg.d("serialize str =" + str);
        Lg.d("序列化耗时为:" + (System.currentTimeMillis() - muiseStart));
        return str;
    }

    public static UserInfoResponse.Data deSerialization(String str) throws IOException,
            ClassNotFoundException {
        long muiseStart = System.currentTimeMillis();
        // Undoes serialize in reverse order: URL-decode with UTF-8, then take the ISO-8859-1 bytes
        // to recover the exact serialized bytes.
        str = URLDecoder.decode(str, "UTF-8");
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
                str.getBytes("ISO-8859-1"));
        ObjectInputStream objectInputStream = new ObjectInputStream(
                byteArrayInputStream);

        // The cast throws ClassCastException if the stored object is of another type. IOException
        // and ClassNotFoundException propagate to the caller.
        UserInfoResponse.Data userInfo = (UserInfoResponse.Data) objectInputStream
                .readObject();
        objectInputStream.close();
        byteArrayInputStream.close();
        Lg.d("反序列化耗时为:" + (System.currentTimeMillis() - muiseStart));
        return userInfo;
    }
}
