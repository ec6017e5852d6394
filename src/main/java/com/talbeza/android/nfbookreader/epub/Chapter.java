package com.talbeza.android.nfbookreader.epub;

import com.talbeza.util.epub.SpreadLayoutSpec;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * 1つの「章」に対応する情報を保持するクラス
 */
final class Chapter {
    private final URI originalUri;
    private final URI convertedUri;
    private final OCFContentProvider.URIConverter uriConverter;
    private final String idRef;
    private final SpreadLayoutSpec spreadLayoutSpec;
    
    /**
     * A null path, idRef or spreadLayoutSpec throws NullPointerException. uriConverter is used
     * here at once, so it cannot be null either.
     */
    public Chapter(String originalDocumentPath, OCFContentProvider.URIConverter uriConverter, String idRef, SpreadLayoutSpec spreadLayoutSpec) {
        if (originalDocumentPath == null) {
            throw new NullPointerException();
        }
        if (idRef == null) {
            throw new NullPointerException();
        }
        if (spreadLayoutSpec == null) {
            throw new NullPointerException();
        }
        URI originalUri;
        try {
            originalUri = new URI(originalDocumentPath);
        } catch (URISyntaxException ex) {
            // A path that cannot be parsed becomes an empty URI instead of an error, so
            // getOriginalUri never returns null.
            originalUri = URI.create("");
        }
        URI convertedUri = uriConverter.convert(originalUri);
        if (convertedUri == null) {
            // When the converter has no mapping, the empty URI keeps getConvertedUri from
            // returning null.
            convertedUri = URI.create("");
        }

        this.uriConverter = uriConverter;
        this.convertedUri = convertedUri;
        this.originalUri = originalUri;
        this.idRef = idRef;
        this.spreadLayoutSpec = spreadLayoutSpec;
    }
    
    public final OCFContentProvider.URIConverter getUriConverter() {
        return uriConverter;
    }
    
    /**
     * @return 章の元の URI を URIConverter で変換して得たもの (有効な登録がない場合空文字列)
     */
    public final URI getConvertedUri() {
        return convertedUri;
    }
    
    /**
     * @return 章の元の URI
     */
    public final URI getOriginalUri() {
        return originalUri;
    }
    
    /**
     * Resolves a link of this chapter to its path in the book, the form getOriginalUri has. Null
     * when it leads out of the book.
     */
    public final URI resolveHref(URI href) {
        return uriConverter.revert(convertedUri.resolve(href));
    }

    /**
     * @return 章の id-ref
     */
    public final String getIdRef() {
        return idRef;
    }
    
    /**
     * @return 章の spread-spec (null でない)
     */
    public final SpreadLayoutSpec getSpreadLayoutSpec() {
        return spreadLayoutSpec;
    }
}
