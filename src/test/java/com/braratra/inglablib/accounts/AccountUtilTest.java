/*
 * Robolectric tests of AccountUtil and its authenticator parts. One test runs the add-account flow
 * through AccountAuthenticatorService's binder, a LoginActivity and AccountUtil, then checks what
 * the Response stub heard. The other checks adding, duplicate refusal, lookup, user data and
 * deletion. It also checks that a login helper finishing without a result reports a cancel. A
 * @Before step clears AccountUtil's static instance so each test builds its own.
 */
package com.braratra.inglablib.accounts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountUtilTest {

    static final String TYPE = "com.braratra.test";

    /**
     * The tests finish this activity's helper to end a flow and answer AccountManager.
     */
    public static class LoginActivity extends Activity {
        AccountAuthenticatorHelperImpl helper;

        @Override protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            helper = AccountAuthenticatorHelperImpl.getInstance(this);
            helper.onCreate(savedInstanceState, null);
        }
    }

    /**
     * Records each authenticator callback in order: the result Bundle, the string "continued", or
     * the error code.
     */
    static class Response extends IAccountAuthenticatorResponse.Stub {
        final List<Object> calls = new ArrayList<>();
        @Override public void onResult(Bundle result) { calls.add(result); }
        @Override public void onRequestContinued() { calls.add("continued"); }
        @Override public void onError(int code, String message) { calls.add(code); }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void forgetSharedUtil() throws Exception {
        // AccountUtil keeps the first caller's context for the whole process.
        Field shared = AccountUtil.class.getDeclaredField("accountUtil");
        // Reflection resets the private static field, since getInstance would otherwise return the
        // instance from an earlier test.
        shared.setAccessible(true);
        shared.set(null, null);
    }

    @Test
    public void addAccountFlowReportsTheNewAccount() throws Exception {
        // Finishing a helper whose intent carries no authenticator response must not fail.
        Robolectric.buildActivity(LoginActivity.class).setup().get().helper.finish();
        // The authenticator binder checks that its caller holds ACCOUNT_MANAGER, so the app is
        // granted it first.
        shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        // Binding with ACTION_AUTHENTICATOR_INTENT gives the authenticator binder, which the test
        // calls directly as AccountManager would.
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(Robolectric.buildService(
                AccountAuthenticatorService.class).create().get().onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
        // A second flow in the same process reports to its own login screen.
        for (String name : new String[] {"ann", "bob"}) {
            Response response = new Response();
            authenticator.addAccount(response, TYPE, null, null, new Bundle());
            // addAccount answers at once with a Bundle holding the login Intent. Removing that
            // Bundle leaves calls with only the flow's own callbacks.
            Intent intent = ((Bundle) response.calls.remove(0)).getParcelable(AccountManager.KEY_INTENT);
            assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());

            // Built from that Intent, the activity's helper gets the response carried in its
            // extras.
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
            AccountUtil.getInstance(login, login.helper, TYPE).addAccount(name, "pw");
            login.helper.finish();
            // After finish, the response has heard onRequestContinued, then onResult with the new
            // account's name and type.
            Bundle result = (Bundle) response.calls.get(1);
            assertEquals("continued " + name + " " + TYPE, response.calls.get(0) + " "
                    + result.getString(AccountManager.KEY_ACCOUNT_NAME) + " " + result.getString(AccountManager.KEY_ACCOUNT_TYPE));
            assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
            assertEquals(true, login.isFinishing());
        }
    }

    @Test
    public void findsRefusesDuplicatesAndDeletes() {
        AccountUtil util = AccountUtil.getInstance(app, TYPE);
        Account ann = util.addAccount("ann", "pw");
        // A second add under an existing name returns null, and the first account stays findable.
        assertNull(util.addAccount("ann", "other"));
        assertEquals(ann, util.getAccount("ann"));
        HashMap<String, Object> data = new HashMap<>();
        data.put("token", "t1");
        // Each map entry becomes AccountManager user data under its key.
        util.setAccountData("ann", data);
        assertEquals("t1", AccountManager.get(app).getUserData(ann, "token"));
        util.deleteAccount(ann);
        assertNull(util.getAccount("ann"));

        // A helper finishing with no result answers AccountManager with a cancel.
        Response response = new Response();
        // The response is wrapped and put in the extras the same way AccountManager sends it to a
        // login screen.
        Intent intent = new Intent(app, LoginActivity.class)
                .putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, new AccountAuthenticatorResponse(response));
        Robolectric.buildActivity(LoginActivity.class, intent).setup().get().helper.finish();
        // The cancel comes as onError with ERROR_CODE_CANCELED, after onRequestContinued.
        assertEquals("[continued, " + AccountManager.ERROR_CODE_CANCELED + "]", response.calls.toString());
    }
}
