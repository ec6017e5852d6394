/*
 * Shows the preview images of an online content item by rendering files cached under tmp and
 * downloading the missing ones. prepare reads a list of file names when the url ends in json,
 * fetching that list first with DownloadPreviewTask if it is absent; any other url is treated as a
 * single image. Missing images are recorded in requests by content id and queued on one
 * PreviewImageLoader thread, whose callback marks them loaded and calls deliverLoadedImages. Each
 * ready view goes to the loaded listener. When nothing is awaited, the item's loading flag is
 * cleared and the all-loaded listener fires.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.util.BitmapUtils;
import com.talbeza.android.util.ImageViewUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class PreviewRenderer implements ContentsDetailView.PreviewImageRenderer {
    /**
     * Guards requests, the loaded flag of each PrevImg and the loader's queue.
     */
    final Object requestLock;
    final Object loadedListenerLock;
    final Object allLoadedListenerLock;
    /**
     * Awaited images by content id. It is null while nothing is awaited, created by the first
     * request, and reset to null by deliverLoadedImages once it empties.
     */
    ArrayList<PreviewRenderer$RequestPrev> requests;
    private final Context context;
    /**
     * Item of the latest started prepare, whose loading flag deliverLoadedImages clears after the
     * last delivery; it is volatile because the loader thread reads it.
     */
    volatile MGOnlineContentsListItem currentItem;
    /**
     * At most one loader at a time, set and cleared under this object's monitor.
     */
    private PreviewRenderer$PreviewImageLoader imageLoader;
    PreviewRenderer$PreviewLoadedListener previewLoadedListener = null;
    PreviewRenderer$PreviewAllLoadedListener previewAllLoadedListener = null;
    final MGFileManager fileManager;

    public PreviewRenderer(Context context, MGFileManager fileManager) {
        this.requests = null;
        this.currentItem = null;
        this.requestLock = new Object();
        this.loadedListenerLock = new Object();
        this.allLoadedListenerLock = new Object();
        this.imageLoader = null;
        this.context = context;
        this.fileManager = fileManager;
    }

    /**
     * Called by the loader thread when its queue empties, so the next enqueueImageRequest builds
     * and starts a new thread.
     */
    final synchronized void clearImageLoader() {
        this.imageLoader = null;
    }

    final void loadPreviewImages(MGOnlineContentsListItem item, String previewUrl, String previewName) {
        // The item's tags cache its preview names, so the list file is parsed once per item. A
        // list that yields no name sets the tags to null.
        String[] fileNames = item.getTags();
        if (fileNames == null) {
            fileNames = readPreviewNames(previewName);
            item.setTags(fileNames);
        }
        boolean requested = false;
        if (fileNames != null) {
            boolean anyRequested = false;
            for (String fileName : fileNames) {
                // Names are checked again here because cached tags bypass the filter in
                // readPreviewNames.
                if (!isPlainFileName(fileName)) {
                    continue;
                }
                // A new view per image: the listener receives it, or it is released at once when
                // no listener is set.
                ImageView imageView = new ImageView(this.context);
                // Downloads are saved under the name without its extension, which is the name
                // render looks up. For example, "p1.jpg" is stored as tmp/p1.
                String baseName = removeExtension(fileName);
                if (render(baseName, imageView)) {
                    synchronized (this.loadedListenerLock) {
                        if (this.previewLoadedListener != null) {
                            this.previewLoadedListener.onPreviewLoaded(baseName, imageView);
                        } else {
                            ImageViewUtil.releaseImage(imageView);
                        }
                    }
                } else {
                    // The image url is the list url with the list file's name swapped for the
                    // image name. For example, dir/c1_preview.json with p1.jpg gives dir/p1.jpg.
                    // The download is saved as baseName.
                    requestPreviewImage(item.contentsId, previewUrl.replace(previewName + ".json", fileName), baseName, imageView);
                    anyRequested = true;
                }
            }
            requested = anyRequested;
        }
        // With a download pending, completion is reported later by deliverLoadedImages. Otherwise
        // (no list, no valid name, or every image cached) the flag is cleared and all-loaded fires
        // now.
        if (requested) {
            return;
        }
        item.setPreviewLoading(false);
        synchronized (this.allLoadedListenerLock) {
            if (this.previewAllLoadedListener != null) {
                this.previewAllLoadedListener.onAllPreviewsLoaded();
            }
        }
    }

    /**
     * The image is recorded before its download is queued, so the loader's callback can find it. A
     * missing list or group is created first.
     */
    private void requestPreviewImage(String contentId, String url, String fileName, ImageView imageView) {
        PreviewRenderer$RequestPrev request = null;
        PreviewRenderer$PrevImg image = new PreviewRenderer$PrevImg(fileName, imageView);
        synchronized (this.requestLock) {
            if (this.requests != null) {
                boolean notFound = true;
                Iterator<PreviewRenderer$RequestPrev> it = this.requests.iterator();
                // request is used only after a match; when the loop runs out without one, it holds
                // the last group and notFound stays true.
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    request = it.next();
                    if (request.contentId.equals(contentId)) {
                        notFound = false;
                        break;
                    }
                }
                if (notFound) {
                    ArrayList<PreviewRenderer$PrevImg> images = new ArrayList<>();
                    PreviewRenderer$RequestPrev newRequest = new PreviewRenderer$RequestPrev(contentId, images);
                    images.add(image);
                    this.requests.add(newRequest);
                } else {
                    request.images.add(image);
                }
            } else {
                this.requests = new ArrayList<>();
                ArrayList<PreviewRenderer$PrevImg> images = new ArrayList<>();
                PreviewRenderer$RequestPrev newRequest = new PreviewRenderer$RequestPrev(contentId, images);
                images.add(image);
                this.requests.add(newRequest);
            }
        }
        enqueueImageRequest(contentId, url, fileName, imageView, new PreviewRenderer$2(this));
    }

    /**
     * Synchronized so that two callers cannot each create a loader. A new thread is started only
     * after its first request is added, so its first peek finds it.
     */
    private synchronized void enqueueImageRequest(String contentId, String url, String fileName, ImageView imageView, PreviewRenderer$GetPreviewImageListener listener) {
        boolean isNewLoader;
        if (this.imageLoader == null) {
            PreviewRenderer$PreviewImageLoader loader = new PreviewRenderer$PreviewImageLoader(this, (byte) 0);
            this.imageLoader = loader;
            loader.setPriority(1);
            isNewLoader = true;
        } else {
            isNewLoader = false;
        }
        PreviewRenderer$PreviewImageLoader.addRequest(this.imageLoader, contentId, url, fileName, imageView, listener);
        if (isNewLoader) {
            this.imageLoader.start();
        }
    }

    // Reads the comma separated list of preview file names stored under tmp.
    private String[] readPreviewNames(String previewName) {
        StringBuilder path = new StringBuilder("tmp").append(File.separatorChar).append(previewName);
        byte[] data = null;
        try {
            data = MGFileManager.readFileBytes(path.toString());
        } catch (IOException e) {
            // an unreadable list is treated as missing
        }
        if (data == null) {
            return null;
        }
        // Splits the raw JSON text on commas and strips brackets and quotes, so ["a.jpg","b.jpg"]
        // gives a.jpg and b.jpg. Spaces are kept, and empty or unsafe names are dropped.
        String[] parts = new String(data).split(",");
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < parts.length; i++) {
            String name = stripJsonChars(parts[i]);
            if (name.length() != 0 && isPlainFileName(name)) {
                names.add(name);
            }
        }
        // Returns null instead of an empty array, so an empty list is handled like a missing one.
        return names.isEmpty() ? null : names.toArray(new String[0]);
    }

    // A preview name must name a file directly inside the tmp folder.
    private static boolean isPlainFileName(String name) {
        // Rejects null, empty, . and .. and any name with a slash, backslash or platform
        // separator, so tmp plus the name stays inside tmp.
        return name != null && name.length() != 0
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && name.indexOf(File.separatorChar) < 0
                && !name.equals(".") && !name.equals("..");
    }

    // Removes the brackets and quotes of a JSON array entry.
    private static String stripJsonChars(String str) {
        StringBuilder sb = new StringBuilder(str);
        // After a deletion, i steps back so the character that moved into that index is checked
        // too.
        for (int i = 0; i < sb.length(); i++) {
            char ch = sb.charAt(i);
            if (ch == '[' || ch == ']' || ch == '"') {
                sb.deleteCharAt(i);
                i--;
            }
        }
        return sb.toString();
    }

    // Hands every loaded image to the listener, drops finished requests and
    // notifies the all-loaded listener once no request is left.
    static void deliverLoadedImages(PreviewRenderer renderer) {
        // Runs on the loader thread inside PreviewRenderer$2, which holds requestLock around this
        // whole call.
        if (renderer.requests != null) {
            for (int i = 0; i < renderer.requests.size(); i++) {
                PreviewRenderer$RequestPrev request = renderer.requests.get(i);
                for (int j = 0; j < request.images.size(); j++) {
                    PreviewRenderer$PrevImg image = request.images.get(j);
                    if (image.loaded) {
                        synchronized (renderer.loadedListenerLock) {
                            if (renderer.previewLoadedListener != null) {
                                renderer.previewLoadedListener.onPreviewLoaded(image.fileName, image.imageView);
                            } else {
                                ImageViewUtil.releaseImage(image.imageView);
                            }
                        }
                        // The following j-- or i-- undoes the loop step after a removal, so the
                        // element shifted into that index is not skipped.
                        request.images.remove(j);
                        if (request.images.size() == 0) {
                            renderer.requests.remove(i);
                            if (renderer.requests.size() == 0) {
                                // Null marks the renderer as idle; the next requestPreviewImage
                                // builds a new list.
                                renderer.requests = null;
                                renderer.currentItem.setPreviewLoading(false);
                                synchronized (renderer.allLoadedListenerLock) {
                                    if (renderer.previewAllLoadedListener != null) {
                                        renderer.previewAllLoadedListener.onAllPreviewsLoaded();
                                    }
                                }
                                return;
                            }
                            i--;
                        } else {
                            j--;
                        }
                    }
                }
            }
        }
    }

    final void setPreviewLoadedListener(PreviewRenderer$PreviewLoadedListener listener) {
        synchronized (this.loadedListenerLock) {
            this.previewLoadedListener = listener;
        }
    }

    /**
     * Looks up tmp plus the name with no extension added. Returns true only when the file exists
     * and decodes to a bitmap. A file that fails to decode is deleted, so a later load downloads
     * it again.
     */
    @Override
    public final boolean render(String fileName, ImageView imageView) {
        String path = "tmp" + File.separatorChar + fileName;
        boolean loaded = false;
        if (MGFileManager.fileExists(path)) {
            Bitmap bitmap = BitmapUtils.loadFileBitmap(MGFileManager.getFilePath(path, false), -1);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                loaded = true;
            }
            if (!loaded) {
                MGFileManager.deleteRecursively(path);
            }
        }
        return loaded;
    }

    @Override
    public final void prepare(MGOnlineContentsListItem item) {
        // A null item, a missing preview url or an item that is already loading fires the
        // all-loaded listener at once instead of loading.
        if (item == null) {
            synchronized (this.allLoadedListenerLock) {
                if (this.previewAllLoadedListener != null) {
                    this.previewAllLoadedListener.onAllPreviewsLoaded();
                }
            }
            return;
        }
        String previewUrl = item.getPreviewUrl();
        // The loading flag keeps a second prepare of the same item from starting another load
        // while one runs.
        if (previewUrl != null && !item.isPreviewLoading()) {
            this.currentItem = item;
            item.setPreviewLoading(true);
            // The cache name is the content id plus _preview; for example, c1 gives c1_preview.
            StringBuilder sb = new StringBuilder(item.contentsId);
            sb.append("_preview");
            if (previewUrl.endsWith("json")) {
                String previewName = sb.toString();
                // A cached list skips the download; otherwise PreviewRenderer$1 continues the load
                // when the download thread ends.
                if (MGFileManager.fileExists("tmp" + File.separatorChar + previewName)) {
                    loadPreviewImages(item, previewUrl, previewName);
                    return;
                }
                PreviewRenderer$1 listener = new PreviewRenderer$1(this, item, previewUrl, previewName);
                new PreviewRenderer$DownloadPreviewTask(this, listener, previewUrl, previewName).start();
                return;
            }
            ImageView imageView = new ImageView(this.context);
            // A direct image is the item's only preview name, which the detail screen checks.
            item.setTags(new String[] {sb.toString()});
            requestPreviewImage(item.contentsId, previewUrl, sb.toString(), imageView);
            return;
        }
        synchronized (this.allLoadedListenerLock) {
            if (this.previewAllLoadedListener != null) {
                this.previewAllLoadedListener.onAllPreviewsLoaded();
            }
        }
    }

    public final void setPreviewAllLoadedListener(PreviewRenderer$PreviewAllLoadedListener listener) {
        synchronized (this.allLoadedListenerLock) {
            this.previewAllLoadedListener = listener;
        }
    }

    // Cuts the file name at its last dot.
    private static String removeExtension(String str) {
        String baseName = null;
        StringBuilder sb = new StringBuilder(str);
        // Scans from the end, so a.b.png gives a.b; a name with no dot is returned unchanged.
        for (int index = sb.length() - 1; index >= 0; index--) {
            if (sb.charAt(index) == '.') {
                baseName = sb.substring(0, index);
                break;
            }
        }
        return baseName == null ? str : baseName;
    }
}
