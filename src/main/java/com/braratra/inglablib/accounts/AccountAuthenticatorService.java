/*
 * Android service that exposes an account authenticator to AccountManager. Binding with the
 * authenticator action returns the binder of one authenticator, kept in a static field. Only
 * addAccount does any work: it returns an intent for the activity class recorded by
 * setTargetActivity, and that intent carries the caller's response so the activity can answer it.
 * The other operations only log and return null.
 */
package com.braratra.inglablib.accounts;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

public class AccountAuthenticatorService extends Service
{
	private static AccountAuthenticatorImpl sAccountAuthenticator = null;

	/**
	 * Set by setTargetActivity, which AccountAuthenticatorHelperImpl.onCreate calls; addAccount
	 * reads it, so an activity must have registered before accounts are added.
	 */
	private static Class<? extends Activity> activityClass;

	/**
	 * Instantiates the authenticator object
	 */
	private AccountAuthenticatorImpl getAuthenticator()
	{
		// Created once per process and kept static, so later bindings reuse the first instance and
		// the context it was built with.
		if (sAccountAuthenticator == null)
			sAccountAuthenticator = new AccountAuthenticatorImpl(this);
		return sAccountAuthenticator;
	}

	/**
	 * This method sets the target activity
	 */
	public static void setTargetActivity(Class<? extends Activity> targetActivity)
	{
		activityClass = targetActivity;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Any other action gets a null binder, so clients that bind for something else receive
		// nothing.
		if (intent.getAction().equals(AccountManager.ACTION_AUTHENTICATOR_INTENT))
		{
			return getAuthenticator().getIBinder();
		} else
		{
			return null;
		}
	}

	private class AccountAuthenticatorImpl extends AbstractAccountAuthenticator
	{
		private Context mContext;

		public AccountAuthenticatorImpl(Context context)
		{
			super(context);
			this.mContext = context;
		}

		@Override
		public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures,
				Bundle options)
		{
			final Bundle result = new Bundle();
			final Intent intent = new Intent(mContext, activityClass);
			// The launched activity reads this response back in
			// AccountAuthenticatorHelperImpl.onCreate and answers it when it finishes.
			intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
			result.putParcelable(AccountManager.KEY_INTENT, intent);
			return result;
		}

		@Override
		public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options)
		{
			Log.i(TAG, "confirmCredentials");
			return null;
		}

		@Override
		public Bundle editProperties(AccountAuthenticatorResponse response, String accountType)
		{
			Log.i(TAG, "editProperties");
			return null;
		}

		@Override
		public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options)
		{
			Log.i(TAG, "getAuthToken");
			return null;
		}

		@Override
		public String getAuthTokenLabel(String authTokenType)
		{
			Log.i(TAG, "getAuthTokenLabel");
			return null;
		}

		@Override
		public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features)
		{
			Log.i(TAG, "hasFeatures: " + features);
			return null;
		}

		@Override
		public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options)
		{
			Log.i(TAG, "updateCredentials");
			return null;
		}
	}

	private static final String TAG = "AccountAuthenticatorService";
}
