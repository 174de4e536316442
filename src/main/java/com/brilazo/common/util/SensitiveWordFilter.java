/*
 * Builds a character tree from a word list asset once per instance, then checks text by walking
 * that tree from each position. addWord inserts the lowercased lines one at a time;
 * containsSensitive lowercases the text and asks matchLength at each index until a match is found.
 */
package com.brilazo.common.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Finds words of the list in assets/sensitive_words.txt (one a line) with a DFA: a tree of
 * characters built once, walked from every position of the text. Letters are compared without
 * case.
 */
public class SensitiveWordFilter {
	/** Stop at the shortest listed word that matches. */
	public static final int MATCH_MIN = 1;

	private static final String WORD_FILE = "sensitive_words.txt";
	/**
	 * A String key cannot collide with the Character keys of child nodes, so it can safely mark a
	 * word's end.
	 */
	private static final String END = "end";

	/**
	 * Each node maps a Character to its child node and may also hold END.
	 */
	private final Map<Object, Object> wordTree = new HashMap<>();

	public SensitiveWordFilter(Context context) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(WORD_FILE), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					addWord(line.trim().toLowerCase());
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			// If the list cannot be read, the tree stays empty and no text ever matches.
			LogUtils.log("SensitiveWordFilter", "word list not read: " + e);
		}
	}

	@SuppressWarnings("unchecked")
	private void addWord(String word) {
		// Blank lines are skipped.
		if (word.isEmpty()) {
			return;
		}
		Map<Object, Object> node = wordTree;
		for (int i = 0; i < word.length(); i++) {
			Character c = word.charAt(i);
			// Words with a common prefix share nodes: "ab" and "abc" share a and b, and b holds
			// both END and c.
			Map<Object, Object> next = (Map<Object, Object>) node.get(c);
			if (next == null) {
				next = new HashMap<>();
				node.put(c, next);
			}
			node = next;
		}
		node.put(END, Boolean.TRUE);
	}

	public boolean containsSensitive(String text, int matchType) {
		if (text == null) {
			return false;
		}
		String lower = text.toLowerCase();
		for (int i = 0; i < lower.length(); i++) {
			// Any positive length counts, so both match types give the same answer here; MATCH_MIN
			// only stops each walk sooner.
			if (matchLength(lower, i, matchType) > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Length of the listed word that starts at begin, or 0. MATCH_MIN returns the shortest such
	 * word, any other type the longest.
	 */
	@SuppressWarnings("unchecked")
	private int matchLength(String text, int begin, int matchType) {
		Map<Object, Object> node = wordTree;
		int matched = 0;
		for (int i = begin; i < text.length(); i++) {
			node = (Map<Object, Object>) node.get(text.charAt(i));
			if (node == null) {
				break;
			}
			if (node.containsKey(END)) {
				// With the words "ab" and "abc" and the text "abcd", MATCH_MIN returns 2 after b.
				// Any other type goes on to 3 after c, then stops at d, which has no child.
				matched = i - begin + 1;
				if (matchType == MATCH_MIN) {
					break;
				}
			}
		}
		return matched;
	}
}
