/*
 * Shows an upgrade dialog for a given version and turns UpgradeManager download callbacks into a
 * throttled Rx stream that drives a progress bar and then starts the package installer. show must
 * run first, because it creates the dialog and every view field that download, updateProgress and
 * tryInstall write to. Any way of cancelling the dialog stops a manual download through cancel,
 * and for a forced version it ends the process. mUpTransNode keeps a finished download so the
 * button can be labelled for install.
 */
package com.sytevel.orienteering.upgrade;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.sytevel.orienteering.R;
import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.libtrans.entity.TransNode;
import com.sytevel.orienteering.nav.IPageJumper;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public class UpgradeView {
    private Activity activity;
    private AlertDialog dialog;

    private ProgressBar progressBar;
    private ViewFlipper viewFlipper;
    private TextView textViewSize;
    private TextView textViewDownload;
    private View viewCancel;
    private View viewClose;

    /**
     * Version on offer. The cancel listener, downloadFile and tryInstall all read it, so show must
     * set it before any of them run.
     */
    private UpgradeManager.VersionNode mVersionNode;
    /**
     * Last known download record. When its status is Succeed, the button gets the install label
     * instead of the download label.
     */
    private TransNode mUpTransNode;

    public UpgradeView(Activity activity) {
        this.activity = activity;
    }

    public void show(final UpgradeManager.VersionNode versionNode, TransNode transNode) {
        mVersionNode = versionNode;
        mUpTransNode = transNode;
        // A new dialog is built on each call. It can be cancelled with the back key but not by a
        // touch outside, so every way out goes through the cancel listener below.
        dialog = new AlertDialog.Builder(activity).create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Stops any manual download before deciding whether the app may stay open.
                cancel();
                try {
                    // A forced upgrade cannot be declined, because dismissing the dialog ends the
                    // process. An exception here is only logged.
                    if (mVersionNode.versionType == UpgradeManager.VersionNode.TYPE_FORCE) {// versionType 为 1 时退出应用
                        System.exit(0);
                    }
                } catch (Exception e) {
                    Lg.e("Exception", e);
                }
            }
        });
        // The message splits versionLog on '|', so "fix A|fix B" shows as two indented lines under
        // the version name.
        View customView = View.inflate(activity, R.layout.dialog_update, null);
        progressBar = (ProgressBar) customView.findViewById(R.id.update_progressbar);
        viewClose = customView.findViewById(R.id.close_button);
        viewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() is used rather than dismiss() so that the OnCancelListener runs and
                // stops the download.
                dialog.cancel();
            }
        });
        ((TextView) customView.findViewById(R.id.update_message)).setText("发现新版本" + "\t\t" + versionNode.versionName
                + "\n\n" + "更新日志" + "\n\t" + versionNode.versionLog.replace("|", "\n\t"));
        textViewSize = (TextView) customView.findViewById(R.id.update_filesize_textview);
        viewFlipper = (ViewFlipper) customView.findViewById(R.id.flipper);
        // Child 0 is the idle state. A failed download and tryInstall both return the flipper to
        // it.
        viewFlipper.setDisplayedChild(0);
        textViewDownload = (TextView) customView.findViewById(R.id.force_update_button);
        textViewDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap opens versionAddress in the common web view page, passed under the
                // "extra_url" extra.
                IPageJumper.Factory.newInstance().putExtra("extra_url", mVersionNode.versionAddress)
                        .gotoCommonWebView(activity);
            }
        });
        // A download that already succeeded changes only the label. The click handler above stays
        // the same.
        if (mUpTransNode != null
                && mUpTransNode.getTransStatus() == TransNode.TransStatus.Succeed) {
            textViewDownload.setText("安装更新");
        }
        viewCancel = customView.findViewById(R.id.update_cancel_button);
        viewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        // Zero spacing lets the custom layout fill the dialog.
        dialog.setView(customView, 0, 0, 0, 0);
        dialog.show();
    }

    /**
     * Subscribes on an IO thread and handles results on the main thread, because the handlers
     * touch views. sample(500 ms) passes at most the latest node in each half second.
     */
    private void download() {
        try {
            downloadFile().sample(500, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Action0() {
                        @Override
                        public void call() {
                            // The back key is disabled while the download runs. The error and
                            // success paths turn it back on.
                            dialog.setCancelable(false);
                        }
                    })
                    .subscribe(new Subscriber<TransNode>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // Resets to child 0 with failure text and a retry label, and tells
                            // UpgradeManager to stop.
                            dialog.setCancelable(true);
                            viewFlipper.setDisplayedChild(0);
                            textViewSize.setText("下载失败");
                            textViewDownload.setText("重新下载");
                            cancel();
                        }

                        @Override
                        public void onNext(TransNode transNode) {
                            // Every sampled node updates the bar. Only a Succeed node leads on to
                            // install.
                            updateProgress(transNode.getCompleteSize(), transNode.getTotalSize());
                            if (transNode.getTransStatus() == TransNode.TransStatus.Succeed) {
                                dialog.setCancelable(true);
                                tryInstall(transNode);
                            }
                        }
                    });
        } catch (Exception e) {
            Lg.e("Exception", e);
        }
    }

    /**
     * Wraps UpgradeManager's listener in an Observable. Nothing starts until subscription, and
     * each subscription calls downloadApkManual again.
     */
    private Observable<TransNode> downloadFile() {
        return Observable.create(new Observable.OnSubscribe<TransNode>() {
            @Override
            public void call(final Subscriber<? super TransNode> subscriber) {
                UpgradeManager.getInstance(activity).downloadApkManual(mVersionNode,
                        new UpgradeManager.UpgradeListener() {
                            @Override
                            public void onUpgrade(UpgradeManager.VersionNode versionNode, TransNode transNode) {
                                // Callbacks that arrive after unsubscription are dropped.
                                if (!subscriber.isUnsubscribed()) {
                                    if (transNode.getTransStatus() == TransNode.TransStatus.Running) {
                                        subscriber.onNext(transNode);
                                    } else if (transNode.getTransStatus() == TransNode.TransStatus.Succeed) {
                                        // Succeed emits the final node first and then completes.
                                        subscriber.onNext(transNode);
                                        subscriber.onCompleted();
                                    } else if (transNode.getTransStatus() == TransNode.TransStatus.Failed
                                            || transNode.getTransStatus() == TransNode.TransStatus.Pending
                                            || transNode.getTransStatus() == TransNode.TransStatus.Canceled) {
                                        // Failed, Pending and Canceled all end the stream with
                                        // onError. Any other status is ignored.
                                        subscriber.onError(new IllegalStateException("trans status illegal."));
                                    }
                                }
                            }
                        });
            }
        });

    }

    /**
     * Stops the manual download first. If checkApk rejects the file, this throws before any intent
     * is built.
     */
    private void tryInstall(TransNode transNode) throws IllegalStateException {
        cancel();
        if (!UpgradeManager.getInstance(activity).checkApk(mVersionNode, transNode, true)) {
            throw new IllegalStateException("trans file illegal.");
        }
        // When another app is on top, no installer is started, but the state below is still
        // updated.
        if (isForeground()) {
            try {
                File file = new File(transNode.localPath);
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri uri = FileProvider.getUriForFile(activity, "com.paxunke.linkme.fileprovider", file);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                } else {
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                }
                activity.startActivity(intent);
            } catch (Exception e) {
                Lg.e("Exception", e);
            }
        }
        // Keeps the finished node and returns to child 0 with the install label.
        mUpTransNode = transNode;
        viewFlipper.setDisplayedChild(0);
        textViewDownload.setText("安装更新");
    }


    /**
     * Also runs on dialog cancel, on error and before install. Failures are logged, not thrown.
     */
    public void cancel() {
        try {
            UpgradeManager.getInstance(activity).cancelManual();// 取消下载
        } catch (Exception e) {
            Lg.e("Exception", e);
        }
    }

    /**
     * Returns false until show has built a dialog.
     */
    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * The percentage uses integer division: 5242880 of 10485760 bytes gives 50, shown as
     * "5.00M/10.00M".
     */
    private void updateProgress(final long completeSize, final long totalSize) {
        progressBar.setProgress((int) (100 * completeSize / totalSize));
        textViewSize.setText(formatMB(completeSize) + "/" + formatMB(totalSize));
    }

    /**
     * Compares the package of the top activity in the most recent task with this app's package. If
     * the lookup throws, it returns true so the install can still start.
     */
    private boolean isForeground() {
        try {
            ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
            String currentName = tasksInfo.get(0).topActivity.getPackageName();
            return !TextUtils.isEmpty(currentName) && currentName.equals(activity.getPackageName());
        } catch (Exception e) {
            Lg.e("Exception", e);
            return true;
        }
    }

    /**
     * Divides bytes by 1048576 and keeps two decimals, so 1572864 gives "1.50M". Zero or a
     * negative size gives "0.00M".
     */
    private String formatMB(long size) {
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        if (size <= 0) {
            return "0.00M";
        }
        //转换为mb
        return decimalFormat.format(size / (1024 * 1024D)) + "M";
    }
}
