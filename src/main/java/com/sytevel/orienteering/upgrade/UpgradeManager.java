/*
 * Checks the server for a newer app version, downloads the upgrade APK and reports both results
 * over the app's event bus. checkUpdate runs an Rx pipeline that sends the installed version name,
 * turns the reply into a VersionNode, saves it as JSON on external storage, and falls back to that
 * saved copy when the request fails; the node then goes out as bus event 5. Downloads go through
 * the transfer manager as a single task held in upTransNode, written into a version folder that is
 * first cleared of other APKs. When a download succeeds and the APK's own version name matches the
 * node, bus event 8 is sent. The isManualUpgrading flag keeps automatic checks and downloads out
 * of the way of a manual upgrade until cancelManual clears it.
 */
package com.sytevel.orienteering.upgrade;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.commlib.utils.AppUtil;
import com.sytevel.orienteering.commlib.utils.IoUtil;
import com.sytevel.orienteering.libbus.ILibBisBusContract;
import com.sytevel.orienteering.libbus.entity.BusEvent;
import com.sytevel.orienteering.libnet.BaseStatus;
import com.sytevel.orienteering.libnet.IRequestCallBack;
import com.sytevel.orienteering.libtrans.ILibTransContract;
import com.sytevel.orienteering.libtrans.TransCallback;
import com.sytevel.orienteering.libtrans.entity.TransNode;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * App 升级主逻辑管理类
 * <p>
 * 版本类型：-1，无需升级；0，提示更新；1，强制更新；2，手动更新
 */
public class UpgradeManager {

    /** 下载内容目录 */
    private final static String VERSION_DIRECTORY = "version";
    /** 版本节点保存文件 */
    private final static String VERSION_NODE_FILE = ".version_node";
    /** 下次自动下载时间 保存文件*/
    private final static String NEXT_AUTO_DOWNLOAD_TIME_FILE = ".nadt";
    /** 版本APK包文件名前缀*/
    private final static String VERSION_APK_FILE_PRE = "Orienteering_";
    /** 版本APK包文件名后缀*/
    private final static String VERSION_APK_FILE_EXT = ".apk";

    /**
     * Lazily created single instance; volatile so the double-checked locking in getInstance hands
     * other threads a fully built object.
     */
    private static volatile UpgradeManager mInstance;

    /**
     * Always the application context, so the long-lived singleton does not keep an Activity alive.
     */
    private Context context;
    /** 是否正在手动下载更新*/
    private boolean isManualUpgrading;
    /** 版本检查请求的订阅*/
    public Subscription mCheckVersionSub;
    /**
     * The one upgrade download registered with the transfer manager. It is replaced in
     * addDownloadTask2Mgr, removed in doCancel, and null when no task is pending.
     */
    private TransNode upTransNode;

    /**
     * 版本检查结果监听器：将检查结果通过总线发送出去
     */
    private CheckVersionListener mCheckVersionListener = new CheckVersionListener() {
        @Override
        public void onUpgrade(VersionNode versionNode) {
            // Event 5 carries the node under "version_node" even when it is null, so receivers
            // also learn that a check failed or found nothing usable.
            BusEvent.Builder builder = BusEvent.Builder.newBuilder()
                    .setId(5)
                    .putSerializable("version_node", versionNode);
            ILibBisBusContract.Factory.getSingleInstance()
                    .send(builder.build());

            if (versionNode != null)
                Lg.i("升级类型：" + versionNode.versionType);
        }
    };

    /**
     * 接收下载完VersionNode对应APK文件的监听器：
     * 下载成功且APK校验通过时，通过总线发送下载完成事件。
     */
    private UpgradeManager.UpgradeListener onDownloadFinishListener = new UpgradeListener() {

        @Override
        public void onUpgrade(VersionNode versionNode, TransNode transNode) {
            if (versionNode == null || transNode == null) return;

            // Runs for every transfer update. Only a finished transfer for an optional or forced
            // upgrade goes on to verification; progress updates, failures and TYPE_NONE nodes are
            // ignored.
            if (transNode.getTransStatus() == TransNode.TransStatus.Succeed
                    && (versionNode.versionType == VersionNode.TYPE_OPTION
                    || versionNode.versionType == VersionNode.TYPE_FORCE)) {
                // deleteUnused is true, so a downloaded file whose version name does not match is
                // removed instead of being left in the folder.
                if (checkApk(versionNode, transNode, true)) {
                    // Event 8 carries the node together with the id of the finished transfer task.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("version_node", versionNode);
                    bundle.putString("trans_node_id", transNode.getId());
                    ILibBisBusContract.Factory.getSingleInstance().send(
                            BusEvent.Builder.newBuilder().setBundle(bundle)
                                    .setId(8)
                                    .build());

                }
            }
        }
    };

    /**
     * 私有化实例对象
     */
    private UpgradeManager(Context appContext) {
        this.context = appContext.getApplicationContext();
    }

    public static UpgradeManager getInstance(Context context) {
        // The first test keeps later calls lock-free; the second test inside the lock stops two
        // threads from both constructing. Only the first caller's context is kept, and later
        // arguments are ignored.
        if (mInstance == null) {
            synchronized (UpgradeManager.class) {
                if (mInstance == null) {
                    mInstance = new UpgradeManager(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * 检测是否更新
     */
    public void checkUpdate(boolean auto) {
        if (auto) {
            // An automatic check is dropped while a manual upgrade is running, so it cannot
            // replace the manual check's subscription (checkVersion unsubscribes the previous
            // one).
            if (isManualUpgrading)
                return;
            isManualUpgrading = false;
            checkVersion(mCheckVersionListener);
        } else {
            // The flag stays set after a manual check and blocks automatic checks and downloads
            // until cancelManual clears it.
            isManualUpgrading = true;
            checkVersion(mCheckVersionListener);
        }
    }


    public Observable<UpgradeResponse> getVersion() {

        // Cold observable: each subscription builds and executes a new request on the thread where
        // subscription happens, which is the io scheduler in checkVersion.
        return Observable.create(new Observable.OnSubscribe<UpgradeResponse>() {

            @Override
            public void call(final Subscriber<? super UpgradeResponse> subscriber) {

                UpgradeRequest upgradeRequest = new UpgradeRequest(new IRequestCallBack<UpgradeResponse>() {

                    @Override
                    public void onResponse(BaseStatus status, UpgradeResponse response) {

                        // Nothing is emitted to a subscriber that has already unsubscribed, for
                        // example after doCancel or after a newer check replaced it.
                        if (!subscriber.isUnsubscribed()) {

                            // Success emits the single response and then completes; failure
                            // forwards the status's throwable, which onErrorReturn in checkVersion
                            // absorbs.
                            if (status.isSuccessful()) {

                                subscriber.onNext(response);

                                subscriber.onCompleted();

                            } else {

                                subscriber.onError(status.getThrowable());

                            }
                        }
                    }
                });

                // The server decides based on the installed version name, sent together with the
                // request's fixed platform value.
                upgradeRequest.appversion = AppUtil.getVersionName(context);

                upgradeRequest.exec();

            }
        });
    }


    /**
     * 检测当前版本是否需要升级，请求升级接口，并保存至硬盘
     */
    private void checkVersion(final CheckVersionListener onCheckResultListener) {

        // Only the latest check may report. A previous check that is still running is
        // unsubscribed, so its result never reaches the listener.
        if (mCheckVersionSub != null && !mCheckVersionSub.isUnsubscribed())
            mCheckVersionSub.unsubscribe();

        // The order of steps matters: the reply is converted and saved before onErrorReturn, so a
        // failed request, or a failure during conversion, falls back to the saved copy instead of
        // overwriting it.
        mCheckVersionSub = getVersion()
                .map(new Func1<UpgradeResponse, VersionNode>() {

                    @Override
                    public VersionNode call(UpgradeResponse upgradeResponse) {

                        return convertVersionNode(upgradeResponse);
                    }
                })
                .doOnNext(new Action1<VersionNode>() {
                    @Override
                    public void call(VersionNode versionNode) {

                        saveVersionNodeToDisk(versionNode);
                    }
                })
                .onErrorReturn(new Func1<Throwable, VersionNode>() {
                    @Override
                    public VersionNode call(Throwable throwable) {
                        // 远程获取失败时，返回本地缓存的升级信息
                        Lg.e("获取远程升级信息异常，返回本地缓存信息", throwable);
                        // Can return null when no usable saved copy exists; that null then reaches
                        // onNext.
                        return getValidVersionNodeFromDisk();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<VersionNode>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        // Reached only for errors that onErrorReturn did not absorb; the listener
                        // still gets null so it is always told the check ended.
                        Lg.e("获取升级信息异常", e);
                        if (onCheckResultListener != null)
                            onCheckResultListener.onUpgrade(null);
                    }

                    @Override
                    public void onNext(VersionNode versionNode) {
                        // A null node (no valid saved copy after a failure) is reported to the
                        // listener as null, the same as an error.
                        if (versionNode != null) {
                            Lg.d("获取升级信息成功");
                            if (onCheckResultListener != null) {
                                onCheckResultListener.onUpgrade(versionNode);
                            }
                        } else {
                            Lg.d("升级信息为空");
                            if (onCheckResultListener != null)
                                onCheckResultListener.onUpgrade(null);
                        }
                    }
                });

    }


    /**
     * 回调监听检测升级事件
     */
    public interface CheckVersionListener {

        /**
         * 检测后是否需要升级结果
         *
         * @param versionNode 应用版本参数，检测失败时为null
         */
        void onUpgrade(VersionNode versionNode);
    }


    /**
     * 将升级接口返回结果转换为VersionNode，返回结果为空时success为false
     */
    private VersionNode convertVersionNode(final UpgradeResponse response) {
        VersionNode versionNode = new VersionNode();

        // With no reply or no data, the node keeps its defaults: success false and TYPE_NONE.
        if (response != null && response.data != null) {

            versionNode.success = true;
            versionNode.versionType = VersionNode.TYPE_NONE;
            versionNode.versionName = response.data.version;
            versionNode.versionLog = response.data.tip;
            versionNode.versionAddress = response.data.url;

            // Both version names go through the same conversion, so they can be compared as
            // integers.
            int versionCode = AppUtil.convertVersionNameToCode(AppUtil.getVersionName(context));
            int nextVersionCode = AppUtil.convertVersionNameToCode(response.data.version);

            // Only a newer remote version can lead to an upgrade. For example, with a newer remote
            // version: needUpdate=1 and forceUpdate=1 gives TYPE_FORCE even if promptUpdate is
            // also 1; needUpdate=1, forceUpdate=0, promptUpdate=1 gives TYPE_OPTION; needUpdate=0
            // gives TYPE_NONE.
            if (versionCode < nextVersionCode) {
                if (response.data.needUpdate == 1 && response.data.forceUpdate == 1) {
                    versionNode.versionType = VersionNode.TYPE_FORCE;
                } else if (response.data.needUpdate == 1 && response.data.promptUpdate == 1) {
                    versionNode.versionType = VersionNode.TYPE_OPTION;
                } else {
                    versionNode.versionType = VersionNode.TYPE_NONE;
                }
            } else {
                // Same or older remote version: TYPE_NONE, although the name, log and address
                // fields are still filled in.
                versionNode.versionType = VersionNode.TYPE_NONE;
            }

        }
        return versionNode;
    }


    /**
     * 自动下载升级包，手动升级进行中时不处理。
     * @param versionNode 检查到的版本信息
     */
    private void downloadApkAuto(VersionNode versionNode) {

        // An automatic download does nothing while a manual upgrade is running.
        if (isManualUpgrading)
            return;
        // WIFI下立即开始下载，否则只添加下载任务而不启动
        if (isWifiAvailable()) {
            // Both branches make the task wifi-only, because isAuto is true. Off wifi the task is
            // only registered and not started.
            addDownloadTask2Mgr(versionNode, true, true, onDownloadFinishListener);
        } else
            addDownloadTask2Mgr(versionNode, true, false, onDownloadFinishListener);

    }

    /**
     * 手动更新的下载
     *
     * @param versionNode 检查出来的最新版本
     * @param listener 下载回调动作
     */
    public void downloadApkManual(VersionNode versionNode, UpgradeManager.UpgradeListener listener) {
        // The task is not wifi-only, starts immediately, and reports to the caller's listener. The
        // flag keeps automatic work out until cancelManual.
        isManualUpgrading = true;
        addDownloadTask2Mgr(versionNode, false, true, listener);
    }


    /**
     * 下载升级包
     * @param versionNode 要下载的版本
     * @param isAuto 是否自动下载（仅WIFI下载）
     * @param startNow 是否立即开始下载
     * @param listener 下载回调
     */
    private void addDownloadTask2Mgr(final VersionNode versionNode, boolean isAuto, final boolean startNow,
                                     final UpgradeListener listener) {

        // Only one upgrade task exists at a time: any earlier task is removed from the transfer
        // manager before a new one is built.
        if (upTransNode != null) {
            Lg.i("addDownloadTask2Mgr,is auto " + isAuto  + ", start: " + startNow);
            ILibTransContract.Factory.getSingleInstance().getITransMrg(context).remove(upTransNode.getId());
            upTransNode = null;
        }
        // 创建升级目录，并清除之前保留的升级APK包: getUpgradeFilesDir() != null
        String dirStr = getUpgradeFilesDir(context);
        // Without external storage no task is added, and upTransNode stays null.
        if (dirStr == null)
            return;
        try {
            File dir = new File(dirStr);
            File[] files = dir.listFiles();
            if (files != null) {
                // For example, with versionName "1.2", Orienteering_1.2.apk is kept, and so is any
                // name containing "1.2", such as Orienteering_1.2.1.apk; every other file except
                // the two state files is deleted. Errors while listing or deleting are swallowed,
                // so the download still goes ahead.
                for (File file : files) {
                    // 清理所有升级包，除了版本节点文件、下次自动下载时间文件和当前版本的文件
                    if (!file.getName().equals(VERSION_NODE_FILE)
                            && !file.getName().equals(NEXT_AUTO_DOWNLOAD_TIME_FILE)
                            && !file.getName().contains(versionNode.versionName))
                        file.delete();
                }
            }
        } catch (Exception e) {
        }

        String versionName = versionNode.versionName;
        // Example: versionName "2.0.1" gives <version folder>/Orienteering_2.0.1.apk.
        File apkFile = new File(dirStr, VERSION_APK_FILE_PRE + versionName + VERSION_APK_FILE_EXT);
        // The name comes from the server reply, so a versionName with path segments such as
        // "/../x" could resolve outside the folder. Such a path is refused, and no task is added.
        if (!isInsideDir(new File(dirStr), apkFile)) {
            Lg.i("addDownloadTask2Mgr, invalid version name: " + versionName);
            return;
        }
        // This path becomes the local target of the transfer; checkApk later reads the finished
        // node's localPath.
        String fileName = apkFile.getPath();
        TransNode.Builder builder = new TransNode.Builder().url(versionNode.versionAddress)
                .local(fileName).download().supportBreakpoint();
        // Automatic tasks only transfer over wifi.
        if (isAuto)
            builder.onlyWifi();
        upTransNode = builder.build();

        // With startNow false the task is registered but not started. The callback hands every
        // transfer update, together with the captured node, to the listener.
        ILibTransContract.Factory.getSingleInstance().getITransMrg(context).add(upTransNode, new TransCallback() {
            @Override
            public void onTrans(TransNode transNode) {
                if (listener != null) {
                    listener.onUpgrade(versionNode, transNode);
                }
            }
        }, startNow);
    }

    /**
     * 判断文件是否位于指定目录之内
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            // Canonical paths resolve ".." and links first. The trailing separator stops a sibling
            // such as ".../version2/a" from passing a prefix test against ".../version". Any
            // IOException counts as outside.
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 取消手动升级：取消版本检查和下载任务
     */
    public void cancelManual() {
        // The flag is cleared after cancelling, so automatic checks and downloads can run again.
        doCancel();
        isManualUpgrading = false;
    }

    private void doCancel() {
        // Both fields are set to null after cancelling, so a repeated call does nothing.
        if (mCheckVersionSub != null) {
            if (!mCheckVersionSub.isUnsubscribed())
                mCheckVersionSub.unsubscribe();
            mCheckVersionSub = null;
        }
        if (upTransNode != null) {
            Lg.i("doCancel");
            ILibTransContract.Factory.getSingleInstance().getITransMrg(context).remove(upTransNode.getId());
            upTransNode = null;
        }
    }

    // ======== 以下为系统信息辅助类 =========

    /**
     * @return true:当前网络状态可用；false当前网络状态不可用
     */
    private static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            // 获取当前活动的网络信息
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            // No active network, or any exception, counts as unavailable.
            if (info != null) {
                return info.isAvailable();
            }
        } catch (Exception ex) {
            Lg.e("Exception", ex);
        }
        return false;
    }

    /**
     * 获取wifi网络是否可用状态
     */
    private boolean isWifiAvailable() {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            // 获取当前活动的网络信息
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            // Only an available active network of type wifi counts; mobile data, no network or an
            // exception all give false.
            if (info != null && info.isAvailable()) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    return true;
                }
            }
        } catch (Exception ex) {
            Lg.e("Exception", ex);
        }
        return false;
    }


    /**
     * 获取升级文件保存的文件夹，如果存在，直接返回，不存在按规定路径创建
     */
    private String getUpgradeFilesDir(Context context) {
        // 没有SDcard的情况
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // Callers treat null as "nothing can be saved or downloaded".
            return null;
        }
        StringBuilder builder = new StringBuilder();
        File dir = context.getExternalFilesDir(null);

        // getExternalFilesDir can return null. The fallback builds the usual app-specific path by
        // hand: <external storage>/Android/data/<package>/files/version.
        if (dir != null) {
            builder.append(dir.getAbsolutePath()).append(File.separator);
            builder.append(VERSION_DIRECTORY).append(File.separator);
        } else {
            builder.append(Environment.getExternalStorageDirectory().getPath());
            builder.append("/Android/data/");
            builder.append(context.getPackageName()).append("/files/").append(File.separator);
            builder.append(VERSION_DIRECTORY).append(File.separator);
        }

        File versionDir = new File(builder.toString());
        // The folder is created when it is missing. java.io.File drops the doubled and trailing
        // separators, so the returned absolute path has no trailing separator.
        if (!versionDir.exists() || !versionDir.isDirectory()) {
            versionDir.mkdirs();
        }
        return versionDir.getAbsolutePath();
    }

    /**
     * 获取版本节点的保存的磁盘文件对象
     */
    private File getVersionNodeDiskFile() {
        String dir = getUpgradeFilesDir(context);
        if (dir == null)
            return null;
        // File holding the last fetched VersionNode as JSON.
        return new File(dir, VERSION_NODE_FILE);
    }

    /**
     * 刷新保存版本节点对象到硬盘上: 持久化保存
     */
    private void saveVersionNodeToDisk(VersionNode node) {
        try {
            File file = getVersionNodeDiskFile();
            if (file != null) {
                // Overwrites the whole file with the node as UTF-8 JSON, including nodes with
                // success false. Errors are only logged, so the check pipeline carries on.
                String value = new Gson().toJson(node);
                IoUtil.writeAllCharsAndClose(new OutputStreamWriter(new FileOutputStream(file), "utf-8"), value);
            }
        } catch (Exception e) {
            Lg.e("Exception", e);
        }
    }

    /**
     * 从硬盘上获取有效的VersionNode，检测版本
     *
     * @return 有效的VersionNode，无效则返回null
     */
    private VersionNode getValidVersionNodeFromDisk() {

        try {
            File file = getVersionNodeDiskFile();
            if (file != null) {
                // A missing file throws here and is caught, giving null.
                String value = IoUtil.readAllCharsAndClose(new BufferedReader(new InputStreamReader(
                        new FileInputStream(file), "utf-8")));

                VersionNode node = new Gson().fromJson(value, VersionNode.class);
                // The saved node is used only if it still names an upgrade and is newer than the
                // installed app. For example, once that version is installed, the saved node is
                // ignored.
                if (node != null && node.versionType != VersionNode.TYPE_NONE
                        && AppUtil.convertVersionNameToCode(AppUtil.getVersionName(context))
                        < AppUtil.convertVersionNameToCode(node.versionName))
                    return node;
            }
        } catch (Exception e) {
            Lg.e("获取保存的VersionNode信息异常", e);
        }

        return null;
    }

    /**
     * 检查APK可用性
     */
    boolean checkApk(VersionNode versionNode, TransNode transNode, boolean deleteUnused) {
        // With no local path the APK counts as invalid, and nothing is deleted.
        if (TextUtils.isEmpty(transNode.localPath))
            return false;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(transNode.localPath,
                    PackageManager.GET_ACTIVITIES);
            // Valid only when the archive parses and its version name equals the node's. An
            // archive that cannot be parsed gives null info and falls through to deletion.
            if (info != null && info.versionName.equals(versionNode.versionName))
                return true;
        } catch (Exception e) {
            Lg.e("APK版本校验异常", e);
        }

        // 刪除無效的APK文件，防止占用磁盤資源
        if (deleteUnused) {
            try {
                File file = new File(transNode.localPath);
                file.delete();
            } catch (Exception e) {
                Lg.e("APK文件删除异常", e);
            }
        }

        return false;
    }

    /**
     * 升级包下载回调
     */
    public interface UpgradeListener {

        /**
         * Receives the version being downloaded and the current state of its transfer, passed in
         * from the TransCallback in addDownloadTask2Mgr.
         */
        void onUpgrade(VersionNode versionNode, TransNode transNode);
    }

    /**
     * 版本节点数据定义
     */
    public static class VersionNode implements Serializable {
        /** 不升级*/
        public final static int TYPE_NONE = -1;
        /** 可选升级*/
        public final static int TYPE_OPTION = 0;
        /** 强制升级*/
        public final static int TYPE_FORCE = 1;
        /** 手动升级*/
        public final static int TYPE_MANUAL = 2;
        /** 版本检查是否成功 */
        public boolean success = false;

        /** 升级类型：-1不升级，0可选更新，1强制更新（不更新不能用）， 手动检查更新2*/
        public int versionType = TYPE_NONE;
        /** 显示版本号 */
        public String versionName;
        /** 版本日志 */
        public String versionLog;
        /** 下载地址 */
        public String versionAddress;
    }
}
