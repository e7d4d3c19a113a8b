package com.prinevan.skywebservice.library.webservice;

/**
 * Callback for a request built by WebService. Only onReceive must be overridden; the other hooks
 * do nothing by default.
 */
public abstract class WebServiceListener
{
	public void onPrepare(WebService.RequestBuilder initiator)
	{
	}

	/**
	 * Override this method to do something when you get the response from the
	 * URL
	 * 
	 * @param response The response from server as a wrapper
	 * @param success Tells whether the result was a success
	 */
	public abstract void onReceive(Response response, boolean success);

	/**
	 * This method gets called in the background
	 * 
	 * @param response The response from server as a wrapper
	 * @param success Tells whether the result was a success
	 */
	public void onReceiveInBackground(Response response, boolean success) {
	}
}
