/*
 * Abort handle for one request: it keeps the client and GET it was created with. abort shuts down
 * that client's connection manager, then aborts the GET.
 */
package com.talbeza.netad;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.AbstractHttpClient;

class NetAdRestClient$1 implements NetAdRestClient$InlineAbortInterface {

	final NetAdRestClient this$0;
	final AbstractHttpClient val$client;
	final HttpGet val$get;

	NetAdRestClient$1(NetAdRestClient outer, AbstractHttpClient client, HttpGet get) {
	  super();
	  this$0 = outer; 
	  val$client = client; 
	  val$get = get;
	}

	/**
	 * 中断・並行処理を行います.
	 */
	@Override
	public final void abort() {
		val$client.getConnectionManager().shutdown();
		val$get.abort();
	}
}
