/*
 * Covers two paths. GetTokenTask fetches an OAuth token for a Google account through
 * AccountManager and hands it to UserGoogle; Crashlytic's static helpers forward to the
 * FirebaseCrashlytics instance. setUp has no @Before annotation, so only the token tests call it,
 * each before anything else, and the crash test runs without an activity. The token tests seed the
 * shadow AccountManager, run the task to completion and then check the onGetToken script,
 * lastAccessToken and any consent activity that was started.
 */
package org.cocos2dx.plugin.util;

import static com.zaltatia.AppHost.lastScript;
import static com.zaltatia.AppHost.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zaltatia.baseframework.FrameworkActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.cocos2dx.plugin.UserGoogle;
import org.cocos2dx.plugin.utils.Crashlytic;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GoogleTokenAndCrashTest {
    /**
     * The same scope goes to setAuthToken and to the task; if they differed, no token would be
     * found.
     */
    private static final String SCOPE = "oauth2:profile";

    private UserGoogle userGoogle;
    private AccountManager accounts;

    private void setUp() throws Exception {
        FrameworkActivity activity = launch(null);
        userGoogle = new UserGoogle(activity);
        accounts = AccountManager.get(activity);
    }

    private void fetch(String email) throws Exception {
        // get() blocks until the task's result is ready, so the assertions run after it.
        new GetTokenTask(userGoogle, email, SCOPE).execute().get();
    }

    @Test
    public void grantedTokenReachesTheScript() throws Exception {
        setUp();
        Account account = new Account("player@gmail.com", "com.google");
        shadowOf(accounts).addAccount(account);
        accounts.setAuthToken(account, SCOPE, "token-1");

        fetch("player@gmail.com");
        assertEquals("onGetToken('token-1');", lastScript());
        assertEquals("token-1", userGoogle.lastAccessToken);

        // A second fetch while a token is held is expected to invalidate that token: the account
        // manager no longer has it and lastAccessToken is cleared.
        fetch("player@gmail.com");
        assertNull(accounts.peekAuthToken(account, SCOPE));
        assertNull(userGoogle.lastAccessToken);
    }

    @Test
    public void missingAccountGivesAnEmptyTokenAndMissingTokenAsksForConsent() throws Exception {
        setUp();
        fetch("stranger@gmail.com");
        assertEquals("onGetToken('');", lastScript());

        shadowOf(accounts).addAccount(new Account("player@gmail.com", "com.google"));
        // Sets a known last script, so the assertion below proves the consent path does not call
        // onGetToken again; the consent activity is started for a result with request code 9002.
        userGoogle.onGetToken("stale");
        fetch("player@gmail.com");
        assertEquals("onGetToken('stale');", lastScript());
        assertNull(userGoogle.lastAccessToken);
        ShadowActivity.IntentForResult consent = shadowOf(userGoogle.getActivity()).getNextStartedActivityForResult();
        assertEquals(9002, consent.requestCode);
    }

    @Test
    public void crashlyticReachesCrashlytics() {
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Everything the helpers print to stderr is captured, and the finally block restores the
        // real stream so a failure cannot leave it swapped.
        System.setErr(new PrintStream(printed));
        try {
            Crashlytic.log("match started");
            Crashlytic.setString("room", "42");
            Crashlytic.setBool("vip", true);
            Crashlytic.setDouble("ratio", 0.5);
            Crashlytic.setInt("level", 7);
            Crashlytic.setUserIdentifier("u1");
        } finally {
            System.setErr(err);
        }
        assertEquals("", printed.toString());
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        List<String> logs = crashlytics.logs;
        // Only the newest log entry is checked, because getInstance gives one shared instance that
        // other calls may already have logged to.
        assertEquals("match started", logs.get(logs.size() - 1));
        assertEquals("42", crashlytics.customKeys.get("room"));
        assertEquals(true, crashlytics.customKeys.get("vip"));
        assertEquals(0.5, crashlytics.customKeys.get("ratio"));
        // assertEquals compares objects here, so each value must be stored with the boxed type the
        // test uses: Integer 7, Double 0.5 and Boolean true.
        assertEquals(7, crashlytics.customKeys.get("level"));
        assertEquals("u1", crashlytics.userId);
    }
}
