/*
 * Result of one request; until the connection code fills it, resultCode "L08" and httpStatus -1
 * mean no answer was received.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import java.util.Date;

public class MGConnectionManager$MGResponse {
	public String lastModified;
	public String resultCode = "L08";
	public int httpStatus = -1;
	public byte[] body = null;
	public int totalPages = -1;
	public Date purchasedDate = null;
	public long nonce = -1L;
	public String etag = null;
	public String url = null;
}
