/*
 * Builds the records screen's data for one tab. loadRunRecords fetches the user's route records
 * for the record type and groups them into day, week or month buckets keyed by strings such as
 * "2016/6". It then hands the resulting BarData to the view on the UI thread. calculateBarData
 * does the grouping: for each bucket it sums distance for the bar height and keeps the bucket's
 * entities, a display title and a SumData from calculateSumData, while getWeekStartDate and
 * plusDate supply week boundaries. uploadRouteInfo sends one record through the same model. Both
 * public methods show the progress indicator first and return the Subscription so the caller can
 * cancel.
 */
package com.sytevel.orienteering.main.home.records.run;

import android.content.Context;

import com.sytevel.orienteering.auth.SessionKeeper;
import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.commlib.utils.UnitConvertUtil;
import com.sytevel.orienteering.db.route.entity.RouteInfoEntity;
import com.sytevel.orienteering.main.home.records.ChannelItem;
import com.sytevel.orienteering.main.home.records.contract.RunRecordFragmentContract;
import com.sytevel.orienteering.main.home.records.entities.BarData;
import com.sytevel.orienteering.main.home.records.entities.SumData;
import com.sytevel.orienteering.main.home.records.model.RunRecordModel;
import com.sytevel.orienteering.main.run.run.model.UploadTrackResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RunRecordFragmentPresenter implements RunRecordFragmentContract.Presenter {

    private final Context mContext;
    private final RunRecordFragmentContract.View mView;
    /**
     * Record type: "Run" selects server type "1" and calorie totals, and any other value selects
     * type "2" and check-point and score totals. It must be non-null, because loadRunRecords calls
     * equals on it.
     */
    private final String mRecordType;
    /**
     * Its channel name picks the grouping period in loadRunRecords: "月" for months, "周" for weeks,
     * anything else for days.
     */
    private ChannelItem mChannel;
    private RunRecordModel mModel;

    public RunRecordFragmentPresenter(Context mContext, RunRecordFragmentContract.View mView, final ChannelItem channel, String recordType) {
        this.mContext = mContext;
        this.mView = mView;
        mModel = new RunRecordModel();
        this.mChannel = channel;
        this.mRecordType = recordType;
    }

    @Override
    public Subscription uploadRouteInfo(final RouteInfoEntity entity) {
        mView.showProgress(true);
        return mModel.uploadTrackInfo(mContext, entity, SessionKeeper.getSession(mContext))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UploadTrackResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Lg.e("上传运动记录异常", e);
                        mView.showProgress(false);
                    }

                    @Override
                    public void onNext(UploadTrackResponse trackResponse) {
                        Lg.d("上传运动记录成功");
                        mView.onUploadRouteInfoSuccess(entity);
                    }
                });
    }

    @Override
    public Subscription loadRunRecords() {
        String type;
        if (mRecordType.equals("Run")) {
            type = "1";
        } else {
            type = "2";
        }
        mView.showProgress(true);
        return mModel.loadAllRouteInfos(type ,SessionKeeper.getSession(mContext))
                .map(new Func1<List<RouteInfoEntity>, BarData>() {

                    @Override
                    public BarData call(List<RouteInfoEntity> routeInfoEntities) {
                        if (routeInfoEntities == null || routeInfoEntities.isEmpty()) {
                            return null;
                        }
                        return calculateBarData(routeInfoEntities, mChannel.getChannelName());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Subscriber<BarData>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Lg.e("获取跑步数据异常：", e);
                        mView.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                mView.showProgress(false);
                            }
                        });
                    }

                    @Override
                    public void onNext(final BarData barData) {
                        if (barData == null) {
                            Lg.d("跑步数据为空");
                            mView.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    mView.showProgress(false);
                                }
                            });
                            return;
                        }
                        Lg.d("加载跑步数据成功");
                        mView.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                mView.showProgress(false);
                                mView.notifyBarDataUpdate(barData);
                            }
                        });
                    }
                });
    }

    /**
     * 计算运动统计数据项
     */
    private SumData calculateSumData(List<RouteInfoEntity> routeInfos) {
        if (routeInfos == null || routeInfos.isEmpty()) {
            return null;
        }
        SumData sumData = new SumData();
        int totalDistance = 0;
        int totalDuration = 0;
        int totalConsumption = 0;
        int totalReachPonts = 0;
        int totalScore = 0;
        for (RouteInfoEntity entity :
                routeInfos) {
            totalDistance += entity.getDistance();
            if (entity.getDuration() != null) {
                totalDuration += entity.getDuration();
            }
            if ("Run".equals(mRecordType)) {
                if (entity.getCalorie() != null) {
                    totalConsumption += entity.getCalorie();
                }
            } else { // Orienteering 相关逻辑
                if (entity.getCheck_num() != null) {
                    totalReachPonts += entity.getCheck_num();
                }
                if(entity.getScore() != null) {
                    totalScore += entity.getScore();
                }
            }
        }
        sumData.setCount(routeInfos.size());
        sumData.setTotalConsumption(totalConsumption);
        // Distance is summed raw and divided by 1000 here, e.g. 2500 + 3700 gives 6.2.
        sumData.setTotalDistance(totalDistance / 1000F);
        sumData.setTotalDuration(totalDuration);
        sumData.setPeriod("");


        if ("Run".equals(mRecordType)) {
            // The guard avoids dividing by zero distance, and the pace is left unset in that case.
            // The pace is total duration divided by the distance as converted by
            // UnitConvertUtil.toKm.
            if (totalDistance > 0) {
                float averagePace = totalDuration / UnitConvertUtil.toKm(totalDistance);
                sumData.setAveragePace(averagePace);
            }
        } else {
            sumData.setReachPointCount(totalReachPonts);
            sumData.setScoreSum(totalScore);
        }
        return sumData;
    }

    /**
     * 获取与指定日期同一周中周一的日期
     */
    private Calendar getWeekStartDate(Date currentDate) {
        Calendar calendar = Calendar.getInstance();
        //将每周第一天设为星期一，默认是星期天
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.setTime(currentDate);
        //将时分秒,毫秒域清零
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Java里的天是从1到7，星期天为1，星期天按上一周处理
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        if (dayOfWeek == 1) {
            dayOfWeek += 7;
        }
        calendar.add(Calendar.DATE, -dayOfWeek + 1);

        //从周日再加1天即为周一
        calendar.add(Calendar.DATE, 1);


        return calendar;
    }

    /**
     * Returns a new Calendar the given number of days after start; calendar arithmetic carries
     * over month and year ends.
     */
    private Calendar plusDate(Date start, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(start);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar;
    }

    /**
     * The period is the channel name. Four TreeMaps share one comparator and receive the same
     * keys, so bar values, titles, entities and sums line up entry by entry. An empty list returns
     * null, so Collections.max below always sees at least one value.
     */
    private BarData calculateBarData(List<RouteInfoEntity> routeInfos, String period) {
        if (routeInfos == null || routeInfos.isEmpty()) {
            return null;
        }

        //当前时间
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setFirstDayOfWeek(Calendar.MONDAY);

        String currentMonth = String.format("%d/%d", currentCalendar.get(Calendar.YEAR), currentCalendar.get(Calendar.MONTH) + 1);
        String currentDay = String.format("%d/%d/%d", currentCalendar.get(Calendar.YEAR), currentCalendar.get(Calendar.MONTH) + 1, currentCalendar.get(Calendar.DAY_OF_MONTH));

        //当前周开始日期
        Calendar currentWeekStart = getWeekStartDate(new Date());
        Calendar currentWeekEnd = plusDate(currentWeekStart.getTime(), 7);

        BarData barData = new BarData();

        Map<String, Integer> barValues;
        // Orders keys newest first by comparing their slash-separated parts as numbers. So
        // "2016/12" sorts before "2016/6", which a descending string comparison would reverse.
        Comparator comparator = new Comparator<String>() {

            @Override
            public int compare(String t1, String t2) {
                String[] d1 = t1.split("/");
                String[] d2 = t2.split("/");
                for (int i = 0; i < d1.length; i++) {
                    int i1 = Integer.parseInt(d1[i]);
                    int i2 = Integer.parseInt(d2[i]);
                    if (i1 > i2) {
                        return -1;
                    } else if (i1 < i2) {
                        return 1;
                    }
                }
                return 0;
            }
        };
        // period format is 2016/6
        barValues = new TreeMap<>(comparator);
        Map<String, String> barTitles = new TreeMap<>(comparator);
        Map<String, List<RouteInfoEntity>> barEntities = new TreeMap<>(comparator);
        Map<String, SumData> barSumDatas = new TreeMap<>(comparator);
        SimpleDateFormat format;
        if ("月".equals(period)) {
            format = new SimpleDateFormat("yyyy/M");
        } else if ("周".equals(period)) {
            format = new SimpleDateFormat("yyyy/w");
        } else { // 日视图
            format = new SimpleDateFormat("yyyy/M/d");
        }
        Integer value;
        for (RouteInfoEntity info : routeInfos) {
            String time;
            // With Monday as the first day, WEEK_OF_YEAR can belong to a neighbouring year. A
            // late-December date that falls in week 1 is counted in the next year, and an
            // early-January date in week 51 or later is counted in the previous year, so the key's
            // year follows the week rather than the date.
            if ("周".equals(period)) { // 周视图，需要特殊处理，否则返回的不正确
                Calendar tempCalendar = Calendar.getInstance();
                tempCalendar.setFirstDayOfWeek(Calendar.MONDAY);
                tempCalendar.setTime(info.getStart_time());
                int weekYear = tempCalendar.get(Calendar.YEAR);
                int weekOfYear = tempCalendar.get(Calendar.WEEK_OF_YEAR);
                if (weekOfYear == 1 && tempCalendar.get(Calendar.MONTH) == Calendar.DECEMBER) {
                    weekYear++;
                } else if (weekOfYear > 50 && tempCalendar.get(Calendar.MONTH) == Calendar.JANUARY) {
                    weekYear--;
                }
                time = String.format("%d/%d", weekYear, weekOfYear);
                Lg.d("period is " + time);
            } else {
                time = format.format(info.getStart_time());
            }
            // The first record of a bucket stores its distance and later ones add to it. A stored
            // 0 is treated like an absent entry, which gives the same sum.
            value = barValues.get(time);
            if (value == null || value == 0) {
                barValues.put(time, info.getDistance());
            } else {
                barValues.put(time, info.getDistance() + value);
            }

            List<RouteInfoEntity> entityList = barEntities.get(time);
            if (entityList == null) {
                entityList = new ArrayList<>();
                barEntities.put(time, entityList);
            }
            entityList.add(info);


            // Titles are set once per key, from the first record seen for that key.
            if (!barTitles.containsKey(time)) {
                if ("月".equals(period)) {
                    // substring(5) drops the four-digit year and the slash, so "2016/6" becomes
                    // "6月"; the full key is matched against currentMonth.
                    String shortMonth = time.substring(5) + "月";
                    if (time.equals(currentMonth)) {
                        barTitles.put(time, "本月");
                    } else {
                        barTitles.put(time, shortMonth);
                    }
                } else if ("周".equals(period)) {
                    Calendar weekStart = getWeekStartDate(info.getStart_time());
                    String weekStartStr = String.format("%d/%d", weekStart.get(Calendar.MONTH) + 1, weekStart.get(Calendar.DAY_OF_MONTH));
                    Calendar weekEnd = plusDate(weekStart.getTime(), 6);
                    String weekEndStr = String.format("%d/%d", weekEnd.get(Calendar.MONTH) + 1, weekEnd.get(Calendar.DAY_OF_MONTH));
                    // The current week runs from this Monday's midnight to the next Monday's.
                    // Start times inside it get "本周", and others show the Monday-to-Sunday date
                    // range, such as "6/6-6/12".
                    if (info.getStart_time().after(currentWeekStart.getTime()) && info.getStart_time().before(currentWeekEnd.getTime())) {
                        barTitles.put(time, "本周");
                    } else {
                        barTitles.put(time, String.format("%s-%s", weekStartStr, weekEndStr));
                    }
                } else {
                    // substring(5) turns "2016/6/3" into "6/3"; the full key is matched against
                    // currentDay.
                    String shotDay = time.substring(5);
                    if (time.equals(currentDay)) {
                        barTitles.put(time, "本日");
                    } else {
                        barTitles.put(time, shotDay);
                    }
                }
            }

        }

        // Each bucket gets its own SumData, built from that bucket's entity list.
        Set<String> keys = barEntities.keySet();
        for (String key : keys) {
            SumData sumData = calculateSumData(barEntities.get(key));
            barSumDatas.put(key, sumData);
        }

        // The bar maximum is the largest bucket distance plus 10 percent, truncated to an int,
        // e.g. 5000 becomes 5500.
        int max = Collections.max(barValues.values());
        barData.setMax((int)(max * 1.1));
        barData.setBarValues(barValues);
        barData.setBarEntities(barEntities);
        barData.setBarTitles(barTitles);
        barData.setBarSumDatas(barSumDatas);
        return barData;
    }
}
