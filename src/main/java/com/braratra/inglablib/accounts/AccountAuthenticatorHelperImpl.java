/*
 * Ties an Activity to the AccountManager response passed in the intent that launched it, so that
 * on finish a stored result bundle is delivered, or a cancel error is sent if none was stored.
 * onCreate must run before finish, or no response is picked up.
 */
package com.braratra.inglablib.accounts;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Bundle;

public class AccountAuthenticatorHelperImpl implements AccountAuthenticatorHelper
{
	private Activity activity;

	private AccountAuthenticatorResponse mAccountAuthenticatorResponse = null;

	private Bundle mResultBundle = null;

	/**
	 * Only the last activity passed to getInstance is kept. A call with another activity makes a
	 * new helper bound to it.
	 */
	private static AccountAuthenticatorHelperImpl myAccountAuthenticatorHelper;

	public static AccountAuthenticatorHelperImpl getInstance(Activity activity)
	{
		// Compared by identity, so a different activity object, even of the same class, replaces
		// the shared helper.
		if (myAccountAuthenticatorHelper == null || myAccountAuthenticatorHelper.activity != activity)
		{
			myAccountAuthenticatorHelper = new AccountAuthenticatorHelperImpl(activity);
		}
		return myAccountAuthenticatorHelper;
	}

	public AccountAuthenticatorHelperImpl(Activity activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void finish()
	{
		if (mAccountAuthenticatorResponse != null)
		{
			if (mResultBundle != null)
				mAccountAuthenticatorResponse.onResult(mResultBundle);
			else
				mAccountAuthenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
			// Cleared so that a second finish call does not answer the same response again.
			mAccountAuthenticatorResponse = null;
		}
		activity.finish();
	}

	public void onCreate(Bundle savedInstanceState, String layoutID)
	{
		mAccountAuthenticatorResponse = activity.getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
		if (mAccountAuthenticatorResponse != null)
		{
			mAccountAuthenticatorResponse.onRequestContinued();
		}
		// Records this activity's class as the screen the authenticator service opens when an
		// account is added.
		AccountAuthenticatorService.setTargetActivity(activity.getClass());
	}

	@Override
	public void setAccountAuthenticatorResult(Bundle result)
	{
		mResultBundle = result;
	}

	@Override
	public void setResult(int result)
	{
		activity.setResult(result);
	}
}
