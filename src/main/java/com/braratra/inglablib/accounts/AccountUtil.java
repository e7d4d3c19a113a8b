/*
 * Keeps one shared AccountManager wrapper for a single account type; through it, accounts of that
 * type are added, looked up, removed and given user data. When an add succeeds, the account name
 * and type are packed into a result bundle and handed to the current AccountAuthenticatorHelper,
 * which delivers that bundle when its activity finishes.
 */
package com.braratra.inglablib.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide wrapper around AccountManager for one account type. The first getInstance call
 * fixes the context and type; each call with a helper makes it the one that hears the result.
 */
public class AccountUtil
{

	/**
	 * @param authenticatorHelper
	 *            An AccountAuthenticatorHelper instance for handling authentication
	 */
	public static AccountUtil getInstance(Context context, AccountAuthenticatorHelper authenticatorHelper, String accountType)
	{
		if (accountUtil == null)
		{
			accountUtil = new AccountUtil(context, authenticatorHelper, accountType);
		}
		// Replaced on every call, even with null, so the newest caller's helper receives add
		// results; context and type stay as set by the first call.
		accountUtil.authenticatorHelper = authenticatorHelper;
		return accountUtil;
	}

	public static AccountUtil getInstance(Context context, String accountType)
	{
		// Leaves any helper set by an earlier call in place; context and type are ignored once the
		// instance exists.
		if (accountUtil == null)
		{
			accountUtil = new AccountUtil(context, accountType);
		}
		return accountUtil;
	}

	private AccountAuthenticatorHelper authenticatorHelper;

	private AccountManager accManager;

	private String accountType;

	private Context context;

	private AccountUtil(Context context, AccountAuthenticatorHelper authenticatorHelper, String accountType)
	{
		super();
		this.authenticatorHelper = authenticatorHelper;
		init(context, accountType);
	}

	private AccountUtil(Context context, String accountType)
	{
		super();
		init(context, accountType);
	}

	private static AccountUtil accountUtil;

	private void init(Context context, String accountType)
	{
		this.context = context;
		this.accManager = AccountManager.get(context);
		this.accountType = accountType;
	}

	public Account addAccount(String userName, String password)
	{
		return addAccount(userName, password, null);
	}

	public Account addAccount(String userName, String password, Bundle userData)
	{
		Account account = new Account(userName, accountType);
		// addAccountExplicitly returns false when the account cannot be added, for example when
		// one with the same name and type already exists.
		boolean success = accManager.addAccountExplicitly(account, password, userData);
		if (success)
		{
			Intent intent = new Intent();
			intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name);
			intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, account.type);
			intent.putExtra(AccountManager.KEY_AUTHTOKEN, account.type);
			if (authenticatorHelper != null)
			{
				authenticatorHelper.setAccountAuthenticatorResult(intent.getExtras());
				authenticatorHelper.setResult(Activity.RESULT_OK);
			}
		} else
		{
			Log.e("ABC", "duplicate account - " + userName);
			// Null tells the caller that nothing was added.
			account = null;
		}
		return account;
	}

	public void deleteAccount(Account account)
	{
		accManager.removeAccount(account, null, null);
	}

	public Account getAccount(String userName)
	{
		// Linear scan with an exact, case-sensitive name match; returns the first match, or null
		// if there is none.
		Account accounts[] = accManager.getAccountsByType(accountType);
		for (Account account : accounts)
		{
			if (account.name.equals(userName))
			{
				Log.d("ABC", "account = " + account.name);
				return account;
			}
		}
		return null;
	}

	public void setAccountData(String userName, String key, String data)
	{
		// If no account has this name, getAccount returns null, and that null is passed on to
		// setUserData.
		accManager.setUserData(getAccount(userName), key, data);
	}

	public void setAccountData(String userName, HashMap<String, Object> userData)
	{
		for (Map.Entry<String, Object> item : userData.entrySet())
		{
			// Each value is cast to String, so any non-null value that is not a String throws
			// ClassCastException.
			setAccountData(userName, item.getKey(), (String) item.getValue());
		}
	}
}
