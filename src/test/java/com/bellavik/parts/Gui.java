package com.bellavik.parts;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/** Test helper: starts the program once, logged in as the test user, and drives its windows. */
final class Gui {

	/**
	 * The program's database access goes through this instance, with run() overridden by an empty
	 * body.
	 */
	static final MySQL sql = new MySQL() {
		public void run() {
		}
	};
	static ContentPanels content;

	/** The tests' own users: tester logs in, tester2 shares with tester. */
	static final int TESTER = 4, FRIEND = 5;

	/** Clears the test users' data, seeds a few parts, then starts the program and logs in through its login dialog. */
	static synchronized void start() throws Exception {
		// Runs once per test run: later callers, from any test class, share the program, login and
		// seed data of the first call.
		if (content != null)
			return;
		// A failed login stops the setup here, before any rows are deleted.
		assertTrue(sql.login("tester", "tester4"));
		update("DELETE FROM xpartsdatabase.parts_list WHERE user_id IN (?, ?)", TESTER, FRIEND);
		// This must follow the parts_list delete, since it removes the references whose
		// parts_list_ref row that delete took away.
		update("DELETE FROM xpartsdatabase.wish_list_reference WHERE parts_list_ref NOT IN (SELECT parts_list_id FROM xpartsdatabase.parts_list)");
		update("DELETE FROM xpartsdatabase.part_datasheets WHERE user_id = ?", TESTER);
		update("DELETE FROM xpartsdatabase.part_value WHERE user_id = ?", TESTER);
		update("DELETE FROM xpartsdatabase.part_store WHERE part_store LIKE ?", "Test Store %");
		update("DELETE FROM xpartsdatabase.part_brand WHERE part_brand LIKE ?", "Test Store %");
		Connection conn = sql.conn();
		sql.addEditPart(conn, -1, 3, 8, "DO-41", -1, -1, "1N4007", TESTER, "", "A1", 1, 100, 0, 1, "Through Hole", -1, "1N4007");
		sql.addEditPart(conn, -1, 3, 10, "5mm", -1, -1, "", TESTER, "", "A2", 1, 50, 0, 1, "Through Hole", -1, "Red");
		sql.addEditPart(conn, -1, 3, 9, "DO-35", -1, -1, "", TESTER, "", "", 1, 10, 1, 0, "", -1, "5.1V");
		// The two FRIEND parts differ only in the share flag (1, then 0), so only the first is
		// shared.
		sql.addEditPart(conn, -1, 4, 12, "TO-92", -1, -1, "2N2222", FRIEND, "", "", 1, 20, 0, 1, "", -1, "2N2222");
		sql.addEditPart(conn, -1, 4, 13, "TO-92", -1, -1, "2N2907", FRIEND, "", "", 0, 20, 0, 1, "", -1, "2N2907");
		sql.connClose(conn);

		XPartsGUI.main(new String[0]);
		final JDialog login = window(JDialog.class, "X-Parts Login");
		onEdt(() -> {
			find(login, JTextField.class, f -> !(f instanceof JPasswordField)).setText("tester");
			find(login, JPasswordField.class, f -> true).setText("tester4");
			return null;
		});
		click(login, "OK");
		// Waits until the frame shows and the navs are filled; tab 3's nav must list exactly two
		// rows, so this is tied to the seed data above.
		until(() -> XPartsGUI.frmXParts != null && XPartsGUI.frmXParts.isShowing()
				&& ContentPanels.tblInvNav[0].getRowCount() > 0 && ContentPanels.tblInvNav[3].getRowCount() == 2);
		content = onEdt(() -> find(XPartsGUI.frmXParts, ContentPanels.class, c -> true));
	}

	/** Runs on the event thread and waits for it. */
	static <T> T onEdt(Callable<T> work) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> error = new AtomicReference<>();
		// Must not be called on the event thread, where invokeAndWait throws.
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(work.call());
			} catch (Exception e) {
				error.set(e);
			}
		});
		if (error.get() != null)
			throw error.get();
		return result.get();
	}

	/** Waits, checking on the event thread, until the check holds (at most 15 seconds). */
	static void until(Callable<Boolean> check) throws Exception {
		// 300 checks with 50 ms pauses, about 15 seconds plus the time of the checks. An exception
		// from a check is not retried: it ends the wait at once.
		for (int i = 0; i < 300; i++) {
			if (Boolean.TRUE.equals(onEdt(check)))
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting");
	}

	/** Lets the event thread run the work queued so far, and the work that queues. */
	static void settle() throws Exception {
		// Each round waits for everything queued before it; 10 rounds of 30 ms give about 300 ms
		// for work queued by that work.
		for (int i = 0; i < 10; i++) {
			onEdt(() -> null);
			Thread.sleep(30);
		}
	}

	/**
	 * Depth-first; returns the first match, or null when none. Run it on the event thread.
	 */
	static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
		// A tabbed pane is searched through the contents of its tabs, in tab order, whichever tab
		// is selected.
		for (Component child : root instanceof JTabbedPane ? tabs((JTabbedPane) root) : root.getComponents()) {
			if (type.isInstance(child) && test.test(type.cast(child)))
				return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type, test);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private static Component[] tabs(JTabbedPane pane) {
		Component[] tabs = new Component[pane.getTabCount()];
		for (int i = 0; i < tabs.length; i++)
			tabs[i] = pane.getComponentAt(i);
		return tabs;
	}

	/** Waits for a showing window of that type whose title starts with the given text. */
	static <T extends Window> T window(Class<T> type, String title) throws Exception {
		AtomicReference<T> found = new AtomicReference<>();
		until(() -> {
			// The last matching window in getWindows order wins. A null title matches any window
			// of the type; otherwise only a JDialog can match.
			for (Window window : Window.getWindows())
				if (type.isInstance(window) && window.isShowing()
						&& (title == null || (window instanceof JDialog && ((JDialog) window).getTitle().startsWith(title))))
					found.set(type.cast(window));
			return found.get() != null;
		});
		return found.get();
	}

	/** Clicks a button later, so a modal dialog it opens does not hold up the test. */
	static void click(Container root, String text) throws Exception {
		AbstractButton button = onEdt(() -> find(root, AbstractButton.class, b -> text.equals(b.getText())));
		// If no button carries the text, button is null and this line throws NullPointerException.
		SwingUtilities.invokeLater(button::doClick);
	}

	/** Waits for an input dialog, types the answer and clicks OK. */
	static void answer(String title, String text) throws Exception {
		JDialog dialog = window(JDialog.class, title);
		onEdt(() -> {
			find(dialog, JTextField.class, field -> true).setText(text);
			return null;
		});
		click(dialog, "OK");
	}

	/** Picks tester2 in the friends box of the Friends tab, which loads that friend's categories again. */
	static void pickFriend() throws Exception {
		onEdt(() -> {
			content.setSelectedIndex(2);
			@SuppressWarnings("unchecked")
			JComboBox<String> friends = find((Container) content.getComponentAt(2), JComboBox.class, box -> true);
			// Index 0 is selected first, so picking the friend is a change of selection whenever
			// the friend is not at index 0.
			friends.setSelectedIndex(0);
			friends.setSelectedItem("Friend, Finn");
			return null;
		});
	}

	/** Selects a top tab and a row of its nav by name. */
	static void pick(int tab, String name) throws Exception {
		onEdt(() -> {
			content.setSelectedIndex(tab);
			JTable nav = ContentPanels.tblInvNav[tab];
			// If no row has the name, nothing stays selected; if several have it, the last is
			// selected.
			nav.clearSelection();
			for (int row = 0; row < nav.getRowCount(); row++)
				if (nav.getValueAt(row, 0).equals(name))
					nav.setRowSelectionInterval(row, row);
			return null;
		});
	}

	/** The table shown in tab 0 of a parts pane (on the event thread). */
	static JTable list(int tab) {
		return find((Container) ContentPanels.partsPane[tab].getComponentAt(0), JTable.class, t -> true);
	}

	/** The count a nav shows beside a name. */
	static int navCount(int tab, String name) {
		JTable nav = ContentPanels.tblInvNav[tab];
		for (int row = 0; row < nav.getRowCount(); row++)
			if (nav.getValueAt(row, 0).equals(name))
				return Integer.valueOf(nav.getValueAt(row, 1).toString());
		// -1 when the nav has no row with that name.
		return -1;
	}

	/** The first column of the first row of a query, as an int. */
	static int query(String query, Object... params) throws Exception {
		Connection conn = sql.conn();
		try {
			ResultSet rs = prepare(conn, query, params).executeQuery();
			// -1 when the query returns no row.
			return rs.next() ? rs.getInt(1) : -1;
		} finally {
			sql.connClose(conn);
		}
	}

	static void update(String update, Object... params) throws Exception {
		Connection conn = sql.conn();
		try {
			prepare(conn, update, params).executeUpdate();
		} finally {
			sql.connClose(conn);
		}
	}

	private static PreparedStatement prepare(Connection conn, String statement, Object... params) throws Exception {
		PreparedStatement prepared = conn.prepareStatement(statement);
		for (int i = 0; i < params.length; i++)
			prepared.setObject(i + 1, params[i]);
		return prepared;
	}
}
