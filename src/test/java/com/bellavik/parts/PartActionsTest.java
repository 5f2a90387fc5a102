/*
 * Exercises each item of a part row's right-click menu against the running program and its
 * database. Each test seeds its own Integrated Circuits part with a unique value, opens that
 * category in a top tab, clicks a menu item, and waits for the nav counts and table rows to
 * change. It then checks the rows in parts_list and wish_list_reference. Tab 0 holds the
 * inventory, tab 1 the wishlist and tab 2 the shared friend's list. Counts are read just before
 * each action, so parts left by other tests do not upset them.
 */
package com.bellavik.parts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Rectangle;
import java.sql.Connection;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The actions of a part row's right-click menu, in the category Integrated Circuits. */
class PartActionsTest {

	static final String IC = "Integrated Circuits";
	/**
	 * Counts one user's parts with one value and one wish_list flag; since each seeded value is
	 * unique, the expected result is 0 or 1.
	 */
	static final String PART = "SELECT count(*) FROM xpartsdatabase.parts_list WHERE user_id = ? AND part_value = ? AND wish_list = ?";

	@BeforeAll
	static void start() throws Exception {
		// Gui.start returns at once if the program is already up, so every test class shares one
		// login and one main window.
		Gui.start();
	}

	@Test
	void deleteAsksFirstThenRemovesThePart() throws Exception {
		String value = part(Gui.TESTER, 0, 0);
		// The nav count is read before the delete so the wait below can expect exactly one less.
		int count = open(0, value);
		act(0, value, "Delete Part");
		// The delete first asks for confirmation in a dialog titled Delete Part; Gui.click queues
		// the click, so this modal dialog cannot hold up the test thread.
		Gui.click(Gui.window(JDialog.class, "Delete Part"), "Yes");
		// The row refresh comes later, so the wait checks both the smaller count and the row being
		// gone.
		Gui.until(() -> Gui.navCount(0, IC) == count - 1 && row(0, value) == -1);
		assertEquals(0, Gui.query(PART, Gui.TESTER, value, 0));
	}

	@Test
	void aPartMovesToTheWishlistAndBack() throws Exception {
		String value = part(Gui.TESTER, 0, 0);
		int inventory = open(0, value);
		int wishlist = Gui.onEdt(() -> Gui.navCount(1, IC));
		act(0, value, "Move To Wishlist");
		Gui.until(() -> Gui.navCount(0, IC) == inventory - 1 && Gui.navCount(1, IC) == wishlist + 1 && row(0, value) == -1);
		assertEquals(1, Gui.query(PART, Gui.TESTER, value, 1));

		// The part now sits in the wishlist, so the wishlist tab is opened to find its row.
		open(1, value);
		act(1, value, "Move To Inventory");
		Gui.until(() -> Gui.navCount(0, IC) == inventory && Gui.navCount(1, IC) == wishlist && row(1, value) == -1);
		assertEquals(1, Gui.query(PART, Gui.TESTER, value, 0));
	}

	@Test
	void aReorderedPartIsMergedBackIntoItsInventoryPart() throws Exception {
		String value = part(Gui.TESTER, 0, 0);
		int id = Gui.query("SELECT parts_list_id FROM xpartsdatabase.parts_list WHERE part_value = ?", value);
		Connection conn = Gui.sql.conn();
		// Picks the row array whose field 16 holds the seeded value and links a wishlist copy to
		// it with quantity 7.
		String[] row = Gui.sql.getParts(conn, Gui.TESTER, 5, false).values().stream().filter(p -> p[16].equals(value)).findFirst().get();
		Gui.sql.referencePart(conn, row, Gui.TESTER, "7");
		Gui.sql.connClose(conn);

		int inventory = Gui.onEdt(() -> Gui.navCount(0, IC));
		int wishlist = open(1, value);
		act(1, value, "Move To Inventory");
		Gui.until(() -> Gui.navCount(1, IC) == wishlist - 1 && row(1, value) == -1);
		// The inventory count stays unchanged because the copy is merged into the existing part
		// rather than added as a new one.
		assertEquals(inventory, (int) Gui.onEdt(() -> Gui.navCount(0, IC)));
		// Worked number: 5 seeded plus 7 reordered gives 12.
		assertEquals(12, Gui.query("SELECT part_list_quantity FROM xpartsdatabase.parts_list WHERE parts_list_id = ?", id));
		assertEquals(0, Gui.query(PART, Gui.TESTER, value, 1));
		assertEquals(0, Gui.query("SELECT count(*) FROM xpartsdatabase.wish_list_reference WHERE parts_list_id = ?", id));
	}

	@Test
	void reorderingPutsALinkedCopyWithTheNewQuantityInTheWishlist() throws Exception {
		String value = part(Gui.TESTER, 0, 0);
		int count = Gui.onEdt(() -> Gui.navCount(1, IC));
		open(0, value);
		act(0, value, "Reorder To Wishlist");
		// The reorder asks for a quantity in a dialog whose title starts with Input.
		Gui.answer("Input", "30");
		Gui.until(() -> Gui.navCount(1, IC) == count + 1);
		// Joins the copy through its reference back to the original, which must still be an
		// inventory part.
		assertEquals(1, Gui.query("SELECT count(*) FROM xpartsdatabase.parts_list AS copy JOIN xpartsdatabase.wish_list_reference AS ref "
				+ "ON ref.parts_list_ref = copy.parts_list_id JOIN xpartsdatabase.parts_list AS part ON part.parts_list_id = ref.parts_list_id "
				+ "WHERE copy.part_value = ? AND copy.wish_list = 1 AND copy.part_list_quantity = 30 AND part.wish_list = 0", value));
	}

	@Test
	void aWishlistPartIsCopiedToTheInventory() throws Exception {
		String value = part(Gui.TESTER, 1, 0);
		int count = Gui.onEdt(() -> Gui.navCount(0, IC));
		open(1, value);
		act(1, value, "Copy To Inventory");
		Gui.until(() -> Gui.navCount(0, IC) == count + 1);
		assertEquals(1, Gui.query(PART, Gui.TESTER, value, 0));
		// Copying leaves the wishlist part in place, so each list now holds one part with the
		// value.
		assertEquals(1, Gui.query(PART, Gui.TESTER, value, 1));
	}

	@Test
	void aFriendsPartIsCopiedWithItsValueIntoMyLists() throws Exception {
		// A share flag of 1 makes the friend's part visible to the logged-in tester.
		String value = part(Gui.FRIEND, 0, 1);
		int count = Gui.onEdt(() -> Gui.navCount(1, IC));
		Gui.pickFriend();
		// Picking the friend reloads that friend's categories, so the test waits until the
		// category has parts.
		Gui.until(() -> Gui.navCount(2, IC) > 0);
		open(2, value);
		act(2, value, "Copy To Wishlist");
		Gui.until(() -> Gui.navCount(1, IC) == count + 1);
		assertEquals(1, Gui.query(PART, Gui.TESTER, value, 1));
		// The copied value also becomes a part_value row owned by the tester in category 5.
		assertEquals(1, Gui.query("SELECT count(*) FROM xpartsdatabase.part_value WHERE part_category_id = 5 AND part_value = ? AND user_id = ?",
				value, Gui.TESTER));
	}

	@Test
	void viewingAMissingDatasheetFails() {
		// nanoTime in the name keeps it from matching a real datasheet file.
		assertThrows(Exception.class, () -> ContentPanels.fetchDatasheet("missing-" + System.nanoTime() + ".pdf"));
	}

	// a new part in Integrated Circuits with a value of its own, quantity 5
	static String part(int user, int wishlist, int share) throws Exception {
		// nanoTime keeps values distinct between tests, so a query by value finds only this part.
		String value = "IC " + System.nanoTime();
		Connection conn = Gui.sql.conn();
		Gui.sql.addEditPart(conn, -1, 5, 16, "DIP-8", -1, -1, "NE5532", user, "", "", share, 5, wishlist, 1, "", -1, value);
		Gui.sql.connClose(conn);
		return value;
	}

	// opens Integrated Circuits in a tab and waits for the part's row; returns the nav's count
	static int open(int tab, String value) throws Exception {
		Gui.pick(tab, IC);
		// The parts table may not exist yet right after picking, so it is checked before row
		// searches it.
		Gui.until(() -> Gui.list(tab) != null && row(tab, value) != -1);
		return Gui.onEdt(() -> Gui.navCount(tab, IC));
	}

	/**
	 * Searches the model's rows by column 4, where the value is held; -1 when the part is not
	 * shown.
	 */
	static int row(int tab, String value) {
		JTable table = Gui.list(tab);
		for (int row = 0; row < table.getRowCount(); row++)
			if (value.equals(table.getModel().getValueAt(row, 4)))
				return row;
		return -1;
	}

	// opens the right-click menu over the part's row and clicks one of its items
	static void act(int tab, String value, String action) throws Exception {
		JMenuItem item = Gui.onEdt(() -> {
			JTable table = Gui.list(tab);
			Rectangle cell = table.getCellRect(row(tab, value), 3, true);
			// Shows the table's popup at a point inside the part's cell, so the menu opens over
			// that row.
			table.getComponentPopupMenu().show(table, cell.x + 2, cell.y + 2);
			return Gui.find(table.getComponentPopupMenu(), JMenuItem.class, menuItem -> action.equals(menuItem.getText()));
		});
		// The click is queued so a dialog the action opens does not block this thread.
		SwingUtilities.invokeLater(item::doClick);
	}
}
