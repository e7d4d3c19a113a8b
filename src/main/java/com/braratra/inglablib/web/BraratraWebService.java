/*
 * Sends JSON and multipart requests through one Apache HTTP client per instance and wraps each
 * reply in a response object of the class chosen at construction. Each verb method builds its
 * request and sets its Content-Type header. It then lets the subclass adjust the request through
 * initializeRequest and passes it to getResponseCore. That method executes the request, buffers
 * the body, reads it as text unless media content was asked for, and fills a new response instance
 * by reflection. Any failure leaves these methods as the original throwable, without wrapping.
 */
package com.braratra.inglablib.web;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

public abstract class BraratraWebService {
	private static String EX_HEADER = "WebService Exception : ";

	/**
	 * Read only when an instance is built, so a change here affects instances created afterwards,
	 * not existing ones; both values are in milliseconds, 60000 being one minute.
	 */
	public static int CONNECTION_TIMEOUT = 60000;
	public static int SOCKET_TIMEOUT= 60000;

    protected HttpClient httpClient;
    protected HttpAuthenticator httpAuthenticator;

    /**
     * getResponseCore instantiates this once per request through its no-argument constructor, so
     * any subclass given here needs one that is accessible.
     */
    private Class<? extends BraratraWebServiceResponse> responseClass;

    
    public BraratraWebService() {
    	this.responseClass = BraratraWebServiceResponse.class; // default
    	this.initialize();
    }
    
    public BraratraWebService(Class<? extends BraratraWebServiceResponse> responseClass) {
    	this.responseClass = responseClass;
    	this.initialize();
    }

    /**
     * Both constructors call this after setting responseClass, so each instance owns its own
     * client and authenticator.
     */
    private void initialize() {
    	BasicHttpParams httpParams = new BasicHttpParams();
    	HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);
    	HttpConnectionParams.setSoTimeout(httpParams, SOCKET_TIMEOUT);
        this.httpClient = new DefaultHttpClient(httpParams);
        this.httpAuthenticator = new HttpAuthenticator();
    }

    /**
     * Runs on every request after its Content-Type header is set and before any body is attached,
     * so an implementation can add headers or replace that Content-Type.
     */
    protected abstract void initializeRequest(HttpRequestBase request);

    /**
     * DELETE.
     * @param url URL
     * @return RESPONSE
     */
    protected <T extends BraratraWebServiceResponse> T delete(String url) {
        HttpDelete httpDelete = new HttpDelete(url);
        httpDelete.setHeader("Content-Type", "application/json");
        this.initializeRequest(httpDelete);
        // Unchecked cast. The object's real class is responseClass, so a mismatched T fails
        // only at the caller's assignment.
        return (T)getResponse(httpDelete);
    }
    
    /**
     * GET.
     * @param url URL
     * @return RESPONSE
     */
    protected <T extends BraratraWebServiceResponse> T get(String url) {
    	HttpGet httpGet = new HttpGet(url);
        httpGet.setHeader("Content-Type", "application/json");
        this.initializeRequest(httpGet);
        return (T)getResponse(httpGet);
    }

    /**
     * GET for media content.
     * @param url URL
     * @return RESPONSE
     */
	protected <T extends BraratraWebServiceResponse> T getForMediaContent(String url) {
    	HttpGet httpGet = new HttpGet(url);
        httpGet.setHeader("Content-Type", "application/json");
        this.initializeRequest(httpGet);
    	// Passing true skips reading the body as text, so the caller gets an empty response string
    	// and reads the bytes from getRawResponse.
    	return (T)getResponseCore(httpGet, true);
	}

	/**
     * POST.
     * @param url URL
     * @param data DATA
     * @return RESPONSE
     */
    protected <T extends BraratraWebServiceResponse> T post(String url, JSONObject data) {
        StringEntity se = new StringEntity(data.toString(), "UTF-8");
        HttpPost httpPost = new HttpPost(url);
        httpPost.setHeader("Content-Type", "application/json");
        this.initializeRequest(httpPost);
        httpPost.setEntity(se);
        return (T)getResponse(httpPost);
    }

    /**
     * PUT.
     * @param url URL
     * @param data DATA
     * @return RESPONSE
     */
    protected <T extends BraratraWebServiceResponse> T put(String url, JSONObject data) {
        StringEntity se = new StringEntity(data.toString(), "UTF-8");
        HttpPut httpPut = new HttpPut(url);
        httpPut.setHeader("Content-Type", "application/json");
        this.initializeRequest(httpPut);
        httpPut.setEntity(se);
        return (T)getResponse(httpPut);
    }

    /**
     * Upload file.
     * @param url URL
     * @param paramKey PARAM KEY
     * @param filename FINENAME
     * @param bytes BYTES 
     * @return RESPONSE
     */
    protected <T extends BraratraWebServiceResponse> T uploadFile(String url, String paramKey, String filename, byte[] bytes) {
        // The boundary is a run of dashes followed by the current time in milliseconds; the same
        // string goes to the builder and into the header below, and the two must stay equal.
        String boundary = "-------------" + System.currentTimeMillis();

        MultipartEntityBuilder builder = MultipartEntityBuilder.create()
        		.setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
                .setBoundary(boundary)
                ;

    	//バイナリをセット
        ByteArrayBody bodies = new ByteArrayBody(bytes, filename);
        builder.addPart(paramKey, bodies);

        HttpEntity entity = builder.build();

        // リクエスト生成
        HttpPost request = new HttpPost(url);
        // Set by hand so the header names the boundary chosen above, which the built entity uses
        // to separate its parts.
        request.setHeader("Content-type", "multipart/form-data; boundary=" + boundary);
        this.initializeRequest(request);

        request.setEntity(entity);

        return (T)getResponse(request);

    }

    /**
     * レスポンスから文字列を焼く。
     * @param request REQUEST
     * @return RESPONSE
     */
    private BraratraWebServiceResponse getResponse(HttpRequestBase request) {
    	return this.getResponseCore(request, false);
    }

    /**
     * レスポンスから文字列を焼く。
     * @param request REQUEST
     * @param isMediaContent メディアコンテントダウンロードリクエストか否か
     * @return RESPONSE
     */
    private BraratraWebServiceResponse getResponseCore(HttpRequestBase request, boolean isMediaContent) {
        try {
        	Log.d("ABC", "WebService: Connecting to url... " + request.getURI());
        	// Blocks until the reply arrives or one of the timeouts set in initialize expires.
        	HttpResponse httpresponse = this.httpClient.execute(request);

            // A response with no body, e.g. 204, is read as an empty one.
            HttpEntity responseEntity = httpresponse.getEntity() != null ? httpresponse.getEntity() : new ByteArrayEntity(new byte[0]);
            // Buffering makes the body repeatable, so each getContent call below yields a stream
            // from the first byte: one is consumed for the text, the other is handed to the caller
            // untouched.
            BufferedHttpEntity bEntity = new BufferedHttpEntity(responseEntity);
            InputStream is = bEntity.getContent();
            InputStream ris = bEntity.getContent();

			int statusCode = httpresponse.getStatusLine().getStatusCode();
			String statusDesc = httpresponse.getStatusLine().getReasonPhrase();
			// Taken from the original entity: it is negative when the server sent no length, and 0
			// when there was no body at all.
			long contentLength = responseEntity.getContentLength();

            String response = "";
            if (!isMediaContent) {
            	// Uses the platform default charset, and readLine drops line breaks, so a body of
            	// "a", newline, "b" becomes "ab".
            	BufferedReader rd = new BufferedReader(new InputStreamReader(is));
	            StringBuilder result = new StringBuilder();
	            String line = "";
	            while ((line = rd.readLine()) != null) {
	                result.append(line);
	            }
	            is.close();
	            response = result.toString();
            }

            // A new object on each call; if the response class lacks an accessible no-argument
            // constructor, the reflection exception propagates through rethrow.
            BraratraWebServiceResponse webResponse = this.responseClass.newInstance();
            webResponse.setStatusCode(statusCode);
            webResponse.setStatusDesc(statusDesc);
            webResponse.setContentLength(contentLength);
            webResponse.setResponse(response);
            webResponse.setRawResponse(ris);

	        return webResponse;
		} catch (Throwable e) {
			// Network, I/O and reflection failures all propagate unchanged, checked ones included;
			// the throw keyword only tells the compiler this path ends here.
			throw rethrow(e);
		}
    }

    /**
     * Rethrows the given throwable without wrapping it, checked or not.
     */
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException rethrow(Throwable thrown) throws E {
        // The cast to E is erased at runtime, so the original throwable is thrown whatever its
        // type, and no value is ever returned.
        throw (E) thrown;
    }
    
}
