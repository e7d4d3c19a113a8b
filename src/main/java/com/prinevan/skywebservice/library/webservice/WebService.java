package com.prinevan.skywebservice.library.webservice;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.braratra.inglablib.web.BraratraWebService;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * Builds requests and sends them off the main thread through a BraratraWebService; the listener
 * hears of the answer on the worker thread, then on the main thread.
 */
public class WebService
{
	protected Context context;

	public WebService(Context context)
	{
		this.context = context;
	}

	public RequestBuilder newRequest()
	{
		return new RequestBuilder();
	}

	public class RequestBuilder
	{
		private String url;
		private WebServiceListener listener;

		public RequestBuilder get(String url)
		{
			this.url = url;
			return this;
		}

		public RequestBuilder withResponse(WebServiceListener listener)
		{
			this.listener = listener;
			return this;
		}

		public void send()
		{
			if (listener != null) listener.onPrepare(this);
			new AsyncTask<Void, Void, Response>()
			{
				@Override
				protected Response doInBackground(Void... voids)
				{
					Response response;
					try {
						response = new Client().fetch(url);
					} catch (Exception e) {
						// no answer: a response with no status, which is no success
						Log.e("WebService", "request failed: " + url + " " + e);
						response = new Response();
					}
					if (listener != null) listener.onReceiveInBackground(response, response.success());
					return response;
				}

				@Override
				protected void onPostExecute(Response response)
				{
					if (listener != null) listener.onReceive(response, response.success());
				}
			}.execute();
		}
	}

	private static class Client extends BraratraWebService
	{
		Client()
		{
			super(Response.class);
		}

		@Override
		protected void initializeRequest(HttpRequestBase request)
		{
		}

		Response fetch(String url)
		{
			return get(url);
		}
	}
}
