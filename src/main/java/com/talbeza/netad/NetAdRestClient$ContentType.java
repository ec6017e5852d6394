package com.talbeza.netad;

/**
 * コンテントタイプを列挙です.
 */
enum NetAdRestClient$ContentType {
	/** XML形式. */
	XML, 
	/** JSON形式. */
	JSON;
}
