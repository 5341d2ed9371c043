package com.enode;

/**
 * Stand-in for the UI framework's PropertyMap: a combo box item with a key and the text shown.
 */
public class PropertyMap {
	private String key;
	private String text;

	public PropertyMap(String key, String text) {
		this.key = key;
		this.text = text;
	}

	public String getKey() {
		return key;
	}

	public String toString() {
		return text;
	}
}
