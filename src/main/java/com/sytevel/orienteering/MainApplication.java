/*
 * Sets up app-wide services in onCreate in every process except LeakCanary's analyzer process:
 * leak watching, Bugly crash reporting, logging, the storage, secure and motion-recording
 * singletons, and the image loader and picker. The static application reference is set before the
 * analyzer check, so getInstance works in any process once onCreate has run. Other code, such as
 * presenters that load string resources, reaches the context through it.
 */
package com.sytevel.orienteering;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.sytevel.orienteering.commlib.Environment;
import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.commlib.utils.AppUtil;
import com.sytevel.orienteering.libsecure.ILibSecureContract;
import com.sytevel.orienteering.libstorage.ILibStorageContract;
import com.sytevel.orienteering.main.mine.image.ImagePicker;
import com.sytevel.orienteering.model.imageloader.ImageLoaderProxy;
import com.sytevel.orienteering.motion.MotionRecorder;
import com.sytevel.orienteering.widget.view.CropImageView;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.tencent.bugly.crashreport.CrashReport;

public class MainApplication extends MultiDexApplication {
    /**
     * Set in onCreate; null until the framework has created the application.
     */
    private static MainApplication application;
    private RefWatcher refWatcher;

    public static MainApplication getInstance() {
        return application;
    }

    /**
     * Returns null in the analyzer process, because onCreate returns there before
     * LeakCanary.install assigns refWatcher.
     */
    public static RefWatcher getRefWatcher(Context context) {
        MainApplication application = getInstance();
        return application.refWatcher;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        // Return early in LeakCanary's analyzer process so none of the initialisation below runs
        // there.
        if (LeakCanary.isInAnalyzerProcess(this)) {
            return;
        }
        refWatcher = LeakCanary.install(this);

        // 初始化腾讯的CrashReport
        initCrashReport(this);
        // 初始化Lg日志系统
        initLog();
        // 初始化存储库
        ILibStorageContract.Factory.getSingleInstance().init(this);
        // 初始化加密库
        ILibSecureContract.Factory.getSingleInstance().init(this, "stg");

        // 初始化运动记录仪
        MotionRecorder.getInstance().init(this);

        // 初始化图片加载器
        ImageLoaderProxy.getInstance().init(this);
        // Runs after ImageLoaderProxy.init because it hands that same proxy instance to the
        // picker.
        initImagePicker();
    }

    private void initCrashReport(Context context) {
        String packageName = getPackageName();
        // A null process name counts as the main process in the check below, so reporting stays on
        // when the name cannot be resolved.
        String processName = AppUtil.getProcessName(android.os.Process.myPid());
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // 只在主进程上报
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        // Environment.isDevEnv() goes in as the SDK's debug flag.
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", Environment.isDevEnv(), strategy);
    }

    /**
     * 初始化Lg日志库
     */
    private void initLog() {
        Lg.init(this, "Orienteering", Environment.isDebug());
    }

    /**
     * Configures the shared ImagePicker singleton once, and later getInstance callers see these
     * defaults unless they change them: up to 9 images, a circular 800x800 px crop frame and
     * 1000x1000 px output.
     */
    private void initImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(ImageLoaderProxy.getInstance());   //设置图片加载器
        imagePicker.setShowCamera(true);  //显示拍照按钮
        imagePicker.setCrop(true);        //允许裁剪
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存
        imagePicker.setSelectLimit(9);    //选中数量限制
        imagePicker.setStyle(CropImageView.Style.CIRCLE);  //裁剪框的形状
        imagePicker.setFocusWidth(800);   //裁剪框的宽度。单位像素
        imagePicker.setFocusHeight(800);  //裁剪框的高度。单位像素
        imagePicker.setOutPutX(1000);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);//保存文件的高度。单位像素
    }
}
