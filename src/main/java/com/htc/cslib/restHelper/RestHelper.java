/*
 * Declares four HTTP verbs that each take a URL and payload and return the response string.
 */
package com.htc.cslib.restHelper;

public interface RestHelper {
	String httpGet(String url, String payload) throws Exception;

	String httpPut(String url, String payload) throws Exception;

	String httpPost(String url, String payload) throws Exception;

	String httpDelete(String url, String payload) throws Exception;
}
