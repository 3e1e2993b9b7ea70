// Stand-in for the Ping++ payment SDK (com.pingplusplus.android.Pingpp; not served here): no
// payment is ever made; every payment answers "cancel".
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Starts no payment screen. createPayment answers at once, as a user who backed out of paying:
 * the activity's onActivityResult gets REQUEST_CODE_PAYMENT, RESULT_OK and an Intent whose extra
 * "pay_result" is "cancel", with empty "error_msg" and "extra_msg".
 */
public class Pingpp {
    /** Request code of the payment result; fits the 16 bits FragmentActivity allows. */
    public static int REQUEST_CODE_PAYMENT = 0x50A7;

    private static final String TAG = "Pingpp";

    /**
     * The answer is posted to the main looper, so it arrives after the caller returns, the way a
     * result from another screen would.
     */
    public static void createPayment(final Activity activity, String chargeJson) {
        Log.i(TAG, "payment not made (no payment service here), answering cancel");
        final Intent data = new Intent();
        data.putExtra("pay_result", "cancel");
        data.putExtra("error_msg", "");
        data.putExtra("extra_msg", "");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    // onActivityResult is protected; the call still reaches the activity's override.
                    Method method = Activity.class.getDeclaredMethod("onActivityResult",
                            int.class, int.class, Intent.class);
                    method.setAccessible(true);
                    method.invoke(activity, REQUEST_CODE_PAYMENT, Activity.RESULT_OK, data);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }
}
