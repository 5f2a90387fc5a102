/*
 * Starts the program with a login dialog on the event thread and, once the login is accepted,
 * builds the main frame around ContentPanels with a line naming the signed-in user. The frame,
 * userID and the glass pane are static and shared: other classes block the window with glassShow
 * and hide glassLoader themselves when their work ends. Closing the frame asks first when
 * ContentPanels reports an add form holding unsaved input.
 */
package com.bellavik.parts;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class XPartsGUI {

	public static JFrame frmXParts = null;
	/**
	 * Set after login and before ContentPanels is built, whose startup load reads it.
	 */
	public static int userID = 0;
	public static String pass = null;
	/** The frame's glass pane: a message over the blocked window. */
	public static JPanel glassLoader = null;
	private static JLabel lblGlassMessage = null;

	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				showLogin();
			}
		});
	}

	// asks for the user name and password until the sign-in helper accepts them or the user cancels
	private static void showLogin() {
		final JTextField txtUser = new JTextField(15);
		final JPasswordField txtPassword = new JPasswordField(15);
		JPanel loginPanel = new JPanel(new MigLayout("", "[][grow]", "[][]"));
		loginPanel.add(new JLabel("User Name:"), "cell 0 0,alignx trailing");
		loginPanel.add(txtUser, "cell 1 0,growx");
		loginPanel.add(new JLabel("Password:"), "cell 0 1,alignx trailing");
		loginPanel.add(txtPassword, "cell 1 1,growx");

		// Cancelling or closing the dialog ends here and no frame is built.
		if (JOptionPane.showConfirmDialog(null, loginPanel, "X-Parts Login",
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
			return;
		}

		// The check is queued and runs with the fields' text as it is then.
		SwingUtilities.invokeLater(new MySQL() {
			public void run() {
				String user = txtUser.getText().trim();
				boolean loggedIn = false;
				try {
					loggedIn = login(user, new String(txtPassword.getPassword()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!loggedIn) {
					JOptionPane.showMessageDialog(null, "Wrong user name or password.",
							"Login failed", JOptionPane.ERROR_MESSAGE);
					// Shows a new dialog with new, empty fields.
					showLogin();
					return;
				}

				Connection conn = conn();
				// userID must be set here, before initialize builds ContentPanels.
				userID = getID(conn, user);
				String who = getName(conn, userID) + " <" + getEmail(conn, userID) + ">";
				connClose(conn);
				initialize(who);
			}
		});
	}

	private static void initialize(String who) {
		frmXParts = new JFrame("X-Parts");
		frmXParts.setBounds(100, 100, 1100, 700);
		// The window listener below decides whether the frame closes.
		frmXParts.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frmXParts.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// unsaved input of an add form is only dropped when the user agrees
				if ((!ContentPanels.addDataInput && !ContentPanels.addDataInputWishlist)
						|| JOptionPane.showConfirmDialog(frmXParts,
								"A part you are adding has not been saved.\nExit anyway?",
								"Unsaved Part", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
					frmXParts.dispose();
				}
			}
		});

		JMenuBar menuBar = new JMenuBar();
		JMenu mnFile = new JMenu("File");
		mnFile.add(new JMenuItem(new ExitAction()));
		menuBar.add(mnFile);
		frmXParts.setJMenuBar(menuBar);

		glassLoader = new JPanel(new MigLayout("", "[grow,center]", "[grow,center]"));
		glassLoader.setOpaque(false);
		// a listener keeps the clicks from reaching the window below
		glassLoader.addMouseListener(new MouseAdapter() {
		});
		lblGlassMessage = new JLabel();
		lblGlassMessage.setOpaque(true);
		lblGlassMessage.setBackground(Color.WHITE);
		lblGlassMessage.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(Color.BLACK), BorderFactory.createEmptyBorder(10, 20, 10, 20)));
		glassLoader.add(lblGlassMessage);
		frmXParts.setGlassPane(glassLoader);

		frmXParts.getContentPane().add(new ContentPanels(), BorderLayout.CENTER);
		frmXParts.getContentPane().add(new JLabel(" Logged in as " + who), BorderLayout.SOUTH);
		frmXParts.setVisible(true);
	}

	public static void glassShow(String message) {
		lblGlassMessage.setText(message);
		// An empty message hides the label, leaving only the blocking pane; this needs initialize
		// to have created both components.
		lblGlassMessage.setVisible(!message.isEmpty());
		glassLoader.setVisible(true);
	}
}
