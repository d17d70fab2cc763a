/*
 * Stand-in for the Android-PickerView library's OptionsPickerView, written for this project
 * from the app's calls. It is built on the platform: an AlertDialog whose view is a row of
 * one or two NumberPicker columns, with 确定/取消 buttons. 确定 hands the chosen indexes
 * to the listener. Item text comes from the item's getPickerViewText() when it has one,
 * else String.valueOf(item).
 */
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OptionsPickerView<T> {

	public interface OnOptionsSelectListener {
		void onOptionsSelect(int options1, int option2, int options3);
	}

	private final Context context;
	private ArrayList<T> items1;
	private ArrayList<ArrayList<T>> items2;
	private boolean linkage;
	private String title;
	private boolean cyclic1, cyclic2;
	private int select1;
	private OnOptionsSelectListener listener;

	private AlertDialog dialog;
	private NumberPicker column1;
	private NumberPicker column2;
	/** index of the first-column item whose list the second column is showing */
	private int column2For = -1;

	public OptionsPickerView(Context context) {
		this.context = context;
	}

	/** One column. */
	public void setPicker(ArrayList<T> options1Items) {
		setPicker(options1Items, null, false);
	}

	/**
	 * Two columns. With linkage the second column shows options2Items.get(i) for the
	 * item i chosen in the first column; without it, it always shows options2Items.get(0).
	 */
	public void setPicker(ArrayList<T> options1Items, ArrayList<ArrayList<T>> options2Items, boolean linkage) {
		this.items1 = options1Items;
		this.items2 = options2Items;
		this.linkage = linkage;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCyclic(boolean cyclic) {
		setCyclic(cyclic, cyclic, cyclic);
	}

	/** There is no third column, so the third flag has nothing to act on. */
	public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
		this.cyclic1 = cyclic1;
		this.cyclic2 = cyclic2;
	}

	/** The first-column item selected when the picker opens. */
	public void setSelectOptions(int option1) {
		this.select1 = option1;
	}

	public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
		this.listener = listener;
	}

	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

	public void show() {
		if (isShowing()) {
			return;
		}
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER);

		column1 = newColumn(row);
		fill(column1, items1 == null ? Collections.<T>emptyList() : items1, select1, cyclic1);
		column2 = null;
		column2For = -1;
		if (items2 != null) {
			column2 = newColumn(row);
			fillSecond(linkage ? column1.getValue() : 0);
			if (linkage) {
				column1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
						fillSecond(newVal);
					}
				});
			}
		}

		dialog = new AlertDialog.Builder(context)
				.setTitle(title)
				.setView(row)
				.setPositiveButton("确定", (d, which) -> confirm())
				.setNegativeButton("取消", null)
				.create();
		dialog.show();
	}

	/**
	 * Reads the columns and calls the listener. A column that is not used gives 0;
	 * a linked second column with nothing in it gives -1.
	 */
	private void confirm() {
		if (items1 == null || items1.isEmpty()) {
			return;
		}
		int option1 = column1.getValue();
		int option2 = 0;
		if (column2 != null) {
			int at = linkage ? option1 : 0;
			List<T> list = secondList(at);
			if (list.isEmpty()) {
				option2 = -1;
			} else if (column2For == at) {
				option2 = Math.min(column2.getValue(), list.size() - 1);
			}
		}
		select1 = option1;
		if (listener != null) {
			listener.onOptionsSelect(option1, option2, 0);
		}
	}

	private void fillSecond(int option1) {
		column2For = option1;
		fill(column2, secondList(option1), 0, cyclic2);
	}

	private List<T> secondList(int option1) {
		if (items2 == null || option1 < 0 || option1 >= items2.size() || items2.get(option1) == null) {
			return Collections.emptyList();
		}
		return items2.get(option1);
	}

	private NumberPicker newColumn(LinearLayout row) {
		NumberPicker picker = new NumberPicker(context);
		picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		row.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return picker;
	}

	private void fill(NumberPicker picker, List<T> items, int select, boolean cyclic) {
		String[] texts;
		if (items.isEmpty()) {
			texts = new String[] { "" };
		} else {
			texts = new String[items.size()];
			for (int i = 0; i < texts.length; i++) {
				texts[i] = text(items.get(i));
			}
		}
		// clear the old values first: the new list may be shorter than the old range
		picker.setDisplayedValues(null);
		picker.setMinValue(0);
		picker.setMaxValue(texts.length - 1);
		picker.setDisplayedValues(texts);
		picker.setValue(Math.max(0, Math.min(select, texts.length - 1)));
		picker.setWrapSelectorWheel(cyclic);
		picker.setEnabled(!items.isEmpty());
	}

	private static String text(Object item) {
		if (item == null) {
			return "";
		}
		try {
			Method method = item.getClass().getMethod("getPickerViewText");
			method.setAccessible(true);
			return String.valueOf(method.invoke(item));
		} catch (ReflectiveOperationException | RuntimeException e) {
			return String.valueOf(item);
		}
	}
}
