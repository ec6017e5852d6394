/*
 * Class that cannot be instantiated, holding a private static raw HashMap.
 */
package com.talbeza.android.util;

import java.util.HashMap;

public class TextToSpeechUtils {
    private static HashMap cache = new HashMap();
    private TextToSpeechUtils(){}
}
