/*
 * Immutable pair of a display name, returned by getPickerViewText, and a code string returned by
 * getPcode.
 */
package com.fenvira.Bean;

/**
 * 选择器中的一项：显示的文字和它的编号
 */
public class provinceBean {
	private String name;
	private String pcode;

	public provinceBean(String name, String pcode) {
		this.name = name;
		this.pcode = pcode;
	}

	public String getPickerViewText() {
		return name;
	}

	public String getPcode() {
		return pcode;
	}
}
