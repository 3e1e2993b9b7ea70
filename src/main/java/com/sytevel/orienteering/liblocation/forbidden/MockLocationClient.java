/*
 * Replays a recorded track as fake location fixes. The constructor reads the track JSON from the
 * app assets and parses it with Gson into the nested TrackInfo model. startLocation then walks the
 * position list forward and backward on an RxJava computation thread, one point every 8 seconds.
 * Each point becomes an Android Location, wrapped in an AMapLocation, for the registered listener.
 * The loaded trackInfo, the listener and the current subscription are the state the calls share,
 * and stopLocation or a new startLocation ends the running replay.
 */
package com.sytevel.orienteering.liblocation.forbidden;

import android.content.Context;
import android.content.res.AssetManager;
import android.location.Location;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.sytevel.orienteering.commlib.log.Lg;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MockLocationClient {
    /**
     * Kept as the application context, which outlives any Activity the caller passes in.
     */
    private Context appContext;
    private AMapLocationListener locationListener;
    /**
     * Set only by loadMockData; it stays null if the asset can't be read or parsed, and then
     * startLocation does nothing.
     */
    private TrackInfo trackInfo;
    /**
     * The running replay, if any; startLocation and stopLocation both cancel it before anything
     * else.
     */
    private Subscription subscription;

    public MockLocationClient(Context context) {
        appContext = context.getApplicationContext();
        // No scheduler is given, so the asset is read and parsed on the calling thread and
        // trackInfo is set before the constructor returns.
        loadMockData();
    }

    private void loadMockData() {
        Observable.create(new Observable.OnSubscribe<TrackInfo>() {
            @Override
            public void call(Subscriber<? super TrackInfo> subscriber) {
                BufferedReader bufferedReader = null;
                try {
                    AssetManager assetManager = appContext.getAssets();
                    bufferedReader = new BufferedReader(new InputStreamReader(assetManager.open("mock_track.json")));
                    StringBuilder stringBuilder = new StringBuilder();
                    String str;
                    while ((str = bufferedReader.readLine()) != null) {
                        // Lines are rejoined with a newline so the text handed to Gson keeps the
                        // file's line breaks.
                        stringBuilder.append(str).append("\n");
                    }
                    Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
                    TrackInfo trackInfo = gson.fromJson(stringBuilder.toString(), TrackInfo.class);
                    // Skips delivery if the subscriber has already unsubscribed.
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(trackInfo);
                        subscriber.onCompleted();
                    }
                } catch (Exception e) {
                    // Read or parse failures are only logged here and never passed to onError, so
                    // trackInfo remains null.
                    Lg.e("加载位置mock数据异常", e);
                } finally {
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        })
                .subscribe(new Action1<TrackInfo>() {
                    @Override
                    public void call(TrackInfo trackInfo) {
                        Lg.d("加载位置mock数据成功");
                        // Assigns the outer-class field; the parameter of the same name shadows
                        // it.
                        MockLocationClient.this.trackInfo = trackInfo;
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Lg.e("加载位置mock数据异常", throwable);
                    }
                });
    }


    /**
     * Can be set before or after startLocation; each emitted point reads the listener at delivery
     * time, and points are dropped while it is null.
     */
    public void setLocationListener(AMapLocationListener amapLocationListener) {
        this.locationListener = amapLocationListener;
    }

    /**
     * Unsubscribing only raises a flag; the replay loop notices it at its next check, which can be
     * after the current 8-second sleep.
     */
    public void stopLocation() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    public void startLocation() {
        // Cancels any earlier replay so two loops never feed the listener at once.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        // Every link down to positionList must be present, because the replay reads
        // trackInfo.data.route.positionList directly.
        if (trackInfo == null || trackInfo.data == null || trackInfo.data.route == null || trackInfo.data.route.positionList == null) {
            return;
        }
        subscription =
                Observable.create(new Observable.OnSubscribe<TrackInfo.Position>() {
                    @Override
                    public void call(Subscriber<? super TrackInfo.Position> subscriber) {
                        // The list is taken from the trackInfo field once per subscription.
                        final List<TrackInfo.Position> positionList = trackInfo.data.route.positionList;
                        // 沿轨迹往返循环推送位置，直到取消订阅
                        while (!subscriber.isUnsubscribed()) {
                            // A forward pass followed by a backward pass. For points A, B, C the
                            // order is A, B, C, C, B, A, A, B, C and so on, so each end point is
                            // sent twice in a row. A full round trip of three points takes 6 × 8 s
                            // = 48 s.
                            for (int i = 0; i < positionList.size(); i++) {
                                if (!subscriber.isUnsubscribed()) {
                                    subscriber.onNext(positionList.get(i));
                                    try {
                                        // An interrupted sleep is only printed, and the loop goes
                                        // on with the next point.
                                        Thread.sleep(8000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    break;
                                }
                            }
                            // The backward pass starts again from the last index, repeating it.
                            for (int i = positionList.size() - 1; i >= 0; i--) {
                                if (!subscriber.isUnsubscribed()) {
                                    subscriber.onNext(positionList.get(i));
                                    try {
                                        Thread.sleep(8000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    break;
                                }
                            }
                        }
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onCompleted();
                        }
                    }
                }).subscribeOn(Schedulers.computation())
                        .subscribe(new Action1<TrackInfo.Position>() {
                            @Override
                            public void call(TrackInfo.Position position) {
                                if (locationListener != null) {
                                    final Location location = new Location("mock");
                                    // Coordinates are held as strings in the JSON model and parsed
                                    // here; a value that is not a number makes parseDouble throw
                                    // NumberFormatException.
                                    location.setLatitude(Double.parseDouble(position.coords.latitude));
                                    location.setLongitude(Double.parseDouble(position.coords.longitude));
                                    location.setAltitude(position.coords.altitude);
                                    location.setSpeed(position.coords.speed); //设置速度，单位m/s
                                    location.setAccuracy(position.coords.accuracy); //设置精度信息,单位：米
                                    location.setBearing(position.coords.heading); //设置当前位置方向，单位：度
                                    // Each fix is stamped with the current clock rather than the
                                    // recorded timestamp, so every loop produces fresh times.
                                    location.setTime(System.currentTimeMillis());
                                    // Wrapped because AMapLocationListener.onLocationChanged takes
                                    // an AMapLocation, not a plain Location.
                                    locationListener.onLocationChanged(new AMapLocation(location));
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Lg.e("mock线程异常", throwable);
                            }
                        });
    }

    /**
     * Gson target that mirrors the asset's JSON layout; this class reads only
     * data.route.positionList and each position's coords.
     */
    private static class TrackInfo {
        public Data data;

        public static class Data {
            public Summary summary;
            public Route route;
        }

        public static class KilometerInfo {
            public int kilometerNum;
            public int kilometerDiff;
            public float pace;
            public int positionIndex;
            public long duration;
        }

        public static class Route {
            public List<Position> positionList;
            public long runStartTime;
            public long runStopTime;
            public int runDistance;
            public List<KilometerInfo> kilometerInfo;
            public int[] checkPointIndex;
        }

        public static class Position {
            public Coord coords;
            /**
             * The recorded time of the point; the replay does not use it.
             */
            public long timestamp;
        }

        public static class Coord {
            /**
             * Latitude and longitude are strings here and are converted with Double.parseDouble in
             * startLocation.
             */
            public String latitude;
            public String longitude;
            public double altitude;
            /**
             * Speed, accuracy and heading are copied unchanged into the Location, as m/s, metres
             * and degrees.
             */
            public float speed;
            public float accuracy;
            public float heading;
        }

        public static class Summary {
            public int totalDistance;
            public long totalTakeTime;
            public int maxPace;
            public int minPace;
            public float averagePace;
            public float speedPerHour;
            public int rank;
            public int checkPointNum;
            public int score;
            public int isScoreValid;
            public int stepNum;
            public float stepFrequency;
            public int calorie;
            public float climbing;

            @Override
            public String toString() {
                final StringBuilder sb = new StringBuilder("Summary{");
                sb.append("totalDistance=").append(totalDistance);
                sb.append(", totalTakeTime=").append(totalTakeTime);
                sb.append(", maxPace=").append(maxPace);
                sb.append(", minPace=").append(minPace);
                sb.append(", averagePace=").append(averagePace);
                sb.append(", speedPerHour=").append(speedPerHour);
                sb.append(", rank=").append(rank);
                sb.append(", checkPointNum=").append(checkPointNum);
                sb.append(", score=").append(score);
                sb.append(", isScoreValid=").append(isScoreValid);
                sb.append(", stepNum=").append(stepNum);
                sb.append(", stepFrequency=").append(stepFrequency);
                sb.append(", calorie=").append(calorie);
                sb.append(", climbing=").append(climbing);
                sb.append('}');
                return sb.toString();
            }
        }
    }
}
