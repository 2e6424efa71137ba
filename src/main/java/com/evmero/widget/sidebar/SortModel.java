/*
 * Plain Serializable bean with a name and a sort-letter string; PinyinComparator reads it for
 * ordering and SortAdapter reads it for headers and labels.
 */
package com.evmero.widget.sidebar;

import java.io.Serializable;

/** An entry of a letter-indexed list: its name and the initial it is filed under ("#" if none). */
public class SortModel implements Serializable {

	/**
	 * Fixed, so serialized instances still load after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;
	private String name;
	private String sortLetters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
