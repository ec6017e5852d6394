/*
 * A single-method hook; each implementation decides how a raw href string maps to a URI.
 */
package com.talbeza.util.epub;

import java.net.URI;

/**
 * Turns an href found in a document into a URI, or null when it cannot be used.
 */
interface URIFilter {
    URI resolve(String uri);
}
