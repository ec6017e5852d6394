/*
 * Dispatches a URI string to the first listener, in a fixed order, whose canHandle accepts it.
 * Most listeners then call callExtension, which looks up a method of
 * UriAction$UriActionExtendInterface by name and invokes it on registered extensions until one
 * returns true. Some listeners fall back to system intents started through context. Extensions
 * live in a static list shared by every UriAction, while each instance builds its own listener
 * list in the constructor.
 */
package com.talbeza.android.publis_for_android_tongli;

import android.content.Context;

import com.talbeza.android.util.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

public class UriAction {
    /**
     * Newest registrations sit at the front, so the most recently added extension is asked first;
     * the list is shared across all instances.
     */
    private static final ArrayList extensions = new ArrayList();
    private final ArrayList listeners;

    final Context context;

    private final UriAction$UriActionListener netAdListener = new UriAction$6(this);

    private final UriAction$UriActionListener storeListener = new UriAction$4(this);

    private final UriAction$UriActionListener viewerListener = new UriAction$5(this);

    private final UriAction$UriActionListener netAdWebViewListener = new UriAction$3(this);

    private final UriAction$UriActionListener itunesListener = new UriAction$2(this);

    private final UriAction$UriActionListener contentsListListener = new UriAction$7(this);

    private final UriAction$UriActionListener gameListener = new UriAction$8(this);

    private final UriAction$UriActionListener youtubeListener = new UriAction$1(this);

    private final UriAction$UriActionListener wallpaperListener = new UriAction$9(this);

    private final UriAction$UriActionListener pvListListener = new UriAction$10(this);

    private final UriAction$UriActionListener videoListener = new UriAction$11(this);

    private final UriAction$UriActionListener browserListener = new UriAction$12(this);

    private final UriAction$UriActionListener mailtoListener = new UriAction$13(this);

    private final UriAction$UriActionListener telListener = new UriAction$14(this);

    private final UriAction$UriActionListener uriListener = new UriAction$15(this);

    private final UriAction$UriActionListener accountAuthListener = new UriAction$16(this);

    private final UriAction$UriActionListener newsListener = new UriAction$17(this);
    private final UriAction$UriActionListener bookShelfListener = new UriAction$18(this);
    private final UriAction$UriActionListener lastBookListener = new UriAction$19(this);


    public UriAction(Context context) {
        this.context = context;
        listeners = new ArrayList();
        listeners.add(netAdListener);
        listeners.add(storeListener);
        listeners.add(viewerListener);
        listeners.add(netAdWebViewListener);
        listeners.add(itunesListener);
        listeners.add(youtubeListener);
        listeners.add(contentsListListener);
        listeners.add(gameListener);
        listeners.add(wallpaperListener);
        listeners.add(pvListListener);
        listeners.add(videoListener);
        listeners.add(browserListener);
        listeners.add(mailtoListener);
        listeners.add(telListener);
        listeners.add(uriListener);
        listeners.add(newsListener);
        listeners.add(accountAuthListener);
        //ブックリスト/最終購読
        listeners.add(bookShelfListener);
        listeners.add(lastBookListener);
    }

    /**
     * Returns true as soon as a listener claims the string, whatever its handle returns; it
     * returns false only when no listener claims it.
     */
    public final boolean handleUri(String uriString) {
        Iterator it = listeners.iterator();
        while (it.hasNext()) {
            UriAction$UriActionListener listener = (UriAction$UriActionListener) it.next();
            if (listener.canHandle(uriString)) {
                // canHandle sees the raw string, but handle gets the result of
                // StringUtils.plusToPercent20, so matching and handling may see different text.
                listener.handle(StringUtils.plusToPercent20(uriString));
                return true;
            }
        }
        return false;
    }

    /**
     * Inserts at index 0 so later registrations take precedence; the same object added twice is
     * asked twice.
     */
    public static void addExtension(UriAction$UriActionExtendInterface extend) {
        extensions.add(0, extend);
    }

    // Invokes the extension method with the given name on each registered extension until one returns true.
    static boolean callExtension(String methodName, String... args) {
        // With no extensions registered this returns false at once, so listeners fall back to
        // their intents.
        if (!extensions.isEmpty()) {
            // getMethods lists the public interface methods, and their names are unique there, so
            // the first name match is the only one.
            Method[] methods = UriAction$UriActionExtendInterface.class.getMethods();
            int length = methods.length;
            Method method = null;
            int i = 0;
            while (true) {
                if (i >= length) {
                    break;
                }
                Method candidate = methods[i];
                if (candidate.getName().equals(methodName)) {
                    method = candidate;
                    break;
                }
                i++;
            }
            // An unknown name, such as a misspelt one, yields false without touching any
            // extension.
            if (method == null) {
                return false;
            }
            Iterator it = extensions.iterator();
            while (it.hasNext()) {
                UriAction$UriActionExtendInterface extension = (UriAction$UriActionExtendInterface) it.next();
                try {
                    // Arguments are passed by position, so their count must match: openStoreTag
                    // takes four strings, so leaving out wording raises IllegalArgumentException.
                    Object invoke = method.invoke(extension, (Object[]) args);
                    // The unboxing cast relies on each interface method returning boolean.
                    if (((Boolean) invoke).booleanValue()) {
                        return true;
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    return false;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    return false;
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Removes only the first occurrence; removing an extension that was never registered does
     * nothing.
     */
    public static void removeExtension(UriAction$UriActionExtendInterface extension) {
        extensions.remove(extension);
    }
}
