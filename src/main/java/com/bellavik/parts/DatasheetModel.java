package com.bellavik.parts;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

/**
 * TableModel for Datasheet table
 *
 */
public class DatasheetModel extends AbstractTableModel{

	private static final long serialVersionUID = 1L;
	/** Unique array location holder for column HKEY. This column stays hidden. */
	public static final int ARRAY_LOCATION = 0;
	/** Unique array location holder for column dsid. Column dsid is the rows unique id.*/
	public static final int DATASHEET_ID = 0;
	/** Unique array location holder for column title. Column title is the datasheet title.*/
	public static final int DATASHEET_TITLE = 1;
	/** Unique array location holder for column file. Column file is the datasheet file.*/
	public static final int DATASHEET_FILE = 2;
	/** Unique array location holder for column description. Column description is the datasheet description.*/
	public static final int DATASHEET_DESCRIPTION = 3;
	/** Unique array location holder for column userid. Column userid is the datasheet's user id.*/
	public static final int DATASHEET_USER_ID = 4;
	
	/** LinkedHashMap storing each row's data. */
	LinkedHashMap<Integer, String[]> sheets = null;

	/**	An Object[][] for storing all required cells not provided from the sql search method nor calculated values */
	Object[][] rows = null;

	/** Table column names used to create data rows */
	final String[] headers = {"HKEY", "DSID", "Title", "File", "Description", "USERID"};

	/**
	 * Rows are built once here; later changes to the map show only after getRows or removeRow
	 * rebuilds them.
	 */
	public DatasheetModel(LinkedHashMap<Integer, String[]> sheets){
		this.sheets = sheets;
		getRows(sheets);
	}

	/** Sets a Column name 
	 * @return <code>String<code>*/
	public String getColumnName(int col) {
		return headers[col];
	}

	/** Assembles all TableModel data.
	 * @param LinkedHashMap&lt;Integer, String[]&gt; sheets:  */
	public void getRows(LinkedHashMap<Integer, String[]> sheets){
		int rowCounter = 0;

		// Iterates this.sheets, not the argument; rows is sized from the argument, so both must be
		// the same map or the loop can overrun or leave null rows.
		rows = new Object[sheets.size()][headers.length];
		
		for (Map.Entry<Integer, String[]> sheetData: this.sheets.entrySet()) {
			int key = sheetData.getKey();
			String[] data = sheetData.getValue();
			// Wraps the description in html so multi-line text renders; a null description throws
			// here, so every row array needs index 3 set.
			String description = new StringBuilder("<html>")
			.append(data[DATASHEET_DESCRIPTION].replace("\n", "<br />"))
			.append("</html>")
			.toString();
			
            // Column order here must match headers: key first, then dsid, title, file,
            // description, userid (six cells).
            rows[rowCounter] = new Object[] 
            		{key, 
            		data[DATASHEET_ID], 
            		data[DATASHEET_TITLE], 
            		data[DATASHEET_FILE],
            		description,
            		data[DATASHEET_USER_ID]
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

	/** With an object as a value, an int</code> as row, and an int</code> as column set the cell at column row row.
	 * @param Object value, int row, int col*/
	@Override
	public void setValueAt(Object value, int row, int col) {
		// Changes only the display array; the sheets map keeps the old value and the next getRows
		// overwrites it.
		rows[row][col] = value;
		fireTableCellUpdated(row, col);
	}

	/** Remove a row from the table and HashMap<br>
	 * Rebuilds table rows with current sheets
	 * @param int<code>row</code>, int<code>hkey</code> These values come from the selection model */
	public void removeRow(int row, int hkey) {
		// hkey is the map key from column 0, not the view row; the row index is only used for the
		// delete event.
		this.sheets.remove(hkey);
		getRows(this.sheets);
		// Fired after the rebuild so listeners read the already shortened rows array.
		fireTableRowsDeleted(row, row);
	}

	/** Find and return the class</code> that matches columnIndex. */
	@Override 
	public Class<? extends Object> getColumnClass(int col) {
		 // Column class comes from row 0; an empty table has none to read.
		 Object value = rows.length == 0 ? null : getValueAt(0, col);
		 return value == null ? Object.class :value.getClass();
	}
}
