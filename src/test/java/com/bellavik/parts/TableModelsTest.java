/*
 * Checks that InventoryModel and DatasheetModel built from empty maps still report Object for
 * column 2, and that removing one row and adding another leaves the rows in order.
 */
package com.bellavik.parts;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.LinkedHashMap;

import org.junit.jupiter.api.Test;

class TableModelsTest {

	@Test
	void emptyModelsGiveColumnClassesAndARowAddedAfterARemovalKeepsTheOthers() {
		assertEquals(Object.class, new InventoryModel(new LinkedHashMap<>()).getColumnClass(2));
		assertEquals(Object.class, new DatasheetModel(new LinkedHashMap<>()).getColumnClass(2));

		LinkedHashMap<Integer, String[]> parts = new LinkedHashMap<>();
		parts.put(0, part("10"));
		parts.put(1, part("11"));
		InventoryModel model = new InventoryModel(parts);
		model.removeRow(0, 0);
		model.addRow(part("12"));
		assertEquals(2, model.getRowCount());
		assertEquals("11", model.getValueAt(0, 1));
		assertEquals("12", model.getValueAt(1, 1));
	}

	// a parts row as getParts reads it, in stock
	static String[] part(String id) {
		// Thirty-three blank fields are filled, with only the id and in-stock fields set.
		String[] part = new String[33];
		Arrays.fill(part, "");
		part[InventoryModel.PART_LIST_ID] = id;
		part[InventoryModel.IN_STOCK] = "1";
		return part;
	}
}
