/*
 * Holds an empty public class that declares no members.
 */
package com.talbeza.android.ibunko;

public class ReaderSettingsAppRelation {
}
