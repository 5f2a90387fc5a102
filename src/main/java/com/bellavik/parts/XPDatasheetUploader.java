/*
 * A modal, undecorated dialog collects a title, a chosen file and a description, rejects titles or
 * file names already present in the datasheets passed in, then sends the file over FTP and records
 * it in the database. Save validates the fields and queues an anonymous MySQL subclass through
 * SwingUtilities.invokeLater; its run method checks for duplicates, connects and logs in, then
 * starts a background thread that streams the file while showing a percentage in lblProgress.
 * After the store completes and the record is added, it either fires an upload event to registered
 * listeners or refreshes the shared ContentPanels datasheet lists and navigation counts. The
 * client and stream fields are shared between that thread and Cancel, which closes whichever of
 * them are non-null.
 */
package com.bellavik.parts;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import net.java.balloontip.BalloonTip;
import net.java.balloontip.styles.BalloonTipStyle;
import net.java.balloontip.styles.EdgedBalloonStyle;
import net.java.balloontip.utils.TimingUtils;
import net.miginfocom.swing.MigLayout;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamAdapter;
import org.apache.commons.net.io.Util;

/**
 * Instances built by the public constructor are the dialog itself; the private constructor builds
 * a bare instance that only carries a title for upload events.
 */
public class XPDatasheetUploader extends JDialog {
	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private JTextField txtTitle;
	private JTextField txtDatasheet;
	public JButton btnSave;
	public JButton btnCancel;
	/**
	 * Holds only the file name of the chosen file, without its directory; it is compared against
	 * existing file names and stored in the database record, and it is set only when the chosen
	 * file is readable.
	 */
	public String trimFile;
	public BalloonTip blnTip;
	public JProgressBar progressBar;
	/**
	 * Upload progress from 0 to 100, recomputed on every block the copy reports.
	 */
	public double percent;
	public JLabel lblProgress;
	/**
	 * Becomes true only when the copy reports at least one block, so it stays false for a file
	 * that yields no bytes.
	 */
	public boolean uploaded;
	/**
	 * The client and the four streams are fields so Cancel can disconnect and close them while the
	 * upload thread is still using them.
	 */
	public FTPClient uploader = null;
	public FileInputStream fiS = null;
	public BufferedInputStream stI = null;
	public DataInputStream diS = null;
	public BufferedOutputStream stO = null;
	public static String setTitle;
	private ArrayList<UploadClassListener> uploadListeners;
	/**
	 * Set after a successful save outside the datasheet tab to an instance holding just the new
	 * title, and handed to listeners inside the upload event.
	 */
	public static XPDatasheetUploader title;
	private String _title;

	/**
	 * Returns the title given to the private constructor; dialog instances made by the public
	 * constructor leave it null.
	 */
	public String toString() {
		return _title;
	}
	
	private XPDatasheetUploader(String title) {
		this._title = title;
	}

	/**
	 * datasheetTab picks what happens after a successful save; each value in datasheets is a
	 * String array read through the DatasheetModel title and file indexes.
	 */
	public XPDatasheetUploader(boolean datasheetTab, LinkedHashMap<Integer, String[]> datasheets, int tab) {
		setUndecorated(true);
		setModal(true);
		setTitle("X-Parts Datasheet Uploader");
		setLocationRelativeTo(XPartsGUI.frmXParts);
		setBounds(100, 100, 450, 300);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// Three columns with the middle one growing, and four rows where the last one grows to
		// hold the description area.
		contentPanel.setLayout(new MigLayout("", "0[][grow]0[]", "0[]10[]0[]0[grow]0"));
		{
			JLabel lblDatasheetUploader = new JLabel("X-Parts Datasheet Uploader");
			lblDatasheetUploader.setFont(new Font("SansSerif", Font.BOLD, 14));
			contentPanel.add(lblDatasheetUploader, "cell 0 0 3 1,alignx center");
		}
		{
			JLabel lblTitle = new JLabel("Title:");
			contentPanel.add(lblTitle, "cell 0 1,alignx trailing");
		}
		// BalloonTip
		BalloonTipStyle edgeLook = new EdgedBalloonStyle(Color.WHITE, Color.BLACK);
		{
			txtTitle = new JTextField();
			contentPanel.add(txtTitle, "cell 1 1 2 1,growx");
			txtTitle.setColumns(10);
		}
		{
			JLabel lblDatasheet = new JLabel("Datasheet:");
			contentPanel.add(lblDatasheet, "cell 0 2,alignx trailing");
		}
		{
			txtDatasheet = new JTextField();
			contentPanel.add(txtDatasheet, "cell 1 2,growx");
			txtDatasheet.setColumns(10);
			// Not editable, so the path can only come from the file chooser below.
			txtDatasheet.setEditable(false);
		}
		{
			JButton btnFileSelector = new JButton("...");
			contentPanel.add(btnFileSelector, "cell 2 2");
			btnFileSelector.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					// extensions
					String[] exts = new String[] { ".DOC", ".RTF", ".TXT", ".GIF", ".JPG", ".PNG", ".BMP", ".TIF",
							".PDF" };

					// filechooser
					JFileChooser fChoose = new JFileChooser();
					fChoose.setFileSelectionMode(JFileChooser.FILES_ONLY);
					fChoose.setDialogTitle("Choose Datasheet");
					fChoose.setAcceptAllFileFilterUsed(false);
					// Indexes 0 to 2 of exts are text types, 3 to 7 image types and 8 is PDF; each
					// filter is built from those positions.
					fChoose.addChoosableFileFilter(
							new ExtFileFilter(exts, "All Files (" + exts[0] + " | " + exts[1] + " | " + exts[2] + " | "
									+ exts[3] + " | " + exts[4] + " | " + exts[5] + " | " + exts[6] + " | " + exts[7]
									+ " | " + exts[8] + ")"));
					fChoose.addChoosableFileFilter(new ExtFileFilter(new String[] { exts[8] },
							"PDF Documents (" + exts[8] + ")"));
					fChoose.addChoosableFileFilter(
							new ExtFileFilter(new String[] { exts[3], exts[4], exts[5], exts[6], exts[7] },
									"Image Documents (" + exts[3] + " | " + exts[4] + " | " + exts[5] + " | " + exts[6]
											+ " | " + exts[7] + ")"));
					fChoose.addChoosableFileFilter(
							new ExtFileFilter(new String[] { exts[0], exts[1], exts[2] }, "Text Documents (" + exts[0]
									+ " | " + exts[1] + " | " + exts[2] + ")"));
					// show filechooser
					if (fChoose.showOpenDialog(btnFileSelector) == JFileChooser.APPROVE_OPTION) {
						// An unreadable selection leaves both the path field and trimFile
						// unchanged without any message.
						if (fChoose.getSelectedFile().canRead()) {
							txtDatasheet.setText(fChoose.getSelectedFile().toString());
							// instantiate global string to access at listener to add data to db
							trimFile = fChoose.getSelectedFile().getName();
						}
					}
				}
			});
		}
		{
			JLabel lblDescription = new JLabel("Description:");
			contentPanel.add(lblDescription, "cell 0 3,aligny top");
		}
		final JTextArea txtDescription = new JTextArea();
		txtDescription.setLineWrap(true);
		txtDescription.setWrapStyleWord(true);
		final JScrollPane scrlTxtDesc = new JScrollPane(txtDescription);
		contentPanel.add(scrlTxtDesc, "cell 1 3 2 1,grow");
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new MigLayout("", "[grow][][]", "0[]10"));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				btnCancel = new JButton("Cancel");
				btnCancel.addActionListener(new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						// Disconnecting comes first; an exception from any step skips the
						// remaining closes, but the finally block still hides the loader and
						// disposes the dialog.
						try {
							if (uploader != null)
								uploader.disconnect();
							if (fiS != null)
								fiS.close();
							if (stI != null)
								stI.close();
							if (diS != null)
								diS.close();
							if (stO != null)
								stO.close();
						} catch (Exception f) {
							f.printStackTrace();
						} finally {
							XPartsGUI.glassLoader.setVisible(false);
							dispose();
						}
					}
				});
			}
			{
				btnSave = new JButton("Save");
				btnSave.addActionListener(new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						// Fields are checked in order title, datasheet, description, and only the
						// first empty one gets a balloon for 3000 ms; a title made only of spaces
						// is not empty here and passes.
						if (txtTitle.getText().equals("")) {
							blnTip = new BalloonTip(txtTitle, "A title is required", edgeLook, true);
							TimingUtils.showTimedBalloon(blnTip, 3000);
							txtTitle.requestFocusInWindow();
						} else if (txtDatasheet.getText().equals("")) {
							blnTip = new BalloonTip(txtDatasheet, "A datasheet is required", edgeLook, true);
							TimingUtils.showTimedBalloon(blnTip, 3000);
						} else if (txtDescription.getText().equals("")) {
							blnTip = new BalloonTip(scrlTxtDesc, "A description is required", edgeLook, true);
							TimingUtils.showTimedBalloon(blnTip, 3000);
							txtDescription.requestFocusInWindow();
						} else {
							// Disabling Save prevents a second submission while this one runs;
							// every failure path calls enableButtons to restore it.
							btnSave.setEnabled(false);
							btnSave.setText("Uploading");
							SwingUtilities.invokeLater(
								new MySQL() {
									public void run() {
										boolean titleExists = false;
										boolean fileExists = false;
										// Both comparisons lower-case each side, so "Spec.PDF"
										// matches "spec.pdf"; when title and file both clash, only
										// the title message is shown because it is tested first.
										for (Map.Entry<Integer, String[]> datasheetData : datasheets.entrySet()) {
											String[] data = datasheetData.getValue();
											if (data[DatasheetModel.DATASHEET_TITLE].toLowerCase().equals(txtTitle.getText().toLowerCase()))
												titleExists = true;
											if (data[DatasheetModel.DATASHEET_FILE].toLowerCase().equals(trimFile.toLowerCase()))
												fileExists = true;
										}
										if (titleExists) {
											blnTip = new BalloonTip(txtTitle, "<html>This title already exists!<br />Please enter a new title.</html>", edgeLook, true);
											TimingUtils.showTimedBalloon(blnTip, 5000);
											enableButtons();
										} else if (fileExists) {
											blnTip = new BalloonTip(txtDatasheet, "<html>This file already exists!<br />Please select a new file.</html>", edgeLook, true);
											TimingUtils.showTimedBalloon(blnTip, 5000);
											enableButtons();
										} else {
											final String ftpHost = "ftp.parts.example";
											final String ftpUser = "datasheet_upload";
											final String ftpPass = XPartsGUI.pass;
											final String ftpRemoteDir = "/files/";
											final String localFile = txtDatasheet.getText();
											// upload to ftp server
											uploader = new FTPClient();
											try {
												int serverReply;
												// Connect, login and directory change are each
												// checked, and any failure throws into the catch
												// below, which shows an error balloon and re-enables
												// the buttons.
												uploader.connect(ftpHost);
												serverReply = uploader.getReplyCode();
												if (!FTPReply.isPositiveCompletion(serverReply))
													throw new Exception("Connection refused");

												if (!uploader.login(ftpUser, ftpPass))
													throw new Exception("Login failed");

												uploader.setFileType(FTP.BINARY_FILE_TYPE);
												uploader.changeWorkingDirectory(ftpRemoteDir);
												serverReply = uploader.getReplyCode();
												if (!FTPReply.isPositiveCompletion(serverReply))
													throw new Exception("Change working directory failed");

												SwingUtilities.invokeLater(
													new Runnable() {
														public void run() {
															new Thread() {
																public void run() {
																	// Passive mode makes the client open the data
																	// connection to the server.
																	uploader.enterLocalPassiveMode();
																	// Integer division gives 104857 bytes, used for the
																	// buffered input and output streams and as the copy
																	// block size.
																	uploader.setBufferSize(1048576 / 10);
																	// Sends a keep-alive on the control connection every
																	// 10 seconds while the data transfer runs.
																	uploader.setControlKeepAliveTimeout(10);
																	try {
																		uploaded = false;
																		// create file object
																		File uploadFile = new File(localFile);
																		// initialize stream objects
																		fiS = new FileInputStream(uploadFile);
																		stI = new BufferedInputStream(fiS, uploader.getBufferSize());
																		diS = new DataInputStream(stI);
																		// The remote file takes the local file's name inside
																		// the directory changed to above.
																		stO = new BufferedOutputStream(uploader.storeFileStream(uploadFile.getName()), uploader.getBufferSize());
																		// upload file to server
																		Util.copyStream(diS, stO, uploader.getBufferSize(), uploadFile.length(),
																		new CopyStreamAdapter() {
																			public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {
																				// Worked example: 52428800 bytes of 104857600 gives
																				// 50.0, and DecimalFormat with at most two fraction
																				// digits turns 33.3333 into "33.33".
																				percent = (totalBytesTransferred * 100f / streamSize);
																				DecimalFormat df = new DecimalFormat();
																				df.setMaximumFractionDigits(2);
																				lblProgress.setText("Uploaded: " + df.format(percent) + "%");
																				uploaded = true;
																			}
																		}, true);
																		
																		if (!uploaded)
																			throw new Exception("Upload failed");
																		else {
																			// the transfer ends before the control connection does
																			stO.close();
																			// Reads the server's final reply for the store,
																			// which only arrives once the data stream above has
																			// been closed; the client is then disconnected
																			// before the database step.
																			uploader.completePendingCommand();
																			uploader.disconnect();
																		}
	
																		// add datasheet data to db
																		final Connection conn = conn();
																		// A false result keeps the dialog open with an error
																		// balloon and re-enabled buttons, after the file
																		// itself was already sent.
																		if (addDataSheet(conn, txtTitle.getText(), trimFile, txtDescription.getText(), XPartsGUI.userID)) {
																			// Outside the datasheet tab, the new title is
																			// published to ContentPanels, the current pane tab
																			// is re-selected, and listeners are notified through
																			// fireEvent.
																			if (!datasheetTab) {
																				int paneTab = ContentPanels.partsPane[ContentPanels.whichTAB].getSelectedIndex();
																				ContentPanels.datasheetTitle = txtTitle.getText();
																				ContentPanels.partsPane[ContentPanels.whichTAB].setSelectedIndex(paneTab);
																				XPDatasheetUploader.title = new XPDatasheetUploader(txtTitle.getText());
																				fireEvent();
																			} else {
																				// Both lists are reloaded for the current user, the
																				// first with false and the second with true.
																				ContentPanels.allDatasheets = getDatasheets(conn, false, XPartsGUI.userID);
																				ContentPanels.myDatasheets = getDatasheets(conn, true, XPartsGUI.userID);
																					
																				// update nav model totals to reflect the new datasheet
																				int count = Integer.valueOf(ContentPanels.tblInvNav[ContentPanels.whichTAB].getModel().getValueAt(0, 1).toString()) + 1;
																				ContentPanels.tblInvNav[ContentPanels.whichTAB].getModel().setValueAt(count, 0, 1);
																				count = Integer.valueOf(ContentPanels.tblInvNav[ContentPanels.whichTAB].getModel().getValueAt(1, 1).toString()) + 1;
																				ContentPanels.tblInvNav[ContentPanels.whichTAB].getModel().setValueAt(count, 1, 1);
																				// Re-selecting the row of the open list and
																				// reloading it shows the new datasheet without a
																				// user click.
																				ListSelectionModel sModel = ContentPanels.tblInvNav[ContentPanels.whichTAB].getSelectionModel();
																				// mimic mouse click on currently selected row
																				if (ContentPanels.allDatasheetsOpen) {
																					sModel.setSelectionInterval(0, 0);
																					ContentPanels.loadDatasheets(false, 3);
																				} else if (ContentPanels.myDatasheetsOpen) {
																					sModel.setSelectionInterval(1, 1);
																					ContentPanels.loadDatasheets(true, 3);
																				}
																			}
																			// Closing the streams and the connection happens
																			// before hiding the loader and disposing, both only
																			// on success.
																			diS.close();
																			stI.close();
																			stO.close();
																			connClose(conn);
																			XPartsGUI.glassLoader.setVisible(false);
																			dispose();
																		} else {
																			blnTip = new BalloonTip(btnSave, "<html>An error occurred trying to add the datasheet<br />information to the database.<br />Please try again.</html>", edgeLook, true);
																			TimingUtils.showTimedBalloon(blnTip, 10000);
																			enableButtons();
																			stI.close();
																			stO.close();
																			connClose(conn);
																		}
																	} catch (Exception e) {
																		blnTip = new BalloonTip(btnSave, "<html>An error occurred trying to FTP the datasheet.<br />Please try again later.</html>", edgeLook, true);
																		TimingUtils.showTimedBalloon(blnTip, 10000);
																		enableButtons();
																		e.printStackTrace();
																	}
																}
															}.start();
														}
													});

											} catch (Exception e) {
												blnTip = new BalloonTip(btnSave, "<html>An error occurred trying to FTP the datasheet.<br />Please try again later.</html>", edgeLook, true);
												TimingUtils.showTimedBalloon(blnTip, 10000);
												enableButtons();
												e.printStackTrace();
											}
										}
									}
								});
						}
					}
				});
				{
					lblProgress = new JLabel("");
					buttonPane.add(lblProgress, "alignx left");
				}
				buttonPane.add(btnSave);
				getRootPane().setDefaultButton(btnSave);
			}
			buttonPane.add(btnCancel);
		}
	}

	/**
	 * Restores Save's label, which is changed to "Uploading" while a save runs.
	 */
	public void enableButtons() {
		btnCancel.setEnabled(true);
		btnSave.setEnabled(true);
		btnSave.setText("Save");
	}

	/**
	 * The list is created on first registration; the same listener added twice is notified twice.
	 */
	public synchronized void addUploadListener(UploadClassListener cl) {
		if (uploadListeners == null)
			uploadListeners = new ArrayList<UploadClassListener>();
		uploadListeners.add(cl);
	}

	/**
	 * Removes one occurrence of the listener and does nothing when none were ever registered.
	 */
	public synchronized void removeUploadListener(UploadClassListener cl) {
		if (uploadListeners == null)
			return;
		uploadListeners.remove(cl);
	}

	/**
	 * The event carries this dialog and the static title; listeners run in registration order on
	 * the calling thread, which here is the upload thread.
	 */
	private synchronized void fireEvent() {
		UploadEvent event = new UploadEvent(this, title);
		
		// listener list is created lazily on first registration
		if (uploadListeners == null)
			return;
		Iterator<UploadClassListener> i = uploadListeners.iterator();
		while (i.hasNext())
			i.next().handleUploadEvent(event);
	}
	
	/**
	 * Implemented by code that must react once a datasheet has been uploaded and saved from
	 * outside the datasheet tab.
	 */
	public interface UploadClassListener {
		void handleUploadEvent(UploadEvent event);
	}
}
