/*
 * Single entry point: wraps the response body in an in-memory stream and hands it to the parser,
 * which decodes it immediately.
 */
package com.talbeza.android.publis_for_android_tongli.common.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Reads the user's contents list (user_contents/list): {"json_version", "contents":[{"content_id",
 * "available", "last_date" (yyyy-MM-dd'T'HH:mm:ssZ), "parent_id", "pending_tag", "rating",
 * "related_ids":[...], "user_info", "version"}, ...]}.
 */
public class UserContentsJsonTools
{
    public static UserContentsJsonTools$UserContentsDependedListParser createDependedListParser(byte[] body)
            throws IOException {
        // A null body is read as zero bytes.
        return new UserContentsJsonTools$UserContentsDependedListParser(
                new ByteArrayInputStream(body == null ? new byte[0] : body));
    }
}
