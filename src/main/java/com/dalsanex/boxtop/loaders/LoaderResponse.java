/*
 * Holds what background work hands to the UI: an HTTP status and an untyped payload that the
 * receiver must cast. The status starts at 0 and the payload at null.
 */
package com.dalsanex.boxtop.loaders;

/**
 * Result of a loader or task: the HTTP code of the request and the data it produced.
 */
public class LoaderResponse {

	private int httpCode;
	private Object data;

	public int getHttpCode() {
		return httpCode;
	}

	public void setHttpCode(int httpCode) {
		this.httpCode = httpCode;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
