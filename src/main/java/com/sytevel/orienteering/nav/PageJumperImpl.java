/*
 * Implements the page-jumping interface with one mutable Intent per instance. Builder calls add
 * extras, data and flags to that intent, and putExtra can be gated by the condition set through
 * shouldIf. Each goto method then names the target screen class and starts it through jumpCore.
 * The ForResult methods instead go through jumpCoreForResult, using either the caller's request
 * code or a fixed one. Both start paths reset the condition, stamp the target class onto the same
 * intent and start it.
 */
package com.sytevel.orienteering.nav;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import com.sytevel.orienteering.account.regist.ForgetPwdActivity;
import com.sytevel.orienteering.account.regist.RegistActivity;
import com.sytevel.orienteering.auth.LoginActivity;
import com.sytevel.orienteering.browser.CommonBrowserActivity;
import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.debug.DebugActivity;
import com.sytevel.orienteering.dev.CheckFontsActivity;
import com.sytevel.orienteering.main.MainActivity;
import com.sytevel.orienteering.main.games.ChooseLocationActivity;
import com.sytevel.orienteering.main.games.GameDetailActivity;
import com.sytevel.orienteering.main.games.SignUpActivity;
import com.sytevel.orienteering.main.home.details.RunRecordDetailActivity;
import com.sytevel.orienteering.main.home.records.run.RunRecordActivity;
import com.sytevel.orienteering.main.mine.FeedBackActivity;
import com.sytevel.orienteering.main.mine.ModifyNickActivity;
import com.sytevel.orienteering.main.mine.UserInfoActivity;
import com.sytevel.orienteering.main.mine.applyCard.EditRegistrationCardActivity;
import com.sytevel.orienteering.main.mine.applyCard.RegistrationCardActivity;
import com.sytevel.orienteering.main.mine.image.ImageCropActivity;
import com.sytevel.orienteering.main.mine.image.ImageGridActivity;
import com.sytevel.orienteering.main.mine.order.MyOrderActivity;
import com.sytevel.orienteering.main.mine.order.OrderDetailActivity;
import com.sytevel.orienteering.main.run.SportActivity;
import com.sytevel.orienteering.main.run.ot.CheckPointsInfoActivity;
import com.sytevel.orienteering.main.run.ot.OtActivity;
import com.sytevel.orienteering.main.run.ot.OtListActivity;
import com.sytevel.orienteering.main.run.ot.OtStartActivity;
import com.sytevel.orienteering.main.run.run.RunActivity;
import com.sytevel.orienteering.main.run.run.RunMapActivity;
import com.sytevel.orienteering.widget.map.MapViewTestActivity;

import java.io.Serializable;

import rx.Subscription;

/**
 * The intent is never cleared, so using one instance for two jumps sends the first jump's extras
 * and flags again.
 */
class PageJumperImpl implements IPageJumper {
    /**
     * Gate for the next putExtra only; it returns to true after one skipped extra or after any
     * jump.
     */
    private boolean condition = true;
    private Intent it = new Intent();
    private Subscription reLoginSub;

    /**
     * The constructor is private, so instances come only from here, each with a fresh intent.
     */
    public static PageJumperImpl newInstance() {
        return new PageJumperImpl();
    }

    private PageJumperImpl() {
    }

    @Override public void gotoSportActivity(Context context) {
        jumpTo(context, SportActivity.class);
    }

    @Override public void gotoRunRecord(Context context) {
        jumpTo(context, RunRecordActivity.class);
    }

    @Override public void gotoRunRecordDetail(Context context) {
        jumpTo(context, RunRecordDetailActivity.class);
    }

    @Override public void gotoGameDetail(Context context) {
        jumpTo(context, GameDetailActivity.class);
    }

    /**
     * The caller's request code is passed through unchanged, so the caller's own onActivityResult
     * must match the same value.
     */
    @Override public void gotoSignUpForResult(Activity activity, int requestCode) {
        jumpCoreForResult(activity, SignUpActivity.class, requestCode);
    }

    @Override public void gotoCheckFonts(Context context) {
        jumpTo(context, CheckFontsActivity.class);
    }

    @Override public void gotoOtStart(Context context) {
        jumpTo(context, OtStartActivity.class);
    }

    @Override public void gotoLogin(Context context) {
        jumpTo(context, LoginActivity.class);
    }

    @Override public void gotoMapViewTest(Context context) {
        jumpTo(context, MapViewTestActivity.class);
    }

    @Override public void gotoOtActivity(Context context) {
        jumpTo(context, OtActivity.class);
    }

    @Override public void gotoMain(Context context) {
        jumpTo(context, MainActivity.class);
    }

    @Override public void gotoRun(Context context) {
        jumpTo(context, RunActivity.class);
    }

    @Override public void gotoRunMap(Context context) {
        jumpTo(context, RunMapActivity.class);
    }


    @Override public void gotoOtList(Context context) {
        jumpTo(context, OtListActivity.class);
    }

    @Override public void goUserInfoActivity(Activity activity) {
        // Takes an Activity but starts the screen with jumpTo, so no result is delivered back to
        // it.
        jumpTo(activity, UserInfoActivity.class);
    }

    @Override public void goModifyNickActivityForResult(Activity activity) {
        // The request code is fixed at 17 rather than passed in, so the caller's onActivityResult
        // has to compare against 17.
        jumpCoreForResult(activity, ModifyNickActivity.class, 17);
    }

    @Override public void goImageGridActivityForResult(Activity activity) {
        jumpCoreForResult(activity, ImageGridActivity.class, 100);
    }

    @Override public void goImageCropActivityForResult(Activity activity) {
        jumpCoreForResult(activity, ImageCropActivity.class, 1002);
    }

    @Override public void goRegistrationCardActivity(Activity activity) {
        jumpTo(activity, RegistrationCardActivity.class);
    }

    @Override public void goEditRegistrationCardActivityForResult(Activity activity, int requestCode) {
        jumpCoreForResult(activity, EditRegistrationCardActivity.class, requestCode);
    }

    @Override public void goMyOrderActivity(Activity activity) {
        jumpTo(activity, MyOrderActivity.class);
    }

    @Override public void goToOrderDetailActivityForResult(Activity activity, int requestCode) {
        jumpCoreForResult(activity, OrderDetailActivity.class, requestCode);
    }

    @Override public void goToFeedbackActivity(Activity activity) {
        jumpTo(activity, FeedBackActivity.class);
    }

    @Override public void goRegistactivityForResult(Activity activity) {
        // The request code is fixed at 32, so the caller checks for 32 when the result arrives.
        jumpCoreForResult(activity, RegistActivity.class, 32);
    }

    @Override public void goForgetPwdActivity(Activity activity) {
        jumpTo(activity, ForgetPwdActivity.class);
    }

    @Override public void gotoDebug(Context context) {
        jumpTo(context, DebugActivity.class);
    }

    @Override public void gotoChooseLocation(Activity activity) {
        jumpTo(activity,ChooseLocationActivity.class);
    }

    @Override public void gotoCheckPoints(Activity activity) {
        jumpTo(activity,CheckPointsInfoActivity.class);
    }

    @Override public void gotoCommonWebView(Activity activity) {
        jumpTo(activity, CommonBrowserActivity.class);
    }

    /**
     * Returns the same instance so the condition can sit right before the putExtra it controls.
     */
    @Override public PageJumperImpl shouldIf(boolean condition) {
        this.condition = condition;
        return this;
    }

    @Override public PageJumperImpl putExtra(String key, String value) {
        return putExtraCore(key, value);
    }

    @Override public PageJumperImpl putExtra(String key, int value) {
        return putExtraCore(key, value);
    }

    @Override public PageJumperImpl putExtra(String key, boolean value) {
        return putExtraCore(key, value);
    }

    @Override public PageJumperImpl putExtra(String key, Parcelable value) {
        return putExtraCore(key, value);
    }

    @Override public PageJumperImpl putExtra(String key, String[] value) {
        return putExtraCore(key, value);
    }

    @Override public IPageJumper putExtra(String key, Serializable value) {
        return putExtraCore(key, value);
    }

    /**
     * All putExtra overloads funnel here. For example, shouldIf(false).putExtra("a",
     * "x").putExtra("b", "y") stores only "b", because the skipped call resets condition to true.
     */
    private PageJumperImpl putExtraCore(String key, Object value) {
        if (!condition) {
            condition = true;
            return this;
        }

        // The types are tried in order, and String[] is tested before the Serializable catch-all.
        // A null value matches no branch, so it is only logged and nothing is stored.
        if (value instanceof String)
            it.putExtra(key, (String) value);
        else if (value instanceof Integer)
            it.putExtra(key, (Integer) value);
        else if (value instanceof Parcelable)
            it.putExtra(key, (Parcelable) value);
        else if (value instanceof Boolean)
            it.putExtra(key, (Boolean) value);
        else if (value instanceof String[])
            it.putExtra(key, (String[]) value);
        else if (value instanceof Serializable) {
            it.putExtra(key, (Serializable) value);
        } else
            Lg.d("没有识别到的Intent数据类型");

        return this;
    }

    /**
     * Data and flags are applied even when shouldIf(false) is pending, because only putExtraCore
     * reads the condition.
     */
    @Override public PageJumperImpl setData(Uri uri) {
        it.setData(uri);
        return this;
    }

    @Override public PageJumperImpl addFlags(int flags) {
        it.addFlags(flags);
        return this;
    }

    /**
     * Replaces the whole flag set, dropping any flags added earlier with addFlags, which ORs
     * instead.
     */
    @Override public PageJumperImpl setFlags(int flags) {
        it.setFlags(flags);
        return this;
    }

    private void jumpTo(Context context, Class<?> clazz) {
        jumpCore(context, clazz);
    }

    private void jumpCore(Context context, Class<?> clazz) {
        // Clears an unused shouldIf(false), so a later chain on this instance does not lose its
        // first extra.
        condition = true;
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, so this fails early. For example, an application context throws
        // unless addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) was called first.
        if (!(context instanceof Activity) && (it.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0)
            throw new RuntimeException("context should have FLAG_ACTIVITY_NEW_TASK flag");
        // Only the target component is set here; extras, data and flags built earlier stay on the
        // same intent.
        it.setClass(context, clazz);
        context.startActivity(it);
    }

    /**
     * Starts the target with startActivityForResult, so the outcome reaches this activity's
     * onActivityResult tagged with requestCode.
     */
    private void jumpCoreForResult(Activity activity, Class<?> clazz, int requestCode) {
        condition = true;
        if (!(activity instanceof Activity) && (it.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0)
            throw new RuntimeException("context should have FLAG_ACTIVITY_NEW_TASK flag");
        it.setClass(activity, clazz);
        activity.startActivityForResult(it, requestCode);
    }
}
