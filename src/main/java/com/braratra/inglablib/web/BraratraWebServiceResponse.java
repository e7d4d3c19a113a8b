/*
 * Carries the outcome of one HTTP call: status code, reason phrase, declared content length, the
 * body as text and a stream over the raw body. The web service creates instances empty and fills
 * them through the setters. success() judges the call from the status code alone.
 */
package com.braratra.inglablib.web;

import java.io.InputStream;

import org.apache.http.HttpStatus;

public class BraratraWebServiceResponse {
	protected int statusCode;
	protected String statusDesc;
	protected long contentLength;
	protected String response;
	/**
	 * When filled by the web service, this is a separate stream over the buffered body,
	 * independent of the text already in response; it can be read through only once.
	 */
	protected InputStream rawResponse;

	/**
	 * Used when the response is created by reflection.
	 */
	public BraratraWebServiceResponse() {
	}

    @Deprecated
	public BraratraWebServiceResponse(BraratraWebServiceResponse response) {
		// Copies each value, but the raw stream is the same object, so reading it through either
		// response consumes it for both.
		this(response.getStatusCode(), response.getStatusDesc(), response.getContentLength(), response.getResponse(), response.getRawResponse());
	}

    @Deprecated
    public BraratraWebServiceResponse(int statusCode, String response) {
		// Leaves statusDesc and rawResponse null and contentLength 0.
		this.statusCode = statusCode;
		this.response = response;
	}

    @Deprecated
	public BraratraWebServiceResponse(int statusCode, String statusDesc, String response, InputStream rawResponse) {
		// Leaves contentLength 0.
		this.statusCode = statusCode;
		this.statusDesc = statusDesc;
		this.response = response;
		this.rawResponse = rawResponse;
	}

    @Deprecated
	public BraratraWebServiceResponse(int statusCode, InputStream rawResponse) {
		// Leaves statusDesc and response null and contentLength 0.
		this.statusCode = statusCode;
		this.rawResponse = rawResponse;
	}

    public BraratraWebServiceResponse(int statusCode, String statusDesc, long contentLength, String response, InputStream rawResponse) {
		this.statusCode = statusCode;
		this.statusDesc = statusDesc;
		this.contentLength = contentLength;
		this.response = response;
		this.rawResponse = rawResponse;
	}

	public int getStatusCode() {
		return statusCode;
	}
	public String getStatusDesc() {
		return statusDesc;
	}
	public long getContentLength() {
		return contentLength;
	}
	public String getResponse() {
		return response;
	}
	public InputStream getRawResponse() {
		return rawResponse;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
	public void setStatusDesc(String statusDesc) {
		this.statusDesc = statusDesc;
	}
	public void setContentLength(long contentLength) {
		this.contentLength = contentLength;
	}
	public void setResponse(String response) {
		this.response = response;
	}
	public void setRawResponse(InputStream rawResponse) {
		this.rawResponse = rawResponse;
	}

	/**
	 * 通信成功か判断する.<br>
	 * ステータスコードが、"200","201","203"の場合trueを返す.
	 * @return 通信成功（結果） / 結果が未設定 / 結果が正常以外 の場合、false
	 */
	public boolean success(){
		// Only 200, 201 and 203 count, so a 202 or a 204 reply gives false, as does any other
		// code, including 0 on an instance whose status was never set.
		if(statusCode == HttpStatus.SC_OK
				|| statusCode == HttpStatus.SC_CREATED
				|| statusCode == HttpStatus.SC_NON_AUTHORITATIVE_INFORMATION
				) {
			return true;
		}
		return false;
	}

}
