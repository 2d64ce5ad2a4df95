package com.obdalin.mall.cn;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Wraps an item with the first letter of its name, for an A-Z list: a Chinese first character
 * gives the first letter of its pinyin (pinyin4j), a Latin letter itself, both upper-cased;
 * anything else '#'. Sorts by that letter, '#' last.
 */
public class CNPinyin<T> implements Comparable<CNPinyin<T>> {

	public final T data;
	private final char firstChar;

	public CNPinyin(T data, String name) {
		this.data = data;
		this.firstChar = toFirstChar(name);
	}

	public char getFirstChar() {
		return firstChar;
	}

	private static char toFirstChar(String name) {
		if (name == null || name.length() == 0) {
			return '#';
		}
		char c = name.charAt(0);
		String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c);
		if (pinyins != null && pinyins.length > 0) {
			c = pinyins[0].charAt(0);
		}
		c = Character.toUpperCase(c);
		if (c >= 'A' && c <= 'Z') {
			return c;
		}
		return '#';
	}

	@Override
	public int compareTo(CNPinyin<T> another) {
		if (firstChar == another.firstChar) {
			return 0;
		}
		if (firstChar == '#') {
			return 1;
		}
		if (another.firstChar == '#') {
			return -1;
		}
		return firstChar - another.firstChar;
	}
}
