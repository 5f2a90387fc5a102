/*
 * A table cell renderer that reuses one default renderer and gives each non-blank cell its text as
 * a tooltip; the datasheet variant keeps alignment and wraps the tooltip in a double-click hint.
 */
package com.bellavik.parts;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

final class ToolTipTable implements TableCellRenderer{

	//Use the default cell renderer for layout
	private final DefaultTableCellRenderer delegate;
	private boolean isDatasheet = false;

	public ToolTipTable(boolean isDatasheet){
		this.isDatasheet = isDatasheet;
		this.delegate = new DefaultTableCellRenderer();
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, 
            int row, int column){

		// Run first so getText below reads this cell's formatted value.
		this.delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		if(!isDatasheet)this.delegate.setHorizontalAlignment(SwingConstants.CENTER);

		//Set tooltip text if any; if no text then disable the tooltip
		String text = this.delegate.getText();
		
		if(text.trim().length() > 0){
			if(isDatasheet)text = new StringBuilder("<html>Double click to view datasheet<br />--------<br />").append(text).append("</html>").toString();
			this.delegate.setToolTipText(text);
		}else{
			// Clearing is needed because the shared delegate still holds the previous cell's
			// tooltip.
			this.delegate.setToolTipText(null);
		}
		return this.delegate;
	}
}
