/*
 * Callbacks a screen that adds accounts offers for reporting its result and closing.
 */
package com.braratra.inglablib.accounts;

import android.os.Bundle;

public interface AccountAuthenticatorHelper
{
	public void finish();

	public void setAccountAuthenticatorResult(Bundle result);

	public void setResult(int result);
}
