/*
 * Holds store constants: access tags, DidType defaults, tab names, content formats and tag groups.
 * Static initialisers run in textual order when the class loads. That order sorts TAB_NAMES, then
 * builds TAG_GROUP_TYPES from CONTENT_FORMATS, which must already be filled.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import com.talbeza.android.publis_for_android_tongli.util.DidUtils.DidType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public final class SLIM_CONFIG {
	public static final String UNSET = null;

	public static final String[] EMPTY_STRINGS = new String[0];
	public static final String[] ACCESS_TAGS = new String[] {"com-access-MV55"};
	public static final DidType DEFAULT_DID_TYPE = DidType.DID_BASE_UDID_PASS_FILTER;
	public static final DidType FALLBACK_DID_TYPE = null;
	public static final TagGroupType DEFAULT_TAG_GROUP = TagGroupType.STORE_FRONT;
	public static final String[] TAB_NAMES = new String[] {"New", "Popular", "Featured", "Free"};
	
	static {//Sort select items.
		// The array is sorted in place, ignoring case, so it reads Featured, Free, New, Popular.
		Arrays.sort(TAB_NAMES, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				return ((String)o1).compareToIgnoreCase((String)o2);
			}
		});
	}

	/**
	 * The names come from the enums' toString, so each entry matches a ContentFormat constant name
	 * exactly, which the membership tests below rely on.
	 */
	public static final String[] CONTENT_FORMATS = 
			new String[] { SLIM.ContentFormat.epub_secured.toString(),	
			               SLIM.ContentFormat.epub.toString(),
					       SLIM.ContentFormat.epub_fixedlayout.toString(),
					       SLIM.ContentFormat.epub_omf.toString(),
					       SLIM.ContentFormat.epub_text_fixedlayout.toString(),
					       SLIM.ContentFormat.pdf.toString(),
					       SLIM.ContentFormat.jpg.toString(),
					       SLIM.ContentFormat.aozora.toString(),
					       SLIM.ContentFormat.wallpaper.toString()};
	
	public static enum TagGroupType {
		NONE,
		STORE_FRONT,
		CONTENT_TYPE,
		SERIAL,
		GENRE,
		SORT50ON,
		BASELINE,
		PDF_SETTINGS,
		REQUIRED_CONTENTS,
		SEARCH_LIST_ITEMS,
		SERIES_SHELF,
		HIDDEN_CONTENT,
		TEXTTOSPEECH;

		public static TagGroupType fromName(final String name) {
			// null gives NONE. Other names are upper-cased before valueOf, so "genre" gives GENRE;
			// an unknown name throws IllegalArgumentException.
			return name != null ? valueOf(name.toUpperCase()) : NONE;
		}
	}
	
	/**
	 * xmdf is absent from CONTENT_FORMATS, so BASELINE is left out, while pdf is present, so
	 * PDF_SETTINGS is added. That gives nine groups, in the order they are added.
	 */
	static final TagGroupType[] TAG_GROUP_TYPES;
	static {
		ArrayList<TagGroupType> tagTypes = new ArrayList<TagGroupType>();
		tagTypes.add(TagGroupType.STORE_FRONT);
		tagTypes.add(TagGroupType.CONTENT_TYPE);
		tagTypes.add(TagGroupType.SERIAL);
		tagTypes.add(TagGroupType.GENRE);
		tagTypes.add(TagGroupType.SORT50ON);
		if (Arrays.asList(CONTENT_FORMATS).contains(SLIM.ContentFormat.xmdf.toString())) {
			tagTypes.add(TagGroupType.BASELINE);
		}
		if (Arrays.asList(CONTENT_FORMATS).contains(SLIM.ContentFormat.pdf.toString())) {
			tagTypes.add(TagGroupType.PDF_SETTINGS);
		}
		tagTypes.add(TagGroupType.SEARCH_LIST_ITEMS);
		tagTypes.add(TagGroupType.SERIES_SHELF);
		tagTypes.add(TagGroupType.HIDDEN_CONTENT);
		TAG_GROUP_TYPES = tagTypes.toArray(new TagGroupType[0]);
	}
}
