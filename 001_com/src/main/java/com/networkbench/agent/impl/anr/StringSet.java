/*
 * Insertion-ordered list of unique, non-empty strings; null or empty names are never stored, and
 * contains reports false for them.
 */
package com.networkbench.agent.impl.anr;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public final class StringSet {

	private List<String> items = new ArrayList<>();

	public final void add(String name) {
		if (!TextUtils.isEmpty(name) && !items.contains(name)) {
			items.add(name);
		}
	}

	public final boolean contains(String name) {
		return TextUtils.isEmpty(name) ? false : items.contains(name);
	}
}
