/*
 * Checks logging in, the admin flag, a refused login and the exit prompt against the running
 * program, which is shared through Gui.start. The login checks call MySQL.login directly and also
 * drive a second login dialog. The exit test uses a Robot to click the frame's status line,
 * because File > Exit closes only the active frame. It then shows the frame again for the tests
 * that follow.
 */
package com.bellavik.parts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.sql.Connection;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class XPartsGUITest {

	@BeforeAll
	static void start() throws Exception {
		Gui.start();
	}

	@Test
	void loggingInSetsThePasswordAndShowsWhoIsLoggedIn() throws Exception {
		// Clearing the password first lets the next assertion prove that login sets it again.
		XPartsGUI.pass = null;
		// After signing in under the second account, the test still expects userID to equal
		// TESTER.
		assertTrue(Gui.sql.login("tester2", "tester5"));
		assertNotNull(XPartsGUI.pass);
		assertEquals(Gui.TESTER, XPartsGUI.userID);
		assertNotNull(Gui.onEdt(() -> Gui.find(XPartsGUI.frmXParts.getContentPane(), JLabel.class,
				label -> label.getText().contains("Tess Tester <tester@parts.example>"))));
	}

	@Test
	void getAdminReadsTheUsersAdminFlag() throws Exception {
		Connection conn = Gui.sql.conn();
		// An account looked up by name is expected to have the admin flag set, while the tester's
		// is not.
		assertEquals(1, Gui.sql.getAdmin(conn, Gui.sql.getID(conn, "alice")));
		assertEquals(0, Gui.sql.getAdmin(conn, Gui.TESTER));
		Gui.sql.connClose(conn);
	}

	@Test
	void aWrongPasswordIsRefusedWithAMessage() throws Exception {
		assertFalse(Gui.sql.login("tester", "tester5"));

		// main opens another login dialog while the existing main frame stays open.
		XPartsGUI.main(new String[0]);
		JDialog login = Gui.window(JDialog.class, "X-Parts Login");
		Gui.onEdt(() -> {
			Gui.find(login, JTextField.class, field -> !(field instanceof JPasswordField)).setText("tester");
			Gui.find(login, JPasswordField.class, field -> true).setText("tester5");
			return null;
		});
		Gui.click(login, "OK");
		JDialog failed = Gui.window(JDialog.class, "Login failed");
		assertNotNull(Gui.onEdt(() -> Gui.find(failed, JLabel.class, label -> "Wrong user name or password.".equals(label.getText()))));
		Gui.click(failed, "OK");
		Gui.click(Gui.window(JDialog.class, "X-Parts Login"), "Cancel");
		// Cancelling the failed login leaves the earlier user in place.
		assertEquals(Gui.TESTER, XPartsGUI.userID);
	}

	@Test
	void closingAsksBeforeDroppingUnsavedInputOfAnAddForm() throws Exception {
		JFrame frame = XPartsGUI.frmXParts;
		JMenuItem exit = frame.getJMenuBar().getMenu(0).getItem(0);
		// Lets queued event work finish before the flag is set, so nothing resets it first.
		Gui.settle();
		// This flag marks an unsaved wishlist add form, so Exit asks before closing.
		ContentPanels.addDataInputWishlist = true;
		activate(frame);
		SwingUtilities.invokeLater(exit::doClick);
		Gui.click(Gui.window(JDialog.class, "Unsaved Part"), "No");
		Gui.settle();
		// Answering No keeps the frame open.
		assertTrue(frame.isDisplayable());

		ContentPanels.addDataInputWishlist = false;
		activate(frame);
		SwingUtilities.invokeLater(exit::doClick);
		// With no unsaved input, Exit disposes the frame without asking.
		Gui.until(() -> !frame.isDisplayable());
		Gui.onEdt(() -> {
			// Showing the disposed frame again makes it displayable, so later tests still have a
			// main window.
			frame.setVisible(true);
			return null;
		});
	}

	// a click on the frame's status line makes it the active frame that File > Exit closes
	static void activate(JFrame frame) throws Exception {
		Point status = Gui.onEdt(() -> {
			JLabel label = Gui.find(frame.getContentPane(), JLabel.class, l -> l.getText().startsWith(" Logged in as"));
			Point point = label.getLocationOnScreen();
			point.translate(10, label.getHeight() / 2);
			return point;
		});
		Robot robot = new Robot();
		// Clicks up to 20 times, 250 ms apart (about 5 seconds), until the window manager makes
		// the frame active.
		for (int i = 0; i < 20 && !frame.isActive(); i++) {
			robot.mouseMove(status.x, status.y);
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			Thread.sleep(250);
		}
		assertTrue(frame.isActive());
	}
}
