package com.bellavik.parts;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

public class InventoryModel extends AbstractTableModel{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Unique array location holder for column <b>HKEY</b>. This column stays hidden.
	 */
	public static final int ARRAY_LOCATION = 0;
	/**
	 * Unique array location holder for column <b>PARTIDX</b>. Column PARTIDX is
	 * the row's unique idx identifier for the part.
	 */
	public static final int PART_LIST_ID = 0;
	/**
	 * Unique array location holder for column <b>CATID</b>. Column CATID is
	 * used for sql query searches or for updates.
	 */
	public static final int PART_CATEGORY_ID = 1;
	/**
	 * Unique array location holder for column <b>CATEGORY</b>. Column CATEGORY is
	 * the major category.
	 */
	public static final int PART_CATEGORY_TYPE_ID = 2;
	/**
	 * Unique array location holder for column <b>PACKAGE</b>.
	 */
	public static final int PART_PACKAGE = 3;
	/**
	 * Unique array location holder for column <b>BRANDID</b>. Column BRANDID is
	 * used for sql query searches.
	 */
	public static final int PART_BRAND_ID = 4;
	/**
	 * Unique array location holder for column <b>STOREID</b>. Column STOREID is
	 * used for sql query searches or for updates.
	 */
	public static final int PART_STORE_ID = 5;
	/**
	 * Unique array location holder for column <b>PARTNUM</b>. Column PARTNUM is
	 * used for sql query searches.
	 */
	public static final int PART_NUMBER = 6;
	/**
	 * Unique array location holder for column <b>NOTES</b>.
	 */
	public static final int PART_LIST_NOTES = 8;
	/**
	 * Unique array location holder for column <b>LOCATION</b>.
	 */
	public static final int PART_LIST_LOCATION = 9;
	/**
	 * Unique array location holder for column <b>SHARE</b>.
	 */
	public static final int PART_LIST_SHARE = 10;
	/**
	 * Unique array location holder for column <b>TOTALQTY</b>.
	 */
	public static final int PART_LIST_QUANTITY = 11;
	/**
	 * Unique array location holder for column <b>WISH</b>.
	 */
	public static final int WISH_LIST = 12;
	/**
	 * Unique array location holder for column <b>INSTOCK</b>. A value of "1"
	 * marks the part as in stock.
	 */
	public static final int IN_STOCK = 13;
	/**
	 * Unique array location holder for column <b>TERMINATION</b>.
	 */
	public static final int PART_TERMINATION = 14;
	/**
	 * Unique array location holder for column <b>DATASHEET</b>.
	 */
	public static final int DATASHEET = 15;
	/**
	 * Unique array location holder for column <b>VALUE</b>.
	 */
	public static final int PART_VALUE = 16;
	/**
	 * Unique array location holder for the part's category type.
	 */
	public static final int PART_CATEGORY_TYPE = 21;
	/**
	 * Unique array location holder for column <b>BRAND</b>.
	 */
	public static final int PART_BRAND = 23;
	/**
	 * Unique array location holder for column <b>STORE</b>.
	 */
	public static final int PART_STORE = 25;
	/**
	 * Unique array location holder for column <b>TITLE</b>. Column TITLE is the
	 * (first found) datasheet title associated with the part.
	 */
	public static final int PART_DATASHEET_TITLE = 27;
	/**
	 * Unique array location holder for column <b>DSL</b>. Column DSL is the
	 * file of the (first found) datasheet associated with the part.
	 */
	public static final int PART_DATASHEET = 28;
	/**
	 * Unique array location holder for column <b>REF</b>. Column REF is the
	 * (first found) reference id associated with the part.
	 */
	public static final int PART_REF_INV = 32;
	
	
	/**
	 * LinkedHashMap storing each row's data.
	 */
	LinkedHashMap<Integer, String[]> parts = null;

	/**
	 * An Object[][] for storing all required cells not provided from the sql
	 * search method nor calculated values
	 */
	Object[][] rows = null;

	/**
	 * Table column names used to create data rows & to set the table view
	 */
	final String[] headers = {"HKEY",				//0
							"DBID",					//1
							"Quantity",				//2
							"Type",					//3
							"Value",				//4
							"Package",				//5
							"Termination",			//6
							"Location",				//7
							"Brand",				//8
							"Store",				//9
							"Part#",				//10
							"Datasheet",			//11
							"In Stock",				//12
							"Notes",				//13			
							"DSL",					//14
							"REF"					//15
	};

	public InventoryModel(LinkedHashMap<Integer, String[]> parts){
		this.parts = parts;
		getRows(this.parts);
	}

	/** Sets a Column name 
	 * @return <code>String<code>*/
	public String getColumnName(int col) {
		return headers[col];
	}

	/** Assembles all TableModel data.
	 * @param LinkedHashMap<Integer, String[]> parts:  */
	public void getRows(LinkedHashMap<Integer, String[]> parts){
		int rowCounter = 0;

		rows = new Object[parts.size()][headers.length];
		
		// Iterates this.parts while rows is sized from the argument; both must be the same map.
		for (Map.Entry<Integer, String[]> partData : this.parts.entrySet()) {
			int key = partData.getKey();
			String[] data = partData.getValue();
            boolean inStock = false;
            
            // Only the exact string "1" means in stock; a null value throws here.
            if(data[IN_STOCK].equals("1"))inStock = true;
            
            // Sixteen cells in headers order; data must hold at least 33 entries since REF is read
            // from index 32.
            rows[rowCounter] = new Object[] 
            		{key, 
            		data[PART_LIST_ID], 
            		data[PART_LIST_QUANTITY], 
            		data[PART_CATEGORY_TYPE],
            		data[PART_VALUE],
            		data[PART_PACKAGE],
            		data[PART_TERMINATION],
            		data[PART_LIST_LOCATION],
            		data[PART_BRAND],
            		data[PART_STORE],
            		data[PART_NUMBER],
            		data[PART_DATASHEET_TITLE],
            		inStock,
            		data[PART_LIST_NOTES],
            		data[PART_DATASHEET],
            		data[PART_REF_INV]
            		};

            rowCounter++;
		}
	}

	/** Returns the value from the currently selected cell as an object.
	 * @return Object[<code>row</code>][<code>col</code>] */
	@Override
	public Object getValueAt(int row, int col) {
		return rows[row][col];
	}

	/** Returns the row count
	 * @return <code>rows.length</code> */
	@Override
	public int getRowCount() {
		return rows.length;
	}

	/** Returns the column count
	 * @return <code>headers.length</code> */
	@Override
	public int getColumnCount() {
		return headers.length;
	}

	/** Cells are not editable. Always returns false
	 * @return <b>false</b> */
	@Override
	public boolean isCellEditable(int row, int col) {
		return false;
	}

	/** With a String as a value, an int</code> as row, and an int</code> as column set the cell at column row row.
	 * @param String value, int row, int col*/
	public void setValueAt(String value, int row, int col) {
		rows[row][col] = value;
		fireTableCellUpdated(row, col);
	}

	/** Remove a row from the table and HashMap<br>
	 * Rebuilds table rows with current parts
	 * @param int<code>row</code>, int<code>hkey</code> These values come from the selection model */
	public void removeRow(int row, int hkey) {
		// hkey is the map key held in hidden column 0, not the view row.
		this.parts.remove(hkey);
		getRows(this.parts);
		fireTableRowsDeleted(row, row);
	}

	/** Add a row to the table and HashMap<br>
	 * Rebuilds table rows with current parts
	 * @param Object[<code>rowData</code>] the new part's data */
	public void addRow(String[] rowData) {
		// The new key follows the highest key, so after a removal it still matches no entry.
		int lastRow = this.parts.size();
		this.parts.put(lastRow == 0 ? 0 : Collections.max(this.parts.keySet()) + 1, rowData);
		getRows(this.parts);

		fireTableRowsInserted(lastRow, lastRow);
	}

	/** Find and return the class</code> that matches columnIndex. */
	@Override 
	public Class<? extends Object> getColumnClass(int col) {
		 // Row 0 supplies each column class; an empty model has none to read.
		 Object value = rows.length == 0 ? null : getValueAt(0, col);
		 return value == null ? Object.class :value.getClass();
	}
}
