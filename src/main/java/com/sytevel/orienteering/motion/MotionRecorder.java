/*
 * Records a GPS track for one run session: callers feed locations, and a single background thread
 * filters each point. That thread appends accepted points and per-kilometre entries as JSON lines
 * to files under the app's tracks directory, and rewrites a memory-mapped summary after every
 * accepted point. startRecord must run first, because it creates the MotionData, the Gson instance
 * and the worker that later calls rely on. pauseRecord and resumeRecord push marker points into
 * the same queue, and stopRecord interrupts the worker so it flushes and closes its files. A
 * continued session first reloads the saved summary, kilometre entries and positions, so totals
 * carry on from the stored files.
 */
package com.sytevel.orienteering.motion;

import android.content.Context;
import android.os.PowerManager;
import android.text.TextUtils;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.commlib.utils.FileUtils;
import com.sytevel.orienteering.liblocation.ILibLocationContract;
import com.sytevel.orienteering.liblocation.entity.Location;
import com.sytevel.orienteering.main.home.details.contract.MapInfoResponse;
import com.sytevel.orienteering.motion.entities.MotionData;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Process-wide singleton. init must be called with a Context before startRecord, because file
 * paths and the wake lock both come from appContext.
 */
public class MotionRecorder {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to a
     * half-built instance.
     */
    private static volatile MotionRecorder sInstance;
    /**
     * Timer subscription that advances runDuration; replaced by each startTimer and unsubscribed
     * on pause and stop.
     */
    private Subscription runTimeSub;

    /**
     * onPointIgnored, onPointAdded and onMotionLoaded are fired from the record thread, not the
     * main thread. onRecordStart and onRecordFinish run on whichever thread called startRecord or
     * stopRecord.
     */
    public interface ActionListener {

        void onRecordStart();

        void onPointIgnored(MotionData.Pos pos);

        void onPointAdded(MotionData.Pos pos);

        void onRecordFinish();

        void onMotionLoaded(MotionData motionData);

    }

    private MotionRecorder() {}

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static MotionRecorder getInstance() {
        if (sInstance == null) {
            synchronized (MotionRecorder.class) {
                if (sInstance == null) {
                    sInstance = new MotionRecorder();
                }
            }
        }
        return sInstance;
    }

    /**
     * Keeps only the application context, so this long-lived singleton does not hold on to an
     * Activity.
     */
    public void init(Context app) {
        appContext = app.getApplicationContext();
    }

    /**
     * Owns all writes to the track, kilometre and summary files. Points reach it only through its
     * queue, so filtering, file writes and summary updates happen in arrival order on this one
     * thread.
     */
    private class RecordThread extends Thread {

        /**
         * Created without a capacity, so its bound is Integer.MAX_VALUE; take in run blocks until
         * a point arrives or the thread is interrupted.
         */
        private LinkedBlockingDeque<MotionData.Pos> queue = new LinkedBlockingDeque<>();
        private boolean isContinue;

        public RecordThread(boolean isContinue) {
            this.isContinue = isContinue;
        }

        /**
         * Called from location, pause and resume paths on other threads. The point is only handed
         * over here; all checks happen in run.
         */
        public void addPoint(MotionData.Pos pos) {

            try {
                queue.put(pos);
            } catch (InterruptedException e) {
                Lg.e("记录位置中断", e);
            }

        }

        @Override
        public void run() {

            //预处理，准备文件
            String summaryFileName = null;
            String trackFileName = null;
            String kmInfoFileName = null;
            MotionData.Pos lastPos = null;

            // Continuing: resolve the three paths, create any missing files, then rebuild
            // motionData from them. Because the paths become non-null here, the
            // delete-and-recreate block below is skipped and the old files are appended to.
            if (isContinue) {
                //读取之前未完成的轨迹文件，合并到本次轨迹

                try {
                    File rootDir = new File(appContext.getFilesDir(), "tracks");
                    File summary = new File(rootDir, "my_summery");
                    summaryFileName = summary.getAbsolutePath();
                    File track = new File(rootDir, "my_track");
                    trackFileName = track.getAbsolutePath();
                    File km = new File(rootDir, "km_info");
                    kmInfoFileName = km.getAbsolutePath();

                    if (!rootDir.exists()) {
                        boolean makeDir = rootDir.mkdir();
                        if (!makeDir) {
                            Lg.d("创建轨迹记录目录失败");
                        }
                    }

                    if (!summary.exists()) {
                        boolean newFile = summary.createNewFile();
                        if (!newFile) {
                            Lg.d("创建summary失败");
                        }
                    }

                    if (!track.exists()) {
                        boolean newFile = track.createNewFile();
                        if (!newFile) {
                            Lg.d("创建track失败");
                        }
                    }

                    if (!km.exists()) {
                        boolean newFile = km.createNewFile();
                        if (!newFile) {
                            Lg.d("创建kmInfo失败");
                        }
                    }
                } catch (IOException e) {
                    Lg.e("创建文件异常", e);
                }


                // The summary file is a 4096-byte mapped region padded with zero bytes.
                // String.trim strips characters up to U+0020, including those NULs, so only the
                // JSON text reaches Gson.
                String summary = FileUtils.readTextFile(summaryFileName);

                // Kilometre entries and positions are reloaded only when the summary has content.
                // With an empty summary file nothing is restored and no onMotionLoaded is sent.
                if (!TextUtils.isEmpty(summary.trim())) {
                    try {
                        motionData.summary = gson.fromJson(summary.trim(), MotionData.Summary.class);
                        Lg.d("加载统计文件成功");
                    } catch (Exception e) {
                        Lg.e("读取统计文件异常", e);
                    }

                    // One KilometerInfo JSON object per line, in write order, so list index i
                    // holds the entry whose kilometerNum is i + 1.
                    String kmInfos = FileUtils.readTextFile(kmInfoFileName);
                    if (!TextUtils.isEmpty(kmInfos.trim())) {
                        String[] infos = kmInfos.trim().split("\n");
                        for (String info : infos) {
                            String trimedInfo = info.trim();
                            if (trimedInfo.equals("")) {
                                continue;
                            }
                            motionData.kmInfos.add(gson.fromJson(trimedInfo, MotionData.KilometerInfo.class));
                        }

                    }

                    String track = FileUtils.readTextFile(trackFileName);
                    if (!TextUtils.isEmpty(track.trim())) {

                        // Each accepted point was written as a newline followed by its JSON, so
                        // the file starts with a blank line; trimming and skipping empty lines
                        // handles that.
                        String[] lines = track.trim().split("\n");
                        for (String line : lines) {
                            String trimedLine = line.trim();
                            if (trimedLine.equals("")) {
                                continue;
                            }
                            // Same monitor that pauseRecord holds when it reads the last position.
                            synchronized (MotionRecorder.this) {
                                motionData.positions.add(gson.fromJson(trimedLine, MotionData.Pos.class));
                            }
                        }
                    }

                    if (!motionData.positions.isEmpty()) {
                        //加载原有位置成功，将历史轨迹交给调用方
                        Lg.d("加载轨迹点文件成功");
                        // Restoring lastPos puts the first new point through the timestamp and
                        // speed checks against the last stored point. It also lets that point's
                        // distance count when the stored point is not a pause marker.
                        lastPos = motionData.positions.get(motionData.positions.size() - 1);
                        notifyMotionLoaded(motionData);
                    } else {
                        notifyMotionLoaded(motionData);
                        Lg.d("轨迹点文件为空");
                    }


                }


            }


            BufferedWriter trackWriter = null, kmWriter = null;
            MappedByteBuffer mappedByteBuffer = null;
            FileChannel channel = null;
            try {

                // Null paths mean a fresh session: old files are deleted so the new track,
                // kilometre and summary data start empty.
                if (summaryFileName == null || trackFileName == null) {
                    //不是继续记录，删除旧文件后重新创建
                    Lg.d("创建各种文件");
                    File rootDir = new File(appContext.getFilesDir(), "tracks");
                    if (!rootDir.exists()) {
                        boolean makeDir = rootDir.mkdir();
                        if (!makeDir) {
                            Lg.d("创建轨迹记录目录失败");
                        }
                    }

                    File summary = new File(rootDir, "my_summery");
                    if (summary.exists()) {
                        boolean delete = summary.delete();
                        if (!delete) {
                            Lg.d("删除旧的统计文件失败");
                        }
                    }
                    summaryFileName = summary.getAbsolutePath();

                    File track = new File(rootDir, "my_track");
                    if (track.exists()) {
                        boolean delete = track.delete();
                        if (!delete) {
                            Lg.d("删除旧的轨迹文件失败");
                        }
                    }
                    trackFileName = track.getAbsolutePath();

                    File km = new File(rootDir, "km_info");
                    if (km.exists()) {
                        boolean delete = km.delete();
                        if (!delete) {
                            Lg.d("删除旧的公里文件失败");
                        }
                    }
                    kmInfoFileName = km.getAbsolutePath();
                }
                File summaryFile = new File(summaryFileName);
                File trackFile = new File(trackFileName);
                File kmFile = new File(kmInfoFileName);
                // Recreates the files deleted above; in a continued session they already exist and
                // are left intact.
                if (!summaryFile.exists()) {
                    boolean newFile = summaryFile.createNewFile();
                    if (!newFile) {
                        Lg.d("创建统计文件失败");
                    }
                }
                if (!trackFile.exists()) {
                    boolean newFile = trackFile.createNewFile();
                    if (!newFile) {
                        Lg.d("创建轨迹文件失败");
                    }
                }

                if (!kmFile.exists()) {
                    boolean newFile = kmFile.createNewFile();
                    if (!newFile) {
                        Lg.d("创建公里文件失败");
                    }
                }
                RandomAccessFile raf = new RandomAccessFile(summaryFile, "rw");
                channel = raf.getChannel();

                // Append mode keeps reloaded content when continuing; after the deletes above, a
                // fresh session starts from empty files.
                trackWriter = new BufferedWriter(new FileWriter(trackFile, true));
                kmWriter = new BufferedWriter(new FileWriter(kmFile, true));

                //将统计文件映射到内存，直接写入
                mappedByteBuffer = channel.map(FileChannel.MapMode.READ_WRITE, 0, 4096);

                // A continued session keeps its loaded startTime and totals; only a missing
                // summary starts a new one.
                if (motionData.summary == null) {
                    motionData.summary = new MotionData.Summary();
                    //如果未记载到过去的数据，说明新建的track，初始化时间
                    motionData.summary.startTime = System.currentTimeMillis();
                }

                try {
                    // The loop ends when stopRecord interrupts the thread: either interrupted()
                    // sees the flag between points, or take throws InterruptedException while
                    // waiting.
                    while (!interrupted()) {

                        MotionData.Pos pos = queue.take();
                        // Fixes with accuracy above 100 are dropped before any state changes.
                        // Pause markers made without a prior point are capped at 30 and forced
                        // points are set to 0, so both pass.
                        if (pos.accuracy > 100) {
                            Lg.d("精度太低，不计入 " + pos.accuracy);
                            notifyPointIgnored(pos);
                            continue;
                        }
                        float distance = 0;


                        //不是第一个点
                        if (lastPos != null) {
                            // Straight-line metres between this fix and the last accepted one,
                            // used both by the jump filter and for the totals.
                            distance = AMapUtils.calculateLineDistance(new LatLng(pos.latitude, pos.longitude), new LatLng(lastPos.latitude, lastPos.longitude));
                            // Whole seconds by integer division. A gap under 1000 ms gives 0 and
                            // the point is dropped, as are out-of-order timestamps.
                            long timeSpan = (pos.timeStamp - lastPos.timeStamp) / 1000;
                            if (timeSpan <= 0) {
                                Lg.d("时间戳错误");
                                notifyPointIgnored(pos);
                                continue;
                            }
                            // Rejects implied speeds over 20 m/s as jumps: 150 m in 10 s gives 15
                            // and is kept, while 250 m in 10 s gives 25 and is dropped.
                            float v = distance / timeSpan;
                            if (v > 20) {
                                Lg.d("速度异常，疑似跳变，忽略");
                                notifyPointIgnored(pos);
                                continue;
                            }
                        }


                        // A leading newline per record keeps one JSON object per line, which the
                        // continue path splits on.
                        trackWriter.write("\n");
                        trackWriter.write(gson.toJson(pos));
                        //手动刷新，立即写入文件
                        trackWriter.flush();
                        synchronized (MotionRecorder.this) {
                            motionData.positions.add(pos);
                        }
                        //不是暂停点
                        if (lastPos != null && lastPos.type == 0) {
                            //非第一次加点，将新增距离添加上
                            motionData.summary.totalDistance += distance;
                            // Distance, climb and time accrue only when the previous point is an
                            // ordinary one. When it is a pause marker (type 1), the segment
                            // spanning the pause adds nothing: a resume point after a 10-minute
                            // pause adds neither the 10 minutes nor the distance moved. Only
                            // altitude gains count as climbing; descents are ignored.
                            double climbing = pos.altitude - lastPos.altitude;
                            if (climbing > 0) {
                                motionData.summary.climbing += climbing;
                            }
                            // Float seconds, unlike the integer timeSpan used by the jump filter,
                            // so the sub-second part of each gap is kept.
                            motionData.summary.totalTakeTime += (pos.timeStamp - lastPos.timeStamp) / 1000f;
                            // Calorie is a fixed 62.16 per kilometre of total distance, truncated:
                            // 2500 m gives 2.5 * 62.16 = 155.4, stored as 155.
                            motionData.summary.calorie = (int) (motionData.summary.totalDistance / 1000f * 62.16f);
                        }

                        //每跑1000米或者说1公里，算是一个公里数据段，记录信息
                        if (motionData.summary.totalDistance > 1000) {


                            // For the first kilometre, the totals since the start are this
                            // kilometre's own figures. For example, 1010 m reached at 300 s gives
                            // duration 300, pace 300 / 1.01 ≈ 297 s per km and kilometerDiff 300.
                            if (motionData.kmInfos.isEmpty()) {

                                MotionData.KilometerInfo info = new MotionData.KilometerInfo();
                                // Index of the point that crossed the boundary, which is the one
                                // just appended to positions.
                                info.positionIndex = motionData.positions.size() - 1;
                                info.kilometerNum = 1;
                                info.duration = motionData.summary.totalTakeTime;
                                info.recordTime = motionData.summary.totalTakeTime;
                                info.position = pos;
                                info.pace = info.duration / (motionData.summary.totalDistance / 1000f);
                                info.currentDistance = motionData.summary.totalDistance;
                                info.kilometerDiff = (int) info.duration;
                                // Same newline-then-JSON format as the track file, flushed at once
                                // so the entry is on disk before the next point.
                                kmWriter.write("\n");
                                kmWriter.write(gson.toJson(info));
                                kmWriter.flush();
                                motionData.kmInfos.add(info);
                                Lg.d("添加第一个公里数据");

                            } else if (motionData.summary.totalDistance / 1000 > motionData.kmInfos.size()) {
                                //已跑公里数大于已有公里数据条数，说明又跑完了一公里，记录这一公里的信息

                                MotionData.KilometerInfo lastInfo = motionData.kmInfos.get(motionData.kmInfos.size() - 1);
                                //新建一个公里数据
                                MotionData.KilometerInfo info = new MotionData.KilometerInfo();
                                // totalDistance is whole metres, so the else-if compares whole
                                // kilometres with the entry count: with 2 entries, 2999 m gives 2
                                // and 3000 m gives 3 > 2, adding entry 3. At most
                                // one entry is added per point, even when one segment crosses two
                                // boundaries.
                                info.positionIndex = motionData.positions.size() - 1;
                                //正在记录的公里数 = 数组大小+1
                                info.kilometerNum = motionData.kmInfos.size() + 1;
                                //每公里用时
                                info.duration = motionData.summary.totalTakeTime - motionData.kmInfos.get(motionData.kmInfos.size() - 1).recordTime;
                                // recordTime holds the cumulative time at this boundary, which the
                                // next entry subtracts to get its own duration.
                                info.recordTime = motionData.summary.totalTakeTime;
                                // Pace below divides by the actual distance covered since the
                                // previous entry, which can exceed 1000 m: 1020 m in 310 s gives
                                // about 304 s per km.
                                info.position = pos;
                                //当前累计距离
                                info.currentDistance = motionData.summary.totalDistance;
                                //配速: 本公里用时 / (当前距离 - 上一公里距离)
                                info.pace = (info.duration) / ((info.currentDistance - lastInfo.currentDistance) / 1000f);
                                //每公里用时减去上一公里用时得到每公里减慢时间
                                info.kilometerDiff = (int) (info.duration - lastInfo.duration);
                                kmWriter.write("\n");
                                kmWriter.write(gson.toJson(info));
                                kmWriter.flush();
                                motionData.kmInfos.add(info);
                                Lg.d("添加公里数据: " + motionData.kmInfos.size());

                            }


                        }

                        //速度单位是m/s，转换为每公里所需秒数
                        if (pos.speed > 0) {
                            // Speed in m/s becomes seconds per km: 4 m/s gives 250. Only positive
                            // speeds count, so stationary fixes never set a pace.
                            float pace = 1000 / pos.speed;
                            // An unset minPace of 0 takes the first pace. Since that value is not
                            // below itself, the same sample can also set maxPace through the else
                            // branch.
                            if (motionData.summary.minPace == 0) {
                                motionData.summary.minPace = (int) pace;
                            }
                            if (pace < motionData.summary.minPace) {
                                motionData.summary.minPace = (int) pace;
                            } else if (pace > motionData.summary.maxPace) {
                                motionData.summary.maxPace = (int) pace;
                            }
                        }

                        //平均配速 = 总耗时 / （总距离 / 1000）
                        motionData.summary.averagePace = motionData.summary.totalTakeTime / (motionData.summary.totalDistance / 1000f);


                        // While total distance is 0, the average pace above is Infinity or NaN,
                        // which Gson writes only because serializeSpecialFloatingPointValues was
                        // enabled.
                        byte[] summaryBytes = gson.toJson(motionData.summary).getBytes();
                        //固定写入4096字节，覆盖映射区的旧内容
                        byte[] empty = new byte[4096];
                        System.arraycopy(summaryBytes, 0, empty, 0, summaryBytes.length);
                        // clear resets the position to 0, so each write starts at the beginning of
                        // the mapped region.
                        mappedByteBuffer.clear();
                        mappedByteBuffer.put(empty);
                        notifyPointAdded(pos);
                        // lastPos advances only for accepted points, so rejected fixes never
                        // become the reference for later checks.
                        lastPos = pos;
                    }
                } catch (InterruptedException e) {
                    // Usual exit after stopRecord; the finally block still flushes both writers
                    // and forces the mapped summary to storage.
                    Lg.e("记录位置中断", e);
                } finally {
                    //强制刷新，把数据写回磁盘
                    kmWriter.flush();
                    trackWriter.flush();
                    mappedByteBuffer.force();
                }
            } catch (IOException e) {
                Lg.e("位置记录写入异常", e);
            } finally {
                // Closing the channel also closes the RandomAccessFile it came from; the mapped
                // data was already forced above.
                if (channel != null) {
                    try {
                        channel.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (trackWriter != null) {
                    try {
                        trackWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (kmWriter != null) {
                    try {
                        kmWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            Lg.d("轨迹记录线程结束");
        }
    }

    public MotionService.MotionType getMotionType() {
        return motionType;
    }

    public MotionData getMotionData() {
        return motionData;
    }

    /**
     * A second call while recording only re-sends onRecordStart; it neither restarts the worker
     * nor changes the motion type.
     */
    void startRecord(MotionService.MotionType motionType, boolean isContinue) {

        if (isRecording()) {
            Lg.d("轨迹记录已经开始，返回");
            //如果已经在记录了，只通知开始
            notifyRecordStart();
            return;
        }

        //开始记录轨迹前获取WakeLock
        callWakeLock();

        Lg.d("开始记录轨迹");

        this.motionType = motionType;
        this.isContinue = isContinue;

        //变为记录状态，开始写文件
        isRecording = true;
        // Reset so that the first check point of this session decides whether to reload or delete
        // the check-point file.
        isFirstCheckPoint = true;

        //创建空的跑步数据
        motionData = new MotionData();
        // Each session gets a fresh object, which a continued session fills from the saved files.
        // It and gson are set before worker.start(), so the new thread sees both.
        motionData.runStartTime = System.currentTimeMillis();

        //初始化Json序列化工具
        GsonBuilder builder = new GsonBuilder();
        // Lets Gson write NaN and Infinity, which averagePace holds while total distance is still
        // 0; without it, toJson would throw inside the record loop.
        builder.serializeSpecialFloatingPointValues();
        gson = builder.create();

        //启动轨迹记录线程
        worker = new RecordThread(isContinue);
        worker.start();

        // Elapsed time restarts at 0 only here; pause and resume stop and restart the timer
        // without resetting it.
        runDuration = 0;
        startTimer();
        notifyRecordStart();

    }

    private PowerManager.WakeLock wakeLock;

    /**
     * A partial wake lock keeps the CPU running with the screen off, so the timer and worker keep
     * going. The lock object is created once and reused across pause and resume.
     */
    private void callWakeLock() {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Orienteering");
        }
        wakeLock.acquire();
        Lg.d("获取WakeLock");
    }

    /**
     * The isHeld check lets this run after a pause has already released the lock, since releasing
     * an unheld lock throws.
     */
    private void releaseWakeLock() {
        if (wakeLock == null) {
            return;
        }
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        Lg.d("释放WakeLock");
    }

    private void startTimer() {

        // Cancels any running timer first, so at most one interval increments runDuration.
        if (runTimeSub != null && !runTimeSub.isUnsubscribed()) {
            runTimeSub.unsubscribe();
        }

        // Ticks once per second on its own thread, the first tick after one second, adding 1000 ms
        // per tick. runDuration therefore counts whole seconds per running span: a 2.5 s span adds
        // 2000.
        runTimeSub = Observable.interval(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Action1<Long>() {

                    @Override
                    public void call(Long aLong) {
                        runDuration += 1000;
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Lg.e("MotionRecord timer异常", throwable);
                    }
                });
    }

    private void stopTimer() {
        if (runTimeSub != null && !runTimeSub.isUnsubscribed()) {
            runTimeSub.unsubscribe();
        }
    }

    /**
     * Queues a pause marker rather than stopping the worker; the marker makes the next segment add
     * no distance or time. The timer stops and the wake lock is released.
     */
    void pauseRecord() {

        if (!isRecording()) {
            return;
        }

        Lg.d("暂停记录轨迹");
        isRecording = false;

        MotionData.Pos lastPos;
        List<MotionData.Pos> posList = getPosList();
        MotionData.Pos lp = null;
        // Locks the same monitor the worker holds when appending, so the last element is read
        // while no append is in progress.
        synchronized (this) {
            if (posList != null && !posList.isEmpty()) {
                lp = posList.get(posList.size() - 1);
            }
        }
        if (lp == null) {
            // With no recorded point yet, the current location stands in. Its accuracy is capped
            // at 30 so the worker's limit of 100 does not drop the marker.
            lastPos = adaptLocationToPos(ILibLocationContract.Factory.getInstance().getCurrentLocation());
            if (lastPos.accuracy > 30.0F) {
                lastPos.accuracy = 30.0F;
            }
        } else {
            // A new Pos is built so that setting type and timestamp below leaves the stored last
            // point object untouched.
            lastPos = new MotionData.Pos(lp);
        }
        lastPos.type = 1;
        // Current time rather than the copied fix time, so the marker follows the last point. If
        // under one second has passed, the worker's timestamp check drops it.
        lastPos.timeStamp = System.currentTimeMillis();

        if (worker != null) {

            worker.addPoint(lastPos);
        }

        stopTimer();
        releaseWakeLock();
    }

    /**
     * Queues the current location stamped with the current time. When the previous accepted point
     * is the pause marker, this point restarts the track without adding the paused distance or
     * time.
     */
    void resumeRecord() {

        if (isRecording()) {
            return;
        }

        Lg.d("恢复记录轨迹");

        callWakeLock();

        isRecording = true;

        MotionData.Pos lastPos = adaptLocationToPos(ILibLocationContract.Factory.getInstance().getCurrentLocation());
        lastPos.timeStamp = System.currentTimeMillis();

        if (worker != null) {

            worker.addPoint(lastPos);
        }
        startTimer();
    }

    /**
     * Interrupting ends the worker's loop, which flushes and closes the files on its own thread.
     * Clearing worker makes later addMotionPoint calls and pause or resume markers go nowhere.
     */
    void stopRecord() {

        Lg.d("停止记录轨迹");
        isRecording = false;

        if (worker != null) {
            worker.interrupt();
            worker = null;
            motionData.runStopTime = System.currentTimeMillis();
            motionData.runDistance = motionData.summary.totalDistance;
        }
        stopTimer();
        notifyRecordFinish();
        releaseWakeLock();
    }

    /**
     * Serialises check-point handling, so the first-point decision and the file appends never
     * interleave across io threads.
     */
    private final Object fileLock = new Object();

    /**
     * Runs on an io thread. The first check point of a session either merges earlier saved points
     * (continued session) or deletes the old file; then each point is added to motionData and
     * appended to the file.
     */
    public void markPointChecked(final MapInfoResponse.CheckPoint p) {


        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                synchronized (fileLock) {
                    if (isFirstCheckPoint) {
                        isFirstCheckPoint = false;
                        if (isContinue) {
                            List<MapInfoResponse.CheckPoint> oldPoints = readPoints();
                            motionData.checkPoints.addAll(oldPoints);
                        } else {
                            //不是继续记录，说明该文件仅包含本次标记点
                            File parent = new File(appContext.getFilesDir(), "tracks");
                            File m = new File(parent, "check_points");
                            if (m.exists()) {
                                m.delete();
                            }
                        }
                    }
                    motionData.checkPoints.add(p);

                    try {
                        appendCheckPoint(p);
                    } catch (IOException e) {
                        Lg.e("添加检查点异常", e);
                    }
                }

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Lg.e("添加检查点异常", e);
                    }

                    @Override
                    public void onNext(Object o) {
                        Lg.d("添加检查点成功");
                    }
                });
    }

    private Context appContext;

    /**
     * One JSON object per line with a trailing newline. The file is opened in append mode on each
     * call, and the writer is flushed and closed before returning.
     */
    private void appendCheckPoint(MapInfoResponse.CheckPoint p) throws IOException {

        File parent = new File(appContext.getFilesDir(), "tracks");
        File cpFile = new File(parent, "check_points");
        if (!cpFile.exists()) {
            cpFile.createNewFile();
        }

        BufferedWriter bw = null;
        try {
            //使用append模式写入
            bw = new BufferedWriter(new FileWriter(cpFile, true));
            bw.write(gson.toJson(p));
            bw.write("\n");
        } catch (Exception e) {
            Lg.e("写入检查点异常", e);
        } finally {
            if (bw != null) {
                bw.flush();
                bw.close();
            }
        }
    }

    /**
     * Returns an empty list when the file is missing or empty; blank lines and lines that Gson
     * parses to null are skipped.
     */
    private List<MapInfoResponse.CheckPoint> readPoints() {
        List<MapInfoResponse.CheckPoint> checkPoints = new ArrayList<>();

        File parent = new File(appContext.getFilesDir(), "tracks");
        File cpFile = new File(parent, "check_points");
        if (!cpFile.exists()) {
            return checkPoints;
        }
        String points = FileUtils.readTextFile(cpFile.getAbsolutePath());
        if (TextUtils.isEmpty(points)) {
            return checkPoints;
        }
        String[] lines = points.trim().split("\n");
        for (String line : lines) {
            if (TextUtils.isEmpty(line.trim())) {
                continue;
            }
            MapInfoResponse.CheckPoint p = gson.fromJson(line, MapInfoResponse.CheckPoint.class);
            if (p == null) {
                continue;
            }
            checkPoints.add(p);
        }
        return checkPoints;
    }

    /**
     * Milliseconds of running time in 1000 ms steps, excluding paused spans.
     */
    public long getRunTime() {

        return runDuration;
    }

    public MotionData.Summary getSummary() {

        if (motionData != null) {
            return motionData.summary;
        }
        return null;
    }

    /**
     * Null before the first startRecord; otherwise the live list that the worker appends to.
     */
    public List<MotionData.Pos> getPosList() {
        if (motionData != null) {
            return motionData.positions;
        }
        return null;
    }

    public boolean isRecording() {
        return isRecording;
    }

    /**
     * Drops locations while paused or stopped; otherwise hands them to the worker, which applies
     * the accuracy, timestamp and speed checks.
     */
    public void addMotionPoint(Location location) {
        if (!isRecording) {
            Lg.d("记录未开始，忽略添加点");
            return;
        }
        if (worker != null) {

            MotionData.Pos pos = adaptLocationToPos(location);
            worker.addPoint(pos);
        }
    }

    /**
     * Ignores the recording flag and sets accuracy to 0 so the point passes the accuracy check;
     * the worker's timestamp and jump checks still apply.
     */
    public void addMotionPointByForce(Location location) {

        if (worker != null) {

            MotionData.Pos pos = adaptLocationToPos(location);
            pos.accuracy = 0;
            worker.addPoint(pos);
        } else {
            Lg.d("worker尚未启动");
        }

    }

    /**
     * Copies the fix fields one to one; type is not set, so it keeps whatever Pos assigns by
     * default.
     */
    private MotionData.Pos adaptLocationToPos(Location location) {

        MotionData.Pos pos = new MotionData.Pos();
        pos.accuracy = location.getAccuracy();
        pos.altitude = location.getAltitude();
        pos.heading = location.getBearing();
        pos.latitude = location.getLatitude();
        pos.longitude = location.getLongitude();
        pos.speed = location.getSpeed();
        pos.timeStamp = location.getTime();
        return pos;
    }

    /**
     * Volatile because start, pause, resume and stop write it while location callbacks on other
     * threads read it.
     */
    private volatile boolean isRecording = false;
    private volatile boolean isFirstCheckPoint = true;
    private MotionService.MotionType motionType;
    private volatile boolean isContinue;
    private RecordThread worker;
    /**
     * Weak references let listeners be collected without unregistering; cleared entries are
     * skipped when notifying.
     */
    private List<WeakReference<ActionListener>> listeners = new ArrayList<>();
    private Gson gson = null;
    private MotionData motionData = null;
    /**
     * Written by the timer thread and read through getRunTime.
     */
    private long runDuration = 0;

    private void notifyRecordStart() {

        for (WeakReference<ActionListener> listenerRef : listeners) {

            if (listenerRef.get() != null) {

                listenerRef.get().onRecordStart();
            }
        }
    }

    private void notifyRecordFinish() {

        for (WeakReference<ActionListener> listenerRef : listeners) {

            if (listenerRef.get() != null) {

                listenerRef.get().onRecordFinish();
            }
        }
    }

    /**
     * Synchronised snapshot, so the worker thread can notify while addListener or removeListener
     * change the list.
     */
    private synchronized List<WeakReference<ActionListener>> copyListeners() {
        return new ArrayList<>(listeners);
    }

    /**
     * Called from the record thread for each accepted point.
     */
    private void notifyPointAdded(MotionData.Pos pos) {

        for (WeakReference<ActionListener> listenerRef : copyListeners()) {

            if (listenerRef.get() != null) {

                listenerRef.get().onPointAdded(pos);
            }
        }
    }

    private void notifyMotionLoaded(MotionData lastMotion) {
        for (WeakReference<ActionListener> listenerRef : listeners) {
            if (listenerRef.get() != null) {
                listenerRef.get().onMotionLoaded(lastMotion);
            }
        }
    }

    private void notifyPointIgnored(MotionData.Pos pos) {
        for (WeakReference<ActionListener> listenerRef : copyListeners()) {
            if (listenerRef.get() != null) {
                listenerRef.get().onPointIgnored(pos);
            }
        }
    }

    /**
     * The identity check skips a listener that is already registered, so each listener is notified
     * once per event.
     */
    public synchronized void addListener(ActionListener listener) {
        for (WeakReference<ActionListener> listenerRef : listeners) {
            if (listenerRef.get() != null && listenerRef.get() == listener) {
                return;
            }
        }
        listeners.add(new WeakReference<>(listener));
    }

    /**
     * Removes every reference to this listener; references that are already cleared stay in the
     * list.
     */
    public synchronized void removeListener(ActionListener listener) {
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        Iterator<WeakReference<ActionListener>> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            WeakReference<ActionListener> e = iterator.next();
            ActionListener l = e.get();
            if (l != null && l == listener) {
                iterator.remove();
            }
        }
    }


}
