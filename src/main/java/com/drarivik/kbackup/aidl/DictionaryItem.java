package com.drarivik.kbackup.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user dictionary word with its shortcut and locale, parceled after ItemDataBase's fields. The
 * key identifies the stored record and the location tells where the word is kept (local, cloud or
 * both).
 */
public class DictionaryItem extends ItemDataBase {

	public static final Parcelable.Creator<DictionaryItem> CREATOR = new Parcelable.Creator<DictionaryItem>() {
		public final DictionaryItem createFromParcel(Parcel in) {
			return new DictionaryItem(in);
		}

		public final DictionaryItem[] newArray(int size) {
			return new DictionaryItem[size];
		}
	};

	private String key = "";
	private String shortcut = "";
	private String locale = "";
	private String displayLocale = "";

	public DictionaryItem() {
	}

	/**
	 * Reads in writeToParcel's order after ItemDataBase's fields.
	 */
	public DictionaryItem(Parcel in) {
		super(in);
		this.key = in.readString();
		this.shortcut = in.readString();
		this.locale = in.readString();
		this.displayLocale = in.readString();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeString(key);
		out.writeString(shortcut);
		out.writeString(locale);
		out.writeString(displayLocale);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public final String getKey() {
		return key;
	}

	public final void setKey(String key) {
		this.key = key;
	}

	/**
	 * The record key is also the path the selection lists keep.
	 */
	public final String getPath() {
		return key;
	}

	/**
	 * The location is the item's state (1 local, 2 cloud, 3 both), which the detail lists filter
	 * on.
	 */
	public final int getLocation() {
		return state;
	}

	public final void setLocation(int location) {
		this.state = location;
	}

	/**
	 * The word is the item's title, which the dictionary list shows and sorts by.
	 */
	public final String getWord() {
		return title;
	}

	public final void setWord(String word) {
		this.title = word;
	}

	public final String getShortcut() {
		return shortcut;
	}

	public final void setShortcut(String shortcut) {
		this.shortcut = shortcut;
	}

	/**
	 * The stored "language_country" form.
	 */
	public final String getLocale() {
		return locale;
	}

	public final void setLocale(String locale) {
		this.locale = locale;
	}

	/**
	 * The locale resolved for display, which is also the language the list groups by.
	 */
	public final String getDisplayLocale() {
		return displayLocale;
	}

	public final void setDisplayLocale(String displayLocale) {
		this.displayLocale = displayLocale;
	}

	public final String getLanguage() {
		return displayLocale;
	}
}
