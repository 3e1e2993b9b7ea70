/*
 * Android service that drives motion recording for orienteering ("Ot") or running ("Run")
 * sessions. Static helpers send it start intents carrying an integer "motion_cmd" (0 start Ot, 1
 * stop, 2 pause, 3 resume, 4 start Run, 5 mark checkpoint). onStartCommand turns each command into
 * a call on the shared MotionRecorder. On creation it registers itself for high-accuracy location
 * updates and feeds each fix to the recorder. While a session is being started it runs in the
 * foreground with a notification. onDestroy removes the listener, lowers location accuracy and
 * stops recording.
 */
package com.sytevel.orienteering.motion;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.sytevel.orienteering.R;
import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.liblocation.ILibLocationContract;
import com.sytevel.orienteering.liblocation.entity.Location;
import com.sytevel.orienteering.main.MainActivity;
import com.sytevel.orienteering.main.home.details.contract.MapInfoResponse;

/**
 * 运动记录业务处理
 */
public class MotionService extends Service
        implements ILibLocationContract.LocationListener {
    /**
     * Channel id used both to create the notification channel and to build the notification on
     * Android 8.0 and later.
     */
    public static final String NOTIFICATION_CHANNEL = "com.sytevel.orienteering.notify";
    /**
     * Returned to clients that bind in the same process; they get the service instance through
     * LocalBinder.getService.
     */
    private final IBinder mBinder = new LocalBinder();
    private InnerRecevier innerReceiver;

    /**
     * Starts the service with no command; onStartCommand reads -1 and does nothing beyond the base
     * call.
     */
    public static void start(Context context) {
        context.startService(new Intent(context, MotionService.class));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, MotionService.class));
    }

    /**
     * 通过com.sytevel.orienteering.motion.MotionService.MotionType
     * 设置运动类型，并设置是否继续上次运动
     *  type 运动类型
     * 设置是否继续上次运动，true为是，false为否
     * @param context
     */
    public static void startTracing(Context context, MotionType type, boolean carryOnLast) {
        // Ot maps to command 0; any other type, which here can only be Run, maps to command 4.
        int motionCmd = (type == MotionType.Ot) ? 0 : 4;
        Intent intent = new Intent(context, MotionService.class);
        intent.putExtra("motion_cmd", motionCmd);
        // When true, the recorder is told to continue the previous session rather than begin a
        // fresh one.
        intent.putExtra("continue", carryOnLast);
        context.startService(intent);
    }

    public static void pauseTracing(Context context) {
        startCommand(context, 2/* cmd */);
    }

    public static void resumeTracing(Context context) {
        startCommand(context, 3/* cmd */);
    }

    public static void stopTracing(Context context) {
        startCommand(context, 1/* cmd */);
    }

    /**
     * Every command travels as an intent extra through startService, so each one runs on the main
     * thread in onStartCommand, in the order sent.
     */
    private static void startCommand(Context context, int cmd) {
        Intent intent = new Intent(context, MotionService.class);
        intent.putExtra("motion_cmd", cmd);
        context.startService(intent);
    }

    public static void markPointChecked(Context context, MapInfoResponse.CheckPoint checkPoint) {
        Intent intent = new Intent(context, MotionService.class);
        intent.putExtra("motion_cmd", 5);
        // The checkpoint object itself is stored under this key and is read back with
        // getSerializableExtra in command 5.
        intent.putExtra("checked_point_index", checkPoint);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Lg.d("MotionService on bind");
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Lg.d("MotionService on unbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Every fix from the location library is appended to the recorder, whether or not it is
        // currently recording.
        MotionRecorder.getInstance().addMotionPoint(location);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Lg.d("MotionService onCreate");
        init();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Lg.d("MotionService onStartCommand");
        // A null intent carries no command, so only the base class's return value is used.
        if (null == intent) {
            return super.onStartCommand(intent, flags, startId);
        }
        int cmd = intent.getIntExtra("motion_cmd", -1);//获取当前命令
        switch (cmd) {
            case 0://开始定向运动记录
                // Only a session of the other type is stopped first; if the same type is already
                // recording, startRecord is called on it directly with the continue flag.
                if (MotionRecorder.getInstance().isRecording()
                        && MotionRecorder.getInstance().getMotionType() != MotionType.Ot) {
                    MotionRecorder.getInstance().stopRecord();
                }
                MotionRecorder.getInstance().startRecord(MotionType.Ot, intent.getBooleanExtra("continue", false));
                // The foreground notification is posted with R.id.foreground_notification as its
                // id, and stopForeground in command 1 removes it.
                startForeground(R.id.foreground_notification, makeNotification());
                break;
            case 1://运动记录结束
                // Stopping the recording does not stop the service; it keeps running in the
                // background until stop is called.
                MotionRecorder.getInstance().stopRecord();
                stopForeground(true);
                break;
            case 2://暂停运动记录
                MotionRecorder.getInstance().pauseRecord();
                break;
            case 3://恢复运动记录
                MotionRecorder.getInstance().resumeRecord();
                break;
            case 4://开始跑步运动记录
                if (MotionRecorder.getInstance().isRecording()
                        && MotionRecorder.getInstance().getMotionType() != MotionType.Run) {
                    MotionRecorder.getInstance().stopRecord();
                }
                MotionRecorder.getInstance().startRecord(MotionType.Run, intent.getBooleanExtra("continue", false));
                startForeground(R.id.foreground_notification, makeNotification());
                break;
            case 5://记录打点情况
                // Checkpoints are recorded only during an active orienteering session; at any
                // other time, or when the extra is missing, the command is ignored.
                if (MotionRecorder.getInstance().isRecording()
                        && MotionRecorder.getInstance().getMotionType() == MotionType.Ot) {
                    MapInfoResponse.CheckPoint pointIndex =
                            (MapInfoResponse.CheckPoint) intent.getSerializableExtra("checked_point_index");
                    if (null != pointIndex) {
                        MotionRecorder.getInstance().markPointChecked(pointIndex);
                    }
                }
                break;
            default:
                break;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private Notification makeNotification() {
        //Android 8.0及以上需要先创建通知Channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL, "channel1",
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setShowBadge(false);
            // A null sound makes the channel's notifications silent.
            channel.setSound(null, null);
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(channel);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL);
            builder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("小野正在为您记录运动数据")
                    .setContentText("请不要关闭应用")
                    .setDefaults(Notification.DEFAULT_LIGHTS)
                    .setWhen(System.currentTimeMillis());
            return builder.build();
        }
        // API levels 16 to 25 use the platform builder; below 16 the older Notification
        // constructor is used, and it sets no content intent.
        if (Build.VERSION.SDK_INT >= 16) {
            Notification.Builder builder = new Notification.Builder(getApplicationContext());
            builder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("小野正在为您记录运动数据")
                    .setContentText("请不要关闭应用")
                    .setDefaults(Notification.DEFAULT_LIGHTS)
                    .setWhen(System.currentTimeMillis());
            return builder.build();
        }
        Notification notification = new Notification(R.mipmap.ic_launcher, "小野正在为您记录运动数据", System.currentTimeMillis());
        return notification;
    }

    private void init() {
        // The library is initialized before the listener is added and updates are requested.
        ILibLocationContract.Factory.getInstance().init(getApplicationContext());
        ILibLocationContract.Factory.getInstance().addListener(this);
        ILibLocationContract.Factory.getInstance().requestHighAccuracyLocationUpdate();
        innerReceiver = new InnerRecevier();
        // Only ACTION_CLOSE_SYSTEM_DIALOGS is received, which the system sends when, among other
        // cases, Home or Recent Apps is pressed.
        final IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(innerReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // Cleanup undoes init in reverse: location listening is removed and downgraded, any
        // recording is stopped, and the receiver is unregistered.
        super.onDestroy();
        ILibLocationContract.Factory.getInstance().removeListener(this);
        ILibLocationContract.Factory.getInstance().requestLowAccuracyLocationUpdate();
        MotionRecorder.getInstance().stopRecord();
        unregisterReceiver(innerReceiver);
    }

    /**
     * Only logs which key closed the system dialogs; the recording is not changed.
     */
    class InnerRecevier extends BroadcastReceiver {
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ((Intent.ACTION_CLOSE_SYSTEM_DIALOGS).equals(action)) {
                // android.intent.action.CLOSE_SYSTEM_DIALOGS
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                // The reason extra is optional, so a broadcast without it is ignored.
                if (reason != null) {
                    if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                        // HOME键手动按下
                        Lg.d("Home键按下");
                    } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                        // 全局Recent Apps被手动打开
                        Lg.d("最近任务键按下");
                    }
                }
            }
        }
    }

    public class LocalBinder extends Binder {
        public MotionService getService() {
            return MotionService.this;
        }
    }

    /**
     * Run maps to command 4 and Ot (orienteering) to command 0; the recorder keeps the active
     * type, which onStartCommand checks.
     */
    public enum MotionType {
        Run, Ot
    }
}
