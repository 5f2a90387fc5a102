/*
 * Builds the four top tabs, each a nav table of categories (or of the two datasheet lists) beside
 * a tabbed parts pane, and shows the picked list in that pane's first tab. Picking a nav row calls
 * loadPartsList or loadDatasheets, which read through a MySQL runnable queued on the event thread
 * and replace tab 0 of the matching partsPane. All per-tab state sits in static arrays indexed by
 * tab number, so fillNav must fill categories[tab] before loadPartsList looks a name up there.
 * Right-click actions run through partMenu and partAction, which adjust nav counts in place and
 * reload the user's own lists that show the touched category.
 */
package com.bellavik.parts;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

/**
 * The main content: the top tabs 0 Inventory, 1 Wishlist, 2 Friends and 3 Datasheets, each with its nav
 * table beside its parts pane.
 */
public class ContentPanels extends JTabbedPane {

	private static final long serialVersionUID = 1L;
	/**
	 * Kept equal to the selected top tab by the change listener below.
	 */
	public static int whichTAB = 0;
	/**
	 * Indexed 0 to 3 like the tabs; the index also picks the behaviour in the nav's selection
	 * listener.
	 */
	public static JTable[] tblInvNav = new JTable[4];
	public static JTabbedPane[] partsPane = new JTabbedPane[4];
	/**
	 * Read with addDataInputWishlist by the frame's close handler, which asks before dropping
	 * unsaved add-form input.
	 */
	public static boolean addDataInput = false;
	public static boolean addDataInputWishlist = false;
	public static String datasheetTitle = null;
	/**
	 * Read by fillDatasheets; loadDatasheets builds its table from whichever of the two maps is
	 * asked for, and the upload button hands allDatasheets to the uploader.
	 */
	public static LinkedHashMap<Integer, String[]> allDatasheets = null;
	public static LinkedHashMap<Integer, String[]> myDatasheets = null;
	/**
	 * Records the datasheet list shown last, so fillDatasheets can show that one again after
	 * reading new data.
	 */
	public static boolean allDatasheetsOpen = false;
	public static boolean myDatasheetsOpen = false;
	// the categories each nav lists, by name: {category id, count}
	@SuppressWarnings("unchecked")
	private static LinkedHashMap<String, int[]>[] categories = new LinkedHashMap[4];
	/**
	 * Filled once at startup by getFriends; the friends box lists them in map order.
	 */
	private static LinkedHashMap<Integer, String[]> friends = null;
	/**
	 * The friend whose lists tab 2 shows; stays 0 until a friend is picked in the box.
	 */
	private static int friendID = 0;

	/**
	 * Tabs are built first so the listeners and the startup load below find every nav table and
	 * parts pane in place.
	 */
	public ContentPanels() {
		String[] titles = { "Inventory", "Wishlist", "Friends", "Datasheets" };
		JPanel[] panels = new JPanel[4];
		for (int tab = 0; tab < 4; tab++) {
			panels[tab] = createTab(tab);
			addTab(titles[tab], panels[tab]);
		}
		addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				whichTAB = getSelectedIndex();
				// the datasheets are read again each time their tab is shown, as a part form's uploader leaves them
				if (whichTAB == 3)
					SwingUtilities.invokeLater(new MySQL() {
						public void run() {
							Connection conn = conn();
							fillDatasheets(this, conn);
							connClose(conn);
						}
					});
			}
		});

		final JComboBox<String> boxFriends = new JComboBox<String>();
		boxFriends.addItem("");
		boxFriends.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Index 0 is the blank item, so choosing it leaves the previous friend's nav as it
				// is.
				final int friend = boxFriends.getSelectedIndex();
				if (friend < 1)
					return;
				SwingUtilities.invokeLater(new MySQL() {
					public void run() {
						// item n after the blank item 0 is friend n-1
						friendID = Integer.valueOf(friends.get(friend - 1)[0]);
						Connection conn = conn();
						fillNav(this, conn, 2, friendID, false);
						connClose(conn);
						// Clears the previous friend's parts, which would otherwise stay beside
						// the new friend's nav.
						partsPane[2].setComponentAt(0, new JPanel());
					}
				});
			}
		});
		// Row 0 of the left column, above the nav that createTab puts in row 1.
		panels[2].add(boxFriends, "cell 0 0,growx");

		JButton btnUpload = new JButton("Upload Datasheet");
		btnUpload.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// An empty message shows the blocking pane with its label hidden.
				XPartsGUI.glassShow("");
				XPDatasheetUploader uploader = new XPDatasheetUploader(true, allDatasheets, 3);
				uploader.setLocationRelativeTo(XPartsGUI.frmXParts);
				uploader.setVisible(true);
			}
		});
		// Row 2 of the left column, below the datasheets nav.
		panels[3].add(btnUpload, "cell 0 2,growx");

		// Queued, so it runs after the constructor returns; one connection serves the inventory
		// nav, the wishlist nav, the friends box and the datasheet counts in that order.
		SwingUtilities.invokeLater(new MySQL() {
			public void run() {
				Connection conn = conn();
				fillNav(this, conn, 0, XPartsGUI.userID, false);
				fillNav(this, conn, 1, XPartsGUI.userID, true);

				friends = getFriends(conn, XPartsGUI.userID);
				for (Map.Entry<Integer, String[]> friendData : friends.entrySet()) {
					String[] data = friendData.getValue();
					boxFriends.addItem(data[1] + ", " + data[2]);
				}

				fillDatasheets(this, conn);
				connClose(conn);
			}
		});
	}

	// one top tab: its nav (row 1 of the left column) beside its parts pane
	private JPanel createTab(final int tab) {
		// Cells are read-only, so a nav row only ever acts as a selection.
		tblInvNav[tab] = new JTable(new DefaultTableModel(new Object[] { tab == 3 ? "Datasheets" : "Category", "Count" }, 0) {
			private static final long serialVersionUID = 1L;

			public boolean isCellEditable(int row, int col) {
				return false;
			}
		});
		tblInvNav[tab].setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tblInvNav[tab].getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				int row = tblInvNav[tab].getSelectedRow();
				// Skips the changes still in progress and the cleared selection that
				// setRowCount(0) in fillNav causes.
				if (e.getValueIsAdjusting() || row == -1)
					return;
				String name = tblInvNav[tab].getValueAt(row, 0).toString();
				if (tab == 3) {
					// fillDatasheets puts All Datasheets in row 0 and My Datasheets in row 1, so
					// row 1 means the user's own.
					loadDatasheets(row == 1, 3);
				} else if (tab == 2) {
					loadPartsList(name, friendID, false, false, 2, false);
				} else {
					loadPartsList(name, XPartsGUI.userID, true, tab == 1, tab, false);
				}
			}
		});

		partsPane[tab] = new JTabbedPane();
		partsPane[tab].addTab(tab == 3 ? "Datasheets" : "Parts", new JPanel());

		// Column 0 is fixed at 220 pixels; its rows hold the friends box, the growing nav and the
		// upload button, while the parts pane spans all three rows of column 1.
		JPanel panel = new JPanel(new MigLayout("", "[220!][grow]", "[][grow][]"));
		panel.add(new JScrollPane(tblInvNav[tab]), "cell 0 1,grow");
		panel.add(partsPane[tab], "cell 1 0 1 3,grow");
		return panel;
	}

	// fills a nav with the categories of a user's inventory or wishlist and their counts
	private static void fillNav(MySQL sql, Connection conn, int tab, int userID, boolean wishlist) {
		// Replaces the whole map, so a name is only found by loadPartsList while it is still a row
		// of this nav.
		categories[tab] = sql.partCategories(conn, userID, wishlist);
		DefaultTableModel model = (DefaultTableModel) tblInvNav[tab].getModel();
		model.setRowCount(0);
		for (Map.Entry<String, int[]> category : categories[tab].entrySet()) {
			model.addRow(new Object[] { category.getKey(), Integer.valueOf(category.getValue()[1]) });
		}
	}

	// reads the datasheets and their counts into the datasheets nav, and shows the open list again
	private static void fillDatasheets(MySQL sql, Connection conn) {
		allDatasheets = sql.getDatasheets(conn, false, XPartsGUI.userID);
		myDatasheets = sql.getDatasheets(conn, true, XPartsGUI.userID);
		DefaultTableModel model = (DefaultTableModel) tblInvNav[3].getModel();
		// The two rows are added on the first fill only; later fills just update their counts, so
		// the nav's selection and the row-to-list mapping stay put.
		if (model.getRowCount() == 0) {
			model.addRow(new Object[] { "All Datasheets", null });
			model.addRow(new Object[] { "My Datasheets", null });
		}
		model.setValueAt(sql.getDatasheetCount(conn, false, XPartsGUI.userID), 0, 1);
		model.setValueAt(sql.getDatasheetCount(conn, true, XPartsGUI.userID), 1, 1);
		// Shows the open list again from the maps just read.
		if (allDatasheetsOpen || myDatasheetsOpen)
			loadDatasheets(myDatasheetsOpen, 3);
	}

	/**
	 * Shows a category's parts in tab 0 of <code>partsPane[tab]</code>.
	 * 
	 * @param mine
	 *            true for the user's own lists, false for a friend's: only its shared parts show, and it
	 *            has no add form
	 * @param keepForms
	 *            true after a save, where the add form and the edit tabs stay; false when a category is
	 *            picked, where the add form is made for that category
	 */
	public static void loadPartsList(final String categoryName, final int userID, final boolean mine,
			final boolean wishlist, final int tab, final boolean keepForms) {
		// The glass pane stays up until the queued load ends and hides it.
		XPartsGUI.glassShow("Loading " + categoryName);
		SwingUtilities.invokeLater(new MySQL() {
			public void run() {
				// categoryName must be a key of categories[tab], that is a row of that tab's nav.
				final int categoryID = categories[tab].get(categoryName)[0];
				Connection conn = conn();
				final LinkedHashMap<Integer, String[]> parts = getParts(conn, userID, categoryID, wishlist);
				connClose(conn);
				// For a friend's list, parts whose share field is not "1" are removed from the map
				// itself before the model is built, so the menu and mouse handler never see them.
				if (!mine) {
					Iterator<String[]> part = parts.values().iterator();
					while (part.hasNext()) {
						if (!part.next()[InventoryModel.PART_LIST_SHARE].equals("1"))
							part.remove();
					}
				}

				final InventoryModel model = new InventoryModel(parts);
				final JTable table = new JTable(model);
				table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				table.setDefaultRenderer(Object.class, new ToolTipTable(false));
				table.getColumn("Datasheet").setCellRenderer(new ToolTipTable(true));
				// Only the view loses these columns; the model keeps them, which is why the
				// handler below reads DSL through model.findColumn.
				hideColumns(table, "HKEY", "DBID", "DSL", "REF");
				table.setComponentPopupMenu(partMenu(table, parts, categoryName, mine, wishlist, tab));
				table.addMouseListener(new MouseAdapter() {
					public void mouseClicked(MouseEvent e) {
						int row = table.rowAtPoint(e.getPoint());
						if (e.getClickCount() != 2 || row == -1)
							return;
						boolean datasheet = table.getColumnName(table.columnAtPoint(e.getPoint())).equals("Datasheet");
						Object file = model.getValueAt(row, model.findColumn("DSL"));
						// A Datasheet cell with a file opens it; any other cell of an own list
						// opens an edit tab; every other double-click does nothing.
						if (datasheet && file != null) {
							viewDatasheet(file.toString());
						} else if (mine && !datasheet) {
							// The ARRAY_LOCATION column holds the key of the row's part in parts.
							String[] part = parts.get(model.getValueAt(row, InventoryModel.ARRAY_LOCATION));
							XPartsGUI.glassShow("Loading Part");
							// Each double-click adds another edit tab after the existing ones.
							partsPane[tab].addTab("Edit Part", new AddEditPart(wishlist, true, categoryID, part));
							partsPane[tab].setSelectedIndex(partsPane[tab].getTabCount() - 1);
						}
					}
				});

				partsPane[tab].setComponentAt(0, new JScrollPane(table));
				partsPane[tab].setTitleAt(0, categoryName);
				// A fresh pick on an own list drops every tab after the first and adds a new add
				// form for this category, leaving exactly Parts and Add Part; a friend's list gets
				// no form, and keepForms leaves the open forms as they are.
				if (mine && !keepForms) {
					while (partsPane[tab].getTabCount() > 1)
						partsPane[tab].removeTabAt(1);
					partsPane[tab].addTab("Add Part", new AddEditPart(wishlist, false, categoryID, null));
				}
				partsPane[tab].setSelectedIndex(0);
				XPartsGUI.glassLoader.setVisible(false);
			}
		});
	}

	/** Shows all datasheets, or the user's own, in tab 0 of <code>partsPane[tab]</code>. */
	public static void loadDatasheets(boolean mine, int tab) {
		// These flags let fillDatasheets show the same list again after a reread.
		allDatasheetsOpen = !mine;
		myDatasheetsOpen = mine;
		// Uses the maps from the last fillDatasheets; nothing is read from the database here.
		final DatasheetModel model = new DatasheetModel(mine ? myDatasheets : allDatasheets);
		final JTable table = new JTable(model);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setDefaultRenderer(Object.class, new ToolTipTable(false));
		hideColumns(table, "HKEY", "DSID", "USERID");
		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				int row = table.rowAtPoint(e.getPoint());
				if (e.getClickCount() == 2 && row != -1)
					viewDatasheet(model.getValueAt(row, model.findColumn("File")).toString());
			}
		});
		partsPane[tab].setComponentAt(0, new JScrollPane(table));
		partsPane[tab].setSelectedIndex(0);
	}

	// the right-click menu of a part row; what it offers depends on the list
	private static JPopupMenu partMenu(final JTable table, final LinkedHashMap<Integer, String[]> parts,
			final String categoryName, final boolean mine, final boolean wishlist, final int tab) {
		// A friend's list offers both copies; an own wishlist moves or copies to the inventory; an
		// own inventory moves, copies or reorders to the wishlist; both own lists can delete.
		String[] actions = { "Copy To Inventory", "Copy To Wishlist" };
		if (mine && wishlist)
			actions = new String[] { "Move To Inventory", "Copy To Inventory", "Delete Part" };
		else if (mine)
			actions = new String[] { "Move To Wishlist", "Copy To Wishlist", "Reorder To Wishlist", "Delete Part" };

		JPopupMenu menu = new JPopupMenu() {
			private static final long serialVersionUID = 1L;

			public void show(Component invoker, int x, int y) {
				// the menu acts on the row it is opened over
				int row = table.rowAtPoint(new Point(x, y));
				if (row != -1)
					table.setRowSelectionInterval(row, row);
				super.show(invoker, x, y);
			}
		};
		for (final String action : actions) {
			menu.add(action).addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Opened over no row with nothing selected, an action does nothing.
					if (table.getSelectedRow() != -1)
						partAction(action, table, parts, categoryName, mine, wishlist, tab);
				}
			});
		}
		return menu;
	}

	// runs a part menu's action on the selected row, then shows the change in the lists and counts it touched
	private static void partAction(final String action, final JTable table, LinkedHashMap<Integer, String[]> parts,
			final String categoryName, final boolean mine, final boolean wishlist, final int tab) {
		final int row = table.getSelectedRow();
		// The key into parts comes from the model's ARRAY_LOCATION column of the selected row.
		final int hkey = (Integer) table.getModel().getValueAt(row, InventoryModel.ARRAY_LOCATION);
		final String[] part = parts.get(hkey);
		final int partID = Integer.valueOf(part[InventoryModel.PART_LIST_ID]);
		// a wishlist part that references an inventory part is merged back into it
		final boolean merge = wishlist && part[InventoryModel.PART_REF_INV] != null;
		final boolean delete = action.equals("Delete Part");
		final boolean move = action.startsWith("Move");
		final boolean toWishlist = action.endsWith("Wishlist");
		// Worked example: "Move To Wishlist" gives move true, toWishlist true and target 1; "Copy
		// To Inventory" gives target 0.
		final int target = toWishlist ? 1 : 0;

		String quantity = null;
		if (delete && JOptionPane.showConfirmDialog(XPartsGUI.frmXParts, "Delete this part?", action,
				JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			return;
		// Reorder asks for a quantity, prefilled with the part's own; cancel or an empty answer
		// stops before anything is shown or written.
		if (action.startsWith("Reorder")) {
			quantity = JOptionPane.showInputDialog(XPartsGUI.frmXParts, "Quantity:", part[InventoryModel.PART_LIST_QUANTITY]);
			if (quantity == null || quantity.equals(""))
				return;
		}
		final String reorder = quantity;

		XPartsGUI.glassShow(action);
		SwingUtilities.invokeLater(new MySQL() {
			public void run() {
				Connection conn = conn();
				boolean done;
				if (delete) {
					done = deletePart(conn, partID);
				} else if (move) {
					// The part's quantity is passed only when merging; otherwise 0.
					done = movePart(conn, partID, wishlist, merge,
							merge ? Integer.valueOf(part[InventoryModel.PART_LIST_QUANTITY]) : 0, wishlist);
				} else if (reorder != null) {
					done = referencePart(conn, part, XPartsGUI.userID, reorder);
				} else {
					// Both Copy actions land here, including those on a friend's list.
					done = copyPart(conn, part, XPartsGUI.userID, toWishlist, mine);
				}
				connClose(conn);

				// A failed action changes no rows and no counts.
				if (!done) {
					JOptionPane.showMessageDialog(XPartsGUI.frmXParts, action + " failed.", action, JOptionPane.ERROR_MESSAGE);
				} else if (delete) {
					((InventoryModel) table.getModel()).removeRow(row, hkey);
					addToCount(tab, categoryName, -1);
				} else {
					// Example: moving a wishlist part that references an inventory part lowers the
					// Wishlist count by 1 and leaves the Inventory count, since the part merges
					// into one that is already counted.
					if (move)
						addToCount(tab, categoryName, -1);
					if (!(merge && move))
						addToCount(target, categoryName, 1);
					// reload the user's own lists that show this category
					for (int list : new int[] { tab, target }) {
						int open = tblInvNav[list].getSelectedRow();
						if (list != 2 && open != -1 && tblInvNav[list].getValueAt(open, 0).equals(categoryName))
							loadPartsList(categoryName, XPartsGUI.userID, true, list == 1, list, true);
					}
				}
				XPartsGUI.glassLoader.setVisible(false);
			}
		});
	}

	/**
	 * Parses the count cell's text and writes back the sum: "Diodes" at 5 with change -1 becomes
	 * 4. Every row with that name changes; a category missing from the nav changes nothing.
	 */
	private static void addToCount(int tab, String categoryName, int change) {
		for (int row = 0; row < tblInvNav[tab].getRowCount(); row++) {
			if (tblInvNav[tab].getValueAt(row, 0).equals(categoryName))
				tblInvNav[tab].setValueAt(Integer.valueOf(tblInvNav[tab].getValueAt(row, 1).toString()) + change, row, 1);
		}
	}

	// fetches a datasheet's file and opens it with the desktop's viewer
	private static void viewDatasheet(final String file) {
		XPartsGUI.glassShow("Loading Datasheet " + file);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					// Any failure of the download or of the viewer ends in this dialog, and the
					// glass pane is hidden either way.
					Desktop.getDesktop().open(fetchDatasheet(file));
				} catch (Exception e) {
					JOptionPane.showMessageDialog(XPartsGUI.frmXParts, "The datasheet " + file
							+ " could not be opened:\n" + e.getMessage(), "View Datasheet", JOptionPane.ERROR_MESSAGE);
				}
				XPartsGUI.glassLoader.setVisible(false);
			}
		});
	}

	// copies a datasheet's file from the FTP folder that the uploader puts it in to a temporary file
	static File fetchDatasheet(String file) throws Exception {
		// connect runs before the try, so a failed connect throws without reaching disconnect;
		// once connected, disconnect runs on every path.
		FTPClient ftp = new FTPClient();
		ftp.connect("ftp.parts.example");
		try {
			// Logs in with a fixed account name and XPartsGUI.pass; a refused login throws so the
			// caller shows an error.
			if (!ftp.login("datasheet_upload", XPartsGUI.pass))
				throw new Exception("Login failed");
			ftp.enterLocalPassiveMode();
			// Binary mode keeps the file's bytes unchanged.
			ftp.setFileType(FTP.BINARY_FILE_TYPE);
			// The suffix ends with the file's own name, so the desktop picks its viewer by the
			// same extension.
			File local = File.createTempFile("datasheet-", "-" + file);
			local.deleteOnExit();
			try (OutputStream out = new FileOutputStream(local)) {
				// A refused transfer throws the server's reply text; try-with-resources closes the
				// local file before it is returned.
				if (!ftp.retrieveFile("/files/" + file, out))
					throw new Exception(ftp.getReplyString());
			}
			return local;
		} finally {
			ftp.disconnect();
		}
	}

	/**
	 * Removes view columns only; JTable.getColumn throws IllegalArgumentException for a name the
	 * table lacks.
	 */
	private static void hideColumns(JTable table, String... names) {
		for (String name : names)
			table.removeColumn(table.getColumn(name));
	}
}
