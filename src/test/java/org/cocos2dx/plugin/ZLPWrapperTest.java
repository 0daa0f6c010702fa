/*
 * Drives ZLPWrapper under Robolectric the way the engine does. Each test gets a launched
 * FrameworkActivity and a wrapper built on it with appId "2553", then pays with a single
 * transtoken. When nothing can handle ZLPSdk.ACTION_PAY, the test expects a ZLPAlert dialog and a
 * failing onPayResult script. Once a pay activity is registered with the shadow package manager,
 * the test reads the intent the wrapper started for a result, answers it with receiveResult and
 * checks what reaches the script.
 */
package org.cocos2dx.plugin;

import static com.zaltatia.AppHost.idle;
import static com.zaltatia.AppHost.lastScript;
import static com.zaltatia.AppHost.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.zaltatia.baseframework.FrameworkActivity;

import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ZLPWrapperTest {
    private FrameworkActivity activity;
    private ZLPWrapper zaloPay;

    // as the engine does: the plug-in made with the game activity, then its developer info
    @Before
    public void createPlugin() throws Exception {
        activity = launch(null);
        zaloPay = new ZLPWrapper(activity);
        Hashtable<String, String> info = new Hashtable<String, String>();
        // The appId is given as a string, yet the pay intent must carry it as the int 2553.
        info.put("appId", "2553");
        zaloPay.configDeveloperInfo(info);
    }

    private void pay(String token) {
        Hashtable<String, String> order = new Hashtable<String, String>();
        order.put("transtoken", token);
        zaloPay.payForProduct(order);
        idle();
    }

    @Test
    public void withoutZaloPayTheAlertShowsAndThePaymentFails() {
        pay("token-1");
        assertTrue(activity.getFragmentManager().findFragmentByTag("so") instanceof ZLPAlert);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("onPayResult(0,'{}');", lastScript());
    }

    @Test
    public void zaloPayAnswersReachTheScript() throws Exception {
        // The filter needs CATEGORY_DEFAULT because Android resolves implicit startActivity
        // intents only to activities that declare it; without it the wrapper would take the no-app
        // path of the first test.
        ComponentName payActivity = new ComponentName(ZLPSdk.ZALOPAY_PACKAGE, "vn.com.vng.zalopay.PayActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(payActivity);
        IntentFilter filter = new IntentFilter(ZLPSdk.ACTION_PAY);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(payActivity, filter);

        pay("token-2");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2553, started.intent.getIntExtra(ZLPSdk.EXTRA_APP_ID, 0));
        assertEquals("token-2", started.intent.getStringExtra(ZLPSdk.EXTRA_TRANS_TOKEN));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent()
                .putExtra(ZLPSdk.EXTRA_RETURN_CODE, ZLPSdk.RETURN_CODE_SUCCESS)
                .putExtra(ZLPSdk.EXTRA_TRANSACTION_ID, "zp'77\\"));
        // The id zp'77\ comes back escaped for a single-quoted script string: the quote gets a
        // backslash and the backslash is doubled.
        assertEquals("onPayResult(4,'zp\\'77\\\\');", lastScript());

        pay("token-3");
        started = shadowOf(activity).getNextStartedActivityForResult();
        // With no transaction id in the answer, the return code -2 passes through unchanged and
        // '{}' takes the id's place, as in the failure case.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra(ZLPSdk.EXTRA_RETURN_CODE, -2));
        assertEquals("onPayResult(-2,'{}');", lastScript());
    }
}
