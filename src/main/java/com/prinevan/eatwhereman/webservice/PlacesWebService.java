/*
 * Builds place-search URLs by appending an endpoint path and the query's string form to BASE_URL.
 * It then sends GET requests whose responses go to the given listener.
 */
package com.prinevan.eatwhereman.webservice;

import android.content.Context;
import android.util.Log;

import com.prinevan.eatwhereman.domain.query.PlaceQuery;
import com.prinevan.skywebservice.library.webservice.WebService;
import com.prinevan.skywebservice.library.webservice.WebServiceListener;

public class PlacesWebService extends WebService
{
	/**
	 * Must be set before any request; if it is null, the word "null" is concatenated into every
	 * URL.
	 */
	public static String BASE_URL;

	public PlacesWebService(Context context)
	{
		super(context);
	}

	public void getNearbyPlaces(PlaceQuery query, WebServiceListener listener)
	{
		String url = BASE_URL + "nearbysearch/json?" + query;
		Log.d("ABC", "url = " + url);
		newRequest().get(url)
				.withResponse(listener)
				.send();
	}

	public void getPlaceDetails(PlaceQuery query, WebServiceListener listener)
	{
		String url = BASE_URL + "details/json?" + query;
		newRequest().get(url)
				.withResponse(listener)
				.send();
	}

	public void getPlaceImage(PlaceQuery query, WebServiceListener listener)
	{
		String url = BASE_URL + "photo?" + query;
		Log.d("ABC", "url = " + url);
		newRequest().get(url)
				.withResponse(listener)
				.send();
	}

	/**
	 * Builds the same photo URL as getPlaceImage without sending a request.
	 */
	public static String getPlaceImageUrl(PlaceQuery query)
	{
		return BASE_URL + "photo?" + query;
	}
}
