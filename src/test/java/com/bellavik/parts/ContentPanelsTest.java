/*
 * Drives the running GUI against the database, comparing what the tabs show with counts read by
 * SQL. Each test picks a nav row, waits until the parts or datasheets table loads, acts through
 * the part forms or the uploader, and then checks both the shown rows and the nav counts against
 * the tables. Every test uses the one GUI started in start and the same database, so names carry
 * the current time to stay unique, and expected counts are taken just before each change.
 */
package com.bellavik.parts;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ContentPanelsTest {

	// the program's open database connections, and the one that counts them
	static final String CONNECTIONS = "SELECT count(*) FROM information_schema.processlist";
	/**
	 * Parameters are user id, category id and wish_list flag; for example (TESTER, 3, 0) counts
	 * the inventory parts of category 3.
	 */
	static final String PARTS = "SELECT count(*) FROM xpartsdatabase.parts_list WHERE user_id = ? AND part_category_id = ? AND wish_list = ?";

	@BeforeAll
	static void start() throws Exception {
		Gui.start();
	}

	@Test
	void aCategorysCountAndRowsMatchTheDatabase() throws Exception {
		// The checks below need at least two such parts to be meaningful.
		int parts = Gui.query(PARTS, Gui.TESTER, 3, 0);
		assertTrue(parts >= 2);
		Gui.pick(0, "Diodes");
		Gui.until(() -> Gui.list(0) != null && Gui.list(0).getRowCount() == parts);
		assertEquals(parts, (int) Gui.onEdt(() -> Gui.navCount(0, "Diodes")));
		// HKEY, DBID, DSL and REF are hidden
		assertEquals(12, (int) Gui.onEdt(() -> Gui.list(0).getColumnCount()));
	}

	@Test
	void savingTheAddFormStoresThePartAndRaisesTheCount() throws Exception {
		Gui.pick(1, "Capacitors");
		AddEditPart form = addForm(1);
		// Counts are read before saving so the test can expect exactly one more row.
		int parts = Gui.query(PARTS, Gui.TESTER, 2, 1);
		int count = Gui.onEdt(() -> Gui.navCount(1, "Capacitors"));
		String value = "47uF " + System.currentTimeMillis();

		// without a quantity nothing is saved
		Gui.onEdt(() -> {
			form.boxPartType.setSelectedIndex(1);
			form.boxPartValue.setSelectedItem(value);
			return null;
		});
		save(form, "");
		Gui.settle();
		// The form reports the missing quantity and the row count is unchanged.
		assertEquals("A quantity is required", Gui.onEdt(() -> ((JLabel) form.blnTip.getContents()).getText()));
		assertEquals(parts, Gui.query(PARTS, Gui.TESTER, 2, 1));

		save(form, "12");
		// Both the nav count and the shown list must grow by one.
		Gui.until(() -> Gui.navCount(1, "Capacitors") == count + 1 && Gui.list(1).getRowCount() == parts + 1);
		assertEquals(parts + 1, Gui.query(PARTS, Gui.TESTER, 2, 1));
		assertEquals(1, Gui.query("SELECT count(*) FROM xpartsdatabase.parts_list WHERE user_id = ? AND part_value = ? "
				+ "AND wish_list = 1 AND part_list_quantity = 12 AND part_category_type_id = 4", Gui.TESTER, value));
		// Saving also stores the typed value in the category's value list for this user.
		assertEquals(1, Gui.query("SELECT count(*) FROM xpartsdatabase.part_value WHERE part_category_id = 2 AND part_value = ? AND user_id = ?", value, Gui.TESTER));
	}

	@Test
	void editingAPartChangesItsRow() throws Exception {
		Gui.pick(0, "Diodes");
		Gui.until(() -> Gui.list(0) != null && Gui.list(0).getRowCount() > 0);
		// Baseline taken before the edit form opens any connection.
		int connections = Gui.query(CONNECTIONS);
		AddEditPart edited = editForm();
		String notes = "Edited " + System.currentTimeMillis();
		int kept = Gui.query("SELECT part_list_quantity FROM xpartsdatabase.parts_list WHERE parts_list_id = ?", edited.partID);

		// saved without touching its quantity, the part keeps it, and the form closes its connections
		Gui.onEdt(() -> {
			Gui.find(edited, JTextArea.class, area -> true).setText(notes);
			edited.btnSavePart.doClick();
			return null;
		});
		// Two tabs left means the edit tab closed, leaving Parts and Add Part.
		Gui.until(() -> ContentPanels.partsPane[0].getTabCount() == 2);
		assertEquals(1, Gui.query("SELECT count(*) FROM xpartsdatabase.parts_list WHERE parts_list_id = ? "
				+ "AND part_list_notes = ? AND part_list_quantity = ?", edited.partID, notes, kept));
		// Waits up to 20 polls of 50 ms, one second, for the connections to drop back.
		for (int wait = 0; wait < 20 && Gui.query(CONNECTIONS) > connections; wait++)
			Thread.sleep(50);
		assertTrue(Gui.query(CONNECTIONS) <= connections);

		AddEditPart form = editForm();
		// A number from 0 to 99999 taken from the clock, so it differs from the value stored
		// before.
		int quantity = (int) (System.currentTimeMillis() % 100000);

		save(form, String.valueOf(quantity));
		Gui.until(() -> ContentPanels.partsPane[0].getTabCount() == 2
				&& String.valueOf(quantity).equals(Gui.list(0).getModel().getValueAt(0, 2)));
		assertEquals(quantity, Gui.query("SELECT part_list_quantity FROM xpartsdatabase.parts_list WHERE parts_list_id = ?", form.partID));
	}

	// double-clicks the first part of the Inventory list and waits for its loaded edit form
	static AddEditPart editForm() throws Exception {
		Gui.onEdt(() -> {
			JTable table = Gui.list(0);
			Rectangle cell = table.getCellRect(0, 0, true);
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
					cell.x + 2, cell.y + 2, 2, false));
			return null;
		});
		// The edit tab is index 2 after Parts and Add Part; the wait also covers its type box
		// being filled and its datasheet renderer being set.
		Gui.until(() -> ContentPanels.partsPane[0].getSelectedIndex() == 2
				&& ((AddEditPart) ContentPanels.partsPane[0].getComponentAt(2)).boxPartType.getSelectedIndex() > 0
				&& ((AddEditPart) ContentPanels.partsPane[0].getComponentAt(2)).boxDatasheet.getRenderer() instanceof XPDatasheetBoxRenderer);
		Gui.settle();
		return (AddEditPart) Gui.onEdt(() -> ContentPanels.partsPane[0].getComponentAt(2));
	}

	@Test
	void aStoreIsAddedOnceSavedWithAPartAndAgainRefused() throws Exception {
		Gui.pick(0, "Resistors");
		AddEditPart form = addForm(0);
		String store = "Test Store " + System.currentTimeMillis();

		// Adds the store through the form's dialog, answered with the new name.
		Gui.click(form, "Add Part Store");
		Gui.answer("Add Part Store", store);
		Gui.until(() -> store.equals(form.boxPartStore.getSelectedItem()));
		assertEquals(1, Gui.query("SELECT count(*) FROM xpartsdatabase.part_store WHERE part_store = ?", store));
		// a part saved with it names that store and its own category's type, though another form loaded meanwhile
		Gui.pick(1, "Capacitors");
		addForm(1);
		int count = Gui.onEdt(() -> Gui.navCount(0, "Resistors"));
		Gui.onEdt(() -> {
			Gui.content.setSelectedIndex(0);
			form.boxPartType.setSelectedItem("Carbon Film");
			return null;
		});
		save(form, "3");
		Gui.until(() -> Gui.navCount(0, "Resistors") == count + 1);
		// Ordered by id, newest first, to reach the part just saved.
		String last = " FROM xpartsdatabase.parts_list WHERE user_id = ? ORDER BY parts_list_id DESC";
		assertEquals(Gui.query("SELECT part_store_id FROM xpartsdatabase.part_store WHERE part_store = ?", store),
				Gui.query("SELECT part_store_id" + last, Gui.TESTER));
		assertEquals(1, Gui.query("SELECT part_category_type_id" + last, Gui.TESTER));

		Gui.click(form, "Add Part Store");
		Gui.answer("Add Part Store", store);
		// A second add of the same name brings an error dialog.
		JDialog failed = Gui.window(JDialog.class, "Add failed");
		assertNotNull(Gui.onEdt(() -> Gui.find(failed, JLabel.class, label -> "Store already exists".equals(label.getText()))));
		Gui.click(failed, "OK");
		assertEquals(1, Gui.query("SELECT count(*) FROM xpartsdatabase.part_store WHERE part_store = ?", store));

		// a name inside one that exists is a new store, and a new brand
		String shorter = store.substring(0, store.length() - 1);
		// Each add must end with the new name selected in its box.
		for (String[] add : new String[][] { { "Store", shorter }, { "Brand", store }, { "Brand", shorter } }) {
			Gui.click(form, "Add Part " + add[0]);
			Gui.answer("Add Part " + add[0], add[1]);
			Gui.until(() -> add[1].equals((add[0].equals("Store") ? form.boxPartStore : form.boxPartBrand).getSelectedItem()));
		}
	}

	@Test
	void aFriendsListShowsOnlyTheSharedParts() throws Exception {
		Gui.pickFriend();
		Gui.until(() -> Gui.navCount(2, "Transistors") > 0);
		int shared = Gui.query(PARTS + " AND part_list_share = 1", Gui.FRIEND, 4, 0);
		// The friend must hold unshared Transistors, or the filter would show nothing different.
		assertTrue(shared < Gui.query(PARTS, Gui.FRIEND, 4, 0));
		Gui.pick(2, "Transistors");
		Gui.until(() -> Gui.list(2) != null && Gui.list(2).getRowCount() == shared);
		// A friend's pane has no add form, only the Parts tab.
		assertEquals(1, (int) Gui.onEdt(() -> ContentPanels.partsPane[2].getTabCount()));
	}

	@Test
	void theDatasheetCountsAndTableMatchTheDatabase() throws Exception {
		int all = Gui.query("SELECT count(*) FROM xpartsdatabase.part_datasheets");
		int mine = Gui.query("SELECT count(*) FROM xpartsdatabase.part_datasheets WHERE user_id = ?", Gui.TESTER);
		assertEquals(all, (int) Gui.onEdt(() -> Gui.navCount(3, "All Datasheets")));
		assertEquals(mine, (int) Gui.onEdt(() -> Gui.navCount(3, "My Datasheets")));
		Gui.pick(3, "My Datasheets");
		// myDatasheetsOpen is set by loadDatasheets, so the wait also proves the right list
		// loaded.
		Gui.until(() -> ContentPanels.myDatasheetsOpen && Gui.list(3).getRowCount() == mine);
		// HKEY, DSID and USERID are hidden
		assertEquals(3, (int) Gui.onEdt(() -> Gui.list(3).getColumnCount()));
	}

	@Test
	void anUploadFromTheDatasheetsTabStoresTheFileAndRefusesItsTitleAgain() throws Exception {
		Gui.pick(3, "All Datasheets");
		int all = Gui.onEdt(() -> Gui.navCount(3, "All Datasheets"));
		String title = "Sheet " + System.currentTimeMillis();
		Path file = datasheet(title);

		// an empty file fails to upload: the uploader says so, stores nothing and can save again
		Gui.click(Gui.content, "Upload Datasheet");
		// An empty file fails: the uploader reports the FTP error and enables Save again.
		XPDatasheetUploader failed = upload(title, Files.createTempFile("empty", ".pdf"));
		Gui.until(() -> failed.btnSave.isEnabled() && failed.blnTip != null
				&& ((JLabel) failed.blnTip.getContents()).getText().contains("An error occurred trying to FTP the datasheet."));
		Gui.click(failed, "Cancel");
		assertEquals(0, Gui.query("SELECT count(*) FROM xpartsdatabase.part_datasheets WHERE part_number = ?", title));

		Gui.click(Gui.content, "Upload Datasheet");
		XPDatasheetUploader uploader = upload(title, file);
		// A successful upload closes the uploader.
		Gui.until(() -> !uploader.isDisplayable());
		assertEquals(1, Gui.query("SELECT count(*) FROM xpartsdatabase.part_datasheets WHERE part_number = ? "
				+ "AND part_datasheet = ? AND user_id = ?", title, file.getFileName().toString(), Gui.TESTER));
		// The nav count and the table both show the new datasheet.
		Gui.until(() -> Gui.navCount(3, "All Datasheets") == all + 1 && Gui.list(3).getRowCount() == all + 1);
		// viewing it fetches the same bytes
		assertArrayEquals(Files.readAllBytes(file), Files.readAllBytes(ContentPanels.fetchDatasheet(file.getFileName().toString()).toPath()));

		refusesTitle(title);
	}

	@Test
	void anUploadFromThePartFormSelectsTheNewTitleAndShowsInTheDatasheetsTab() throws Exception {
		Gui.pick(3, "All Datasheets");
		Gui.pick(0, "Transistors");
		AddEditPart form = addForm(0);
		String title = "Form Sheet " + System.currentTimeMillis();

		Gui.click(form, "Add Part Datasheet");
		upload(title, datasheet(title));
		// The form's datasheet box ends up with the new title selected.
		Gui.until(() -> title.equals(form.boxDatasheet.getSelectedItem()));
		// the box's renderer shows the selected datasheet's description as its tooltip
		assertEquals("About " + title, Gui.onEdt(() -> ((JLabel) form.boxDatasheet.getRenderer().getListCellRendererComponent(
				new JList<String>(), title, form.boxDatasheet.getSelectedIndex(), false, false)).getToolTipText()));

		// the Datasheets tab reads its counts and its open list again when it is shown
		int all = Gui.query("SELECT count(*) FROM xpartsdatabase.part_datasheets");
		int mine = Gui.query("SELECT count(*) FROM xpartsdatabase.part_datasheets WHERE user_id = ?", Gui.TESTER);
		Gui.onEdt(() -> {
			// Selecting tab 3 fires the change listener that reads the datasheets again.
			Gui.content.setSelectedIndex(3);
			return null;
		});
		Gui.until(() -> Gui.navCount(3, "All Datasheets") == all && Gui.navCount(3, "My Datasheets") == mine
				&& Gui.list(3).getRowCount() == all);
		assertTrue(Gui.onEdt(() -> {
			for (int row = 0; row < all; row++)
				if (title.equals(Gui.list(3).getValueAt(row, 0)))
					return true;
			return false;
		}));
		// and the uploader there knows the title
		refusesTitle(title);
	}

	// the Datasheets tab's uploader refuses a title that exists and stores nothing
	static void refusesTitle(String title) throws Exception {
		Gui.click(Gui.content, "Upload Datasheet");
		XPDatasheetUploader again = upload(title, datasheet("Other " + title));
		Gui.until(() -> again.blnTip != null && ((JLabel) again.blnTip.getContents()).getText().contains("This title already exists!"));
		Gui.click(again, "Cancel");
		assertEquals(1, Gui.query("SELECT count(*) FROM xpartsdatabase.part_datasheets WHERE part_number = ?", title));
	}

	// the add form of a parts pane, once its boxes are loaded
	static AddEditPart addForm(int tab) throws Exception {
		// Two tabs mean Parts and the add form; more than one item in the type box means its types
		// were read.
		Gui.until(() -> ContentPanels.partsPane[tab].getTabCount() == 2
				&& ((AddEditPart) ContentPanels.partsPane[tab].getComponentAt(1)).boxPartType.getItemCount() > 1);
		Gui.settle();
		return (AddEditPart) Gui.onEdt(() -> ContentPanels.partsPane[tab].getComponentAt(1));
	}

	// types a quantity into a form and saves it
	static void save(AddEditPart form, String quantity) throws Exception {
		Gui.onEdt(() -> {
			// The form's first formatted field takes the quantity.
			JFormattedTextField field = Gui.find(form, JFormattedTextField.class, f -> true);
			field.setText(quantity);
			// The empty text is left uncommitted, which is how the first save goes without a
			// quantity.
			if (!quantity.isEmpty())
				field.commitEdit();
			form.btnSavePart.doClick();
			return null;
		});
	}

	/**
	 * Writes a small file starting with a PDF header plus the title, so every file's bytes differ.
	 */
	static Path datasheet(String title) throws Exception {
		Path file = Files.createTempFile("datasheet", ".pdf");
		Files.writeString(file, "%PDF-1.4 " + title);
		return file;
	}

	// fills the uploader that is showing and saves
	static XPDatasheetUploader upload(String title, Path file) throws Exception {
		// The editable text field takes the title and the non-editable one the path; trimFile is
		// the file name the stored row is later compared with.
		XPDatasheetUploader uploader = Gui.window(XPDatasheetUploader.class, null);
		Gui.onEdt(() -> {
			Gui.find(uploader, JTextField.class, JTextField::isEditable).setText(title);
			Gui.find(uploader, JTextField.class, field -> !field.isEditable()).setText(file.toString());
			Gui.find(uploader, JTextArea.class, area -> true).setText("About " + title);
			uploader.trimFile = file.getFileName().toString();
			return null;
		});
		Gui.click(uploader, "Save");
		return uploader;
	}
}
