package com.prinevan.skywebservice.library.webservice;

import com.braratra.inglablib.web.BraratraWebServiceResponse;

/**
 * The answer of a WebService request: the body and status of BraratraWebServiceResponse.
 */
public class Response extends BraratraWebServiceResponse
{
	public Response()
	{
		super();
	}
}
