package com.talbeza.android.nfbookreader.aozora;

import com.talbeza.android.nfbookreader.Renderer;

/**
 * Empty implementation of Renderer.SearchResult that adds no members of its own.
 */
class RendererAozora$1 implements Renderer.SearchResult
{
}
