package com.bellavik.parts;

import java.awt.Component;
import java.util.LinkedHashMap;

import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

/**
 * Renders the items of a datasheet box, whose item n after the blank item 0 is
 * <code>datasheets.get(n - 1)</code>; that datasheet's <code>column</code> is the item's tooltip.
 */
public class XPDatasheetBoxRenderer extends BasicComboBoxRenderer {

	private static final long serialVersionUID = 1L;
	private LinkedHashMap<Integer, String[]> datasheets = null;
	private int column = 0;

	/**
	 * The datasheets must be keyed 0, 1, 2 ... in the box's item order, and column must be a valid
	 * index into each datasheet's array.
	 */
	public XPDatasheetBoxRenderer(LinkedHashMap<Integer, String[]> datasheets, int column) {
		this.datasheets = datasheets;
		this.column = column;
	}

	@Override
	public Component getListCellRendererComponent(@SuppressWarnings("rawtypes") JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// Index -1 (the closed box's shown value) and index 0 (the blank item) get no tooltip.
		setToolTipText(index > 0 ? datasheets.get(index - 1)[column] : null);
		return this;
	}
}
