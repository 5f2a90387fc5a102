/*
 * Builds the Swing form used to add a part to, or edit a part in, the inventory or wishlist of the
 * current ContentPanels tab. The combo boxes are filled from the database by loadComponents and
 * loadDatasheets. Each of those runs a MySQL task queued with invokeLater that opens a connection,
 * loads the LinkedHashMaps and appends their names after a leading blank entry. Saving checks
 * quantity and type, turns each combo index back into a database id through those maps, and stores
 * any value, package or termination typed into the form. It then calls addEditPart and refreshes
 * the ContentPanels table and tabs. Every input listener calls addSet(true), and each load or
 * clear ends with addSet(false), so in add mode the flag is cleared after loading and set again by
 * later changes.
 */
package com.bellavik.parts;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.text.NumberFormat;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.java.balloontip.BalloonTip;
import net.java.balloontip.styles.BalloonTipStyle;
import net.java.balloontip.styles.EdgedBalloonStyle;
import net.java.balloontip.utils.TimingUtils;
import net.miginfocom.swing.MigLayout;

/**
 * The constructor arguments choose wishlist or inventory and add or edit; in edit mode part holds
 * the row's columns, indexed by InventoryModel constants.
 */
public class AddEditPart extends JPanel {

	private boolean editSelect = false; // toggles the panel between add and edit
	/**
	 * True for wishlist parts: it adds the In Stock box, sends wishList as 1 and picks the
	 * wishlist input flag in addSet.
	 */
	private boolean wishlist = false;
	private static final long serialVersionUID = 1L;
	/**
	 * A static field, so it is read from XPartsGUI.userID once, when this class is first
	 * initialized, and is then shared by every panel.
	 */
	public static int userID = XPartsGUI.userID;
	public int categoryID = 0;
	public int categoryTypeID = 0;
	public JButton btnSavePart = null;
	/**
	 * The columns of the part being edited, indexed by InventoryModel constants; null in add mode.
	 */
	public String[] part = null;
	public JComboBox<String> boxPartType = null;
	public JComboBox<String> boxPartValue = null;
	public JComboBox<String> boxPartPackage = null;
	public JComboBox<String> boxPartTermination = null;
	public JComboBox<String> boxPartStore = null;
	public JComboBox<String> boxPartBrand = null;
	public JComboBox<String> boxDatasheet = null;
	/**
	 * Stays -1 for a new part and becomes the part's id in edit mode; addEditPart receives it, and
	 * the failure message is chosen by it.
	 */
	public int partID = -1;
	public BalloonTip blnTip = null;
	/**
	 * Filled by loadComponents. Each map is read by position: combo index i, counted after the
	 * blank at 0, is looked up with key i - 1, so the keys are expected to follow the order in
	 * which the names were appended.
	 */
	public LinkedHashMap<Integer, String[]> categoryTypes = null;
	public LinkedHashMap<Integer, String[]> values = null;
	public LinkedHashMap<Integer, String[]> packages = null;
	public LinkedHashMap<Integer, String[]> terminations = null;
	public LinkedHashMap<Integer, String[]> stores = null;
	public LinkedHashMap<Integer, String[]> brands = null;
	/**
	 * Replaced on each loadDatasheets call; it is also handed to the uploader and the box
	 * renderer.
	 */
	public LinkedHashMap<Integer, String[]> datasheets = null;
	public JCheckBox chkShare = null;
	/**
	 * Created only for wishlist panels and null otherwise.
	 */
	public JCheckBox chkInStock = null;
	private JFormattedTextField txtQuantity = null;
	private JTextField txtPartNumber = null;
	private JTextField txtPartLocation = null;
	private JTextArea txtPartsNotes = null;

	/**
	 * Create the panel.
	 */
	public AddEditPart(boolean wishlist, boolean doEdit, int categoryID,
			String[] part) {

		// The fields are stored before initialize because initialize reads wishlist, editSelect
		// and part while it builds the form.
		this.categoryID = categoryID;
		this.part = part;
		this.wishlist = wishlist;
		this.editSelect = doEdit;

		initialize();
	}

	/**
	 * Lays out the controls row by row on a MigLayout grid and wires their listeners. It then
	 * queues the database loading and, in edit mode, copies the part into the controls.
	 */
	public void initialize() {

		this.setBackground(Color.WHITE);
		// Column 1 is 200 wide and the last column grows; row 12, the notes, starts at 100 and
		// grows.
		this.setLayout(new MigLayout("", "[][200][][][grow]",
				"[][][][][][][][][][][][1][100,grow][]"));

		JLabel lblQuantity = new JLabel("Quantity:");
		this.add(lblQuantity, "cell 0 0,alignx trailing");

		// Uses the default locale's number format, so getValue yields a Number once the text is
		// committed.
		txtQuantity = new JFormattedTextField(NumberFormat.getInstance());
		// Any insert, removal or attribute change counts as input for addSet.
		txtQuantity.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void removeUpdate(DocumentEvent e) {
				addSet(true);
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				addSet(true);
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				addSet(true);
			}
		});
		this.add(txtQuantity, "cell 1 0 2 1,growx");
		txtQuantity.setColumns(10);

		JLabel lblPartType = new JLabel("Part Type:");
		this.add(lblPartType, "cell 0 1,alignx trailing");

		boxPartType = new JComboBox<String>();
		boxPartType.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addSet(true);
			}
		});
		this.add(boxPartType, "cell 1 1 2 1,growx");
		// Index 0 of every combo is a blank entry meaning nothing chosen. The database names are
		// appended after it, which is why every id lookup subtracts one from the index.
		boxPartType.addItem("");

		JLabel lblPartValue = new JLabel("Part Value:");
		this.add(lblPartValue, "cell 0 2,alignx trailing");

		boxPartValue = new JComboBox<String>();
		boxPartValue.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addSet(true);
			}
		});
		// Editable, so a value that is not in the list can be typed; on save that shows up as
		// index -1 and is added to the database first.
		boxPartValue.setEditable(true);
		this.add(boxPartValue, "cell 1 2 2 1,growx");
		boxPartValue.addItem("");

		JLabel lblPartPackage = new JLabel("Part Package:");
		this.add(lblPartPackage, "cell 0 3,alignx trailing");

		boxPartPackage = new JComboBox<String>();
		boxPartPackage.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addSet(true);
			}
		});
		boxPartPackage.setEditable(true);
		this.add(boxPartPackage, "cell 1 3 2 1,growx");
		boxPartPackage.addItem("");

		JLabel lblPartTermination = new JLabel("Part Termination:");
		this.add(lblPartTermination, "cell 0 4,alignx trailing");

		boxPartTermination = new JComboBox<String>();
		boxPartTermination.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addSet(true);
			}
		});
		boxPartTermination.addItem("");
		boxPartTermination.setEditable(true);
		this.add(boxPartTermination, "cell 1 4 2 1,growx");

		JLabel lblPartStore = new JLabel("Part Store:");
		this.add(lblPartStore, "cell 0 5,alignx trailing");

		boxPartStore = new JComboBox<String>();
		boxPartStore.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addSet(true);
			}
		});
		this.add(boxPartStore, "cell 1 5 2 1,growx");
		boxPartStore.addItem("");

		JButton btnAddPartStore = new JButton("Add Part Store");
		this.add(btnAddPartStore, "cell 3 5,growx");
		btnAddPartStore.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Returns null on cancel; both a cancel and an empty entry are skipped by the
				// check below.
				Object store = JOptionPane.showInputDialog(
						XPartsGUI.frmXParts,
						"Part Store:" + "\n",
						"Add Part Store", JOptionPane.INFORMATION_MESSAGE, null,
						null, "");
				if ((store != null) && (!store.equals(""))) {
					XPartsGUI.glassShow("Adding Part Store: " + store);
					// Runs later on the event thread, after the glass pane is shown; the MySQL
					// subclass supplies conn, addStore, getStores and connClose.
					SwingUtilities.invokeLater(new MySQL() {
						public void run() {
							Connection conn = conn();
							String[] addResult = addStore(conn, store);
							// addStore answers with "true" in element 0 on success and, on
							// failure, a message in element 1.
							if (addResult[0].equals("true")) {
								// update the store boxes
								boxPartStore.removeAllItems();
								// The list is rebuilt from a fresh query instead of appended to,
								// so the stores map and the box keep the same order for the
								// index-minus-one lookup at save.
								boxPartStore.addItem("");

								stores = getStores(conn);
								for (Map.Entry<Integer, String[]> storesData : stores
										.entrySet()) {
									String[] data = storesData.getValue();
									// Store rows carry their name in element 1, while value rows
									// carry it in element 0.
									boxPartStore.addItem(data[1]);
								}
								boxPartStore.getModel().setSelectedItem(
										store);
							} else {
								JOptionPane.showMessageDialog(
										XPartsGUI.frmXParts,
										"Adding a part store was unsuccessful: \n"
												+ addResult[1], "Add failed",
										JOptionPane.ERROR_MESSAGE);
							}
							// The connection is closed and the glass pane hidden on both outcomes.
							connClose(conn);
							XPartsGUI.glassLoader.setVisible(false);
						}
					});
				}
			}
		});

		JLabel lblPartBrand = new JLabel("Part Brand:");
		this.add(lblPartBrand, "cell 0 6,alignx trailing");

		boxPartBrand = new JComboBox<String>();
		boxPartBrand.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addSet(true);
			}
		});
		this.add(boxPartBrand, "cell 1 6 2 1,growx");
		boxPartBrand.addItem("");

		JButton btnAddPartBrand = new JButton("Add Part Brand");
		this.add(btnAddPartBrand, "cell 3 6,growx");
		btnAddPartBrand.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				Object brand = JOptionPane
						.showInputDialog(XPartsGUI.frmXParts, "Part Brand:"
								+ "\n", "Add Part Brand",
								JOptionPane.INFORMATION_MESSAGE, null, null, "");
				if ((brand != null) && (!brand.equals(""))) {
					XPartsGUI.glassShow("Adding Part Brand: " + brand);
					// The same steps as adding a store, using the brand calls and the brands map.
					SwingUtilities.invokeLater(new MySQL() {
						public void run() {
							Connection conn = conn();
							String[] addResult = addBrand(conn, brand);
							if (addResult[0].equals("true")) {
								// update the brand boxes
								boxPartBrand.removeAllItems();
								boxPartBrand.addItem("");

								brands = getBrands(conn);
								for (Map.Entry<Integer, String[]> brandsData : brands
										.entrySet()) {
									String[] data = brandsData.getValue();
									boxPartBrand.addItem(data[1]);
								}
								boxPartBrand.getModel()
										.setSelectedItem(brand);
							} else {
								JOptionPane.showMessageDialog(
										XPartsGUI.frmXParts,
										"Adding a part brand was unsuccessful: \n"
												+ addResult[1], "Add failed",
										JOptionPane.ERROR_MESSAGE);
							}
							connClose(conn);
							XPartsGUI.glassLoader.setVisible(false);
						}
					});
				}
			}
		});

		JLabel lblPartNumber = new JLabel("Part Number:");
		this.add(lblPartNumber, "cell 0 7,alignx trailing");

		txtPartNumber = new JTextField();
		txtPartNumber.getDocument().addDocumentListener(
				new DocumentListener() {

					@Override
					public void removeUpdate(DocumentEvent e) {
						addSet(true);
					}

					@Override
					public void insertUpdate(DocumentEvent e) {
						addSet(true);
					}

					@Override
					public void changedUpdate(DocumentEvent e) {
						addSet(true);
					}
				});
		this.add(txtPartNumber, "cell 1 7 2 1,growx");
		txtPartNumber.setColumns(10);

		JLabel lblSharePart = new JLabel("Share Part:");
		this.add(lblSharePart, "cell 0 8,alignx trailing");

		// Starts checked; the listener keeps the box's own text at YES or NO to match its state.
		chkShare = new JCheckBox("YES");
		chkShare.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if (chkShare.isSelected()) {
					chkShare.setText("YES");
				} else {
					chkShare.setText("NO");
				}
				addSet(true);
			}
		});
		chkShare.setSelected(true);
		this.add(chkShare, "cell 1 8,alignx left");

		JLabel lblDatasheet = new JLabel("Datasheet:");
		this.add(lblDatasheet, "cell 0 9,alignx trailing");

		boxDatasheet = new JComboBox<String>();
		boxDatasheet.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addSet(true);
			}
		});
		this.add(boxDatasheet, "cell 1 9 2 1,growx");
		boxDatasheet.addItem("");

		JButton btnAddPartDatasheet = new JButton("Add Part Datasheet");
		this.add(btnAddPartDatasheet, "cell 3 9,growx");
		btnAddPartDatasheet.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The uploader gets the current datasheet map and tab index. When an upload event
				// arrives, the list is reloaded and the uploaded title selected.
				XPDatasheetUploader uploader = new XPDatasheetUploader(false,
						datasheets, ContentPanels.whichTAB);
				uploader.setLocationRelativeTo(XPartsGUI.frmXParts);
				XPartsGUI.glassShow("");
				UploadEventListener uel = new UploadEventListener() {
					public void handleUploadEvent(UploadEvent event) {
						loadDatasheets(event.title().toString());
					}
				};
				uploader.addUploadListener(uel);
				uploader.setVisible(true);
			}
		});

		JLabel lblPartLocation = new JLabel("Part Location:");
		this.add(lblPartLocation, "cell 0 10,alignx trailing");

		txtPartLocation = new JTextField();
		txtPartLocation.getDocument().addDocumentListener(
				new DocumentListener() {

					@Override
					public void removeUpdate(DocumentEvent e) {
						addSet(true);
					}

					@Override
					public void insertUpdate(DocumentEvent e) {
						addSet(true);
					}

					@Override
					public void changedUpdate(DocumentEvent e) {
						addSet(true);
					}
				});
		this.add(txtPartLocation, "cell 1 10 2 1,growx");
		txtPartLocation.setColumns(10);

		// Only wishlist panels get the In Stock box, so every later use of chkInStock checks
		// wishlist first.
		if (wishlist) {
			JLabel lblInStock = new JLabel("In Stock:");
			this.add(lblInStock, "cell 0 11,alignx trailing");

			chkInStock = new JCheckBox("YES");
			chkInStock.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					if (chkInStock.isSelected()) {
						chkInStock.setText("YES");
					} else {
						chkInStock.setText("NO");
					}
					addSet(true);
				}
			});
			chkInStock.setSelected(true);
			this.add(chkInStock, "cell 1 11,alignx left");
		}

		JLabel lblAdditionalNotes = new JLabel("Additional Notes:");
		this.add(lblAdditionalNotes, "cell 0 12,alignx center,aligny center");

		txtPartsNotes = new JTextArea();
		txtPartsNotes.getDocument().addDocumentListener(
				new DocumentListener() {

					@Override
					public void removeUpdate(DocumentEvent e) {
						addSet(true);
					}

					@Override
					public void insertUpdate(DocumentEvent e) {
						addSet(true);
					}

					@Override
					public void changedUpdate(DocumentEvent e) {
						addSet(true);
					}
				});
		txtPartsNotes.setLineWrap(true);
		txtPartsNotes.setWrapStyleWord(true);
		JScrollPane scrlNotes = new JScrollPane(txtPartsNotes);
		this.add(scrlNotes, "cell 1 12 3 1,grow");

		// Only the label differs; one listener handles both add and edit.
		if (editSelect) {
			btnSavePart = new JButton("Save Changes");
			this.add(btnSavePart, "cell 1 13, alignx right");
		} else {
			btnSavePart = new JButton("Save Part");
			this.add(btnSavePart, "cell 1 13, alignx right");
		}
		btnSavePart.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {

				BalloonTipStyle edgeLook = new EdgedBalloonStyle(Color.WHITE,
						Color.BLACK);

				// Quantity and part type are required, and each failure shows a 3 second balloon
				// with nothing saved. For the type, an index below 1 covers both the blank entry
				// and no selection.
				if (txtQuantity.getText().equals("")) {
					blnTip = new BalloonTip(txtQuantity, "A quantity is required", edgeLook, true);
					TimingUtils.showTimedBalloon(blnTip, 3000);
					txtQuantity.requestFocusInWindow();
				} else if (boxPartType.getSelectedIndex() < 1) {
					blnTip = new BalloonTip(boxPartType, "A part type is required", edgeLook, true);
					TimingUtils.showTimedBalloon(blnTip, 3000);
				} else {
					if (wishlist) {
						if (editSelect) {
							XPartsGUI.glassShow("Updating Part In Wishlist");
						} else {
							XPartsGUI.glassShow("Adding Part To Wishlist");
						}
					} else {
						if (editSelect) {
							XPartsGUI.glassShow("Updating Part In Inventory");
						} else {
							XPartsGUI.glassShow("Adding Part To Inventory");
						}
					}
					// Disabled straight away, so further clicks are ignored until the queued save
					// has run and the button is restored.
					btnSavePart.setEnabled(false);
					btnSavePart.setText("Saving");
					SwingUtilities.invokeLater(new MySQL() {
						public void run() {
							Connection conn = conn();

							int wishList = 0;
							if (wishlist) {
								wishList = 1;
							}
							// getValue holds the last committed number, not the raw text; an edit
							// form commits the part's quantity when it loads.
							int quantity = ((Number) txtQuantity.getValue())
									.intValue();
							// Maps the chosen type back to its id: index 3 reads categoryTypes key
							// 2 and parses element 0.
							categoryTypeID = Integer
									.valueOf(categoryTypes.get(boxPartType
											.getSelectedIndex() - 1)[0]);
							String value = boxPartValue.getSelectedItem()
									.toString();
							String packageS = boxPartPackage.getSelectedItem()
									.toString();
							String termination = boxPartTermination
									.getSelectedItem().toString();
							// Index 0 (blank) and -1 (none) both become -1, the id sent when no
							// store is chosen; otherwise index 2, for example, reads stores key 1
							// and parses element 0.
							int store = boxPartStore.getSelectedIndex();
							if (store != 0 && store != -1) {
								store = Integer.valueOf(stores.get(store - 1)[0]);
							} else {
								store = -1;
							}
							// The same mapping as for the store.
							int brand = boxPartBrand.getSelectedIndex();
							if (brand != 0 && brand != -1) {
								brand = Integer.valueOf(brands.get(brand - 1)[0]);
							} else {
								brand = -1;
							}
							String partNumber = txtPartNumber.getText();
							int share = 0;
							if (chkShare.isSelected()) {
								share = 1;
							}
							// The same mapping, except the id sits in the
							// DatasheetModel.DATASHEET_ID column.
							int datasheet = boxDatasheet.getSelectedIndex();
							if (datasheet != 0 && datasheet != -1) {
								datasheet = Integer.valueOf(datasheets.get(datasheet - 1)[DatasheetModel.DATASHEET_ID]);
							} else {
								datasheet = -1;
							}
							String location = txtPartLocation.getText();
							String notes = txtPartsNotes.getText();

							int inStock = 1; // defaulting to "in stock"
							// The wishlist test comes first, so chkInStock is only read where it
							// exists.
							if (wishlist && !chkInStock.isSelected()) {
								inStock = 0;
							}

							// check if part value is already in the database or
							// if it's new
							if (boxPartValue.getSelectedIndex() == -1
									&& !value.equals("")) {
								// An index of -1 with non-empty text means the text was typed and
								// matches no list entry. It is stored for this category and user
								// before the part refers to it.
								addValue(conn, categoryID, value, userID);
							}

							if (boxPartPackage.getSelectedIndex() == -1
									&& !packageS.equals("")) {
								// The same check for package and, below, termination.
								addPackage(conn, categoryID, packageS,
										userID);
							}

							if (boxPartTermination.getSelectedIndex() == -1
									&& !termination.equals("")) {
								addTermination(conn, categoryID, termination, userID);
							}

							// begin adding the actual part data
							if (addEditPart(conn, partID, categoryID,
									categoryTypeID, packageS, brand, store,
									partNumber, userID, notes, location, share,
									quantity, wishList, inStock, termination, datasheet, value)) {

								// Reached when addEditPart returns true. For a new part, the count
								// in column 1 of the selected category row in the navigation table
								// goes up by one; for example, "12" becomes 13.
								if (!editSelect) {
									int nav = ContentPanels.tblInvNav[ContentPanels.whichTAB]
											.getSelectedRow();
									int count = Integer
											.valueOf(
													ContentPanels.tblInvNav[ContentPanels.whichTAB]
															.getModel()
															.getValueAt(nav, 1)
															.toString())
											+ 1;

									ContentPanels.tblInvNav[ContentPanels.whichTAB]
											.getModel()
											.setValueAt(
													count, nav,
													1);
								}

								// changes made now update the inventory list
								int selectedRow = ContentPanels.tblInvNav[ContentPanels.whichTAB]
										.getSelectedRow();

								// Column 0 of the selected row holds the category name whose parts
								// list is reloaded.
								String name = ContentPanels.tblInvNav[ContentPanels.whichTAB]
										.getValueAt(
												selectedRow,
												0).toString();

								// reload all parts associated with selected
								// category
								ContentPanels.loadPartsList(name, userID, true,
										wishlist, ContentPanels.whichTAB, true);

								// An edit runs in its own tab, which is closed. An add keeps its
								// tab and clears it for the next part. Both then show tab 0.
								if (editSelect) {
									// close tab for editing and select parts
									// data panel tab
									ContentPanels.partsPane[ContentPanels.whichTAB]
											.removeTabAt(ContentPanels.partsPane[ContentPanels.whichTAB]
													.getSelectedIndex());
									ContentPanels.partsPane[ContentPanels.whichTAB]
											.setSelectedIndex(0);
								} else {
									clearAll();

									ContentPanels.partsPane[ContentPanels.whichTAB]
											.setSelectedIndex(0);
								}

							} else {
								// show error
								if (partID == -1) {

									// The message depends on partID: -1 means an add failed, and
									// any other id means an edit of a part that may no longer
									// exist.
									blnTip = new BalloonTip(
											btnSavePart,
											"<html>An error occurred trying to add part!<br />Please try again.</html>",
											edgeLook, true);

								} else {
									blnTip = new BalloonTip(
											btnSavePart,
											"<html>An error occurred trying to edit part!<br />Did you delete this part?</html>",
											edgeLook, true);

								}
								// Shown for 5 seconds; this method hides the glass pane only on
								// the failure path.
								TimingUtils.showTimedBalloon(blnTip, 5000);
								XPartsGUI.glassLoader.setVisible(false);
							}
							// The button is restored on both outcomes, with text matching the
							// mode.
							btnSavePart.setEnabled(true);

							if (editSelect) {
								btnSavePart.setText("Save Changes");
							} else {
								btnSavePart.setText("Save Part");
							}
							// The connection is closed only after all table and tab updates.
							connClose(conn);
						}
					});
				}
			}
		});

		JButton btnCancel = new JButton("Cancel");
		this.add(btnCancel, "cell 2 13");
		btnCancel.addActionListener(new ActionListener() {
			// Edit mode closes its tab. Add mode clears the form, revalidates and repaints the tab
			// pane, and returns to tab 0, keeping this panel for reuse.
			public void actionPerformed(ActionEvent event) {
				// check if we're editing or adding a part
				if (editSelect) {
					// close tab for editing and select parts data panel tab
					ContentPanels.partsPane[ContentPanels.whichTAB]
							.removeTabAt(ContentPanels.partsPane[ContentPanels.whichTAB]
									.getSelectedIndex());
					ContentPanels.partsPane[ContentPanels.whichTAB]
							.setSelectedIndex(0);
				} else {
					clearAll();

					ContentPanels.partsPane[ContentPanels.whichTAB].validate();
					ContentPanels.partsPane[ContentPanels.whichTAB].repaint();

					ContentPanels.partsPane[ContentPanels.whichTAB]
							.setSelectedIndex(0);
				}
			}
		});

		// The loading is queued with invokeLater, so the boxes still hold only their blank entry
		// when the part below is copied in.
		loadComponents();

		// check if the part variable exists
		if (part != null) {
			// The ids from the part row replace the categoryID passed to the constructor.
			partID = Integer.valueOf(part[InventoryModel.PART_LIST_ID]);
			categoryID = Integer.valueOf(part[InventoryModel.PART_CATEGORY_ID]);
			categoryTypeID = Integer.valueOf(part[InventoryModel.PART_CATEGORY_TYPE_ID]);

			txtQuantity.setValue(Integer.valueOf(part[InventoryModel.PART_LIST_QUANTITY]));
			// The selection is set on the model, which keeps the part's text even before
			// loadComponents has added it to the list; once the list is filled, getSelectedIndex
			// finds it.
			boxPartType.getModel().setSelectedItem(part[InventoryModel.PART_CATEGORY_TYPE]);
			boxPartValue.getModel().setSelectedItem(part[InventoryModel.PART_VALUE]);
			boxPartPackage.getModel().setSelectedItem(part[InventoryModel.PART_PACKAGE]);
			boxPartTermination.getModel().setSelectedItem(part[InventoryModel.PART_TERMINATION]);
			boxPartStore.getModel().setSelectedItem(part[InventoryModel.PART_STORE]);
			boxPartBrand.getModel().setSelectedItem(part[InventoryModel.PART_BRAND]);
			txtPartNumber.setText(part[InventoryModel.PART_NUMBER]);
			// Share is kept as a string, and only "0" unchecks the box.
			if (part[InventoryModel.PART_LIST_SHARE].equals("0")) {
				chkShare.setSelected(false);
				chkShare.setText("NO");
			}

			// chkInStock exists only in wishlist mode, so the part's in-stock value is read only then.
			if (wishlist && part[InventoryModel.IN_STOCK].equals("0")) {
				chkInStock.setSelected(false);
				chkInStock.setText("NO");
			}
			// Selected again by loadDatasheets, which rebuilds this list and is given the same
			// title.
			boxDatasheet.getModel().setSelectedItem(part[InventoryModel.PART_DATASHEET_TITLE]);
			txtPartLocation.setText(part[InventoryModel.PART_LIST_LOCATION]);
			txtPartsNotes.setText(part[InventoryModel.PART_LIST_NOTES]);
		}
	}

	/**
	 * Blanks the form; save and cancel call it only in add mode. The resets fire the input
	 * listeners, so it ends by clearing the input flag.
	 */
	public void clearAll() {
		// clear the control values
		txtQuantity.setText("");
		// Index 0 is the blank entry in each combo.
		boxPartType.setSelectedIndex(0);

		boxPartValue.setSelectedIndex(0);
		boxPartPackage.setSelectedIndex(0);
		boxPartTermination.setSelectedIndex(0);

		boxPartStore.setSelectedIndex(0);
		boxPartBrand.setSelectedIndex(0);
		txtPartNumber.setText("");
		// Share defaults back to checked.
		if (!chkShare.isSelected()) {
			chkShare.setSelected(true);
			chkShare.setText("YES");
		}
		boxDatasheet.setSelectedIndex(0);
		txtPartLocation.setText("");
		txtPartsNotes.setText("");

		// set up update checks
		addSet(false);
	}

	// allows us to refresh a single component without having to refresh
	// everything
	public void refreshComponents() {
		// keep the current selection, then remove all current items
		String temp = boxPartValue.getSelectedItem().toString();

		// Only the value box is rebuilt, from the values map as it stands, and no query is run.
		// The kept text is put back through the model so a typed value survives.
		boxPartValue.removeAllItems();
		boxPartValue.addItem("");

		// populate the components with data from the database
		for (Map.Entry<Integer, String[]> valueData : values.entrySet()) {
			String[] data = valueData.getValue();
			boxPartValue.addItem(data[0]);
		}
		boxPartValue.getModel().setSelectedItem(temp);
	}

	// loads all components by default
	public void loadComponents() {
		// Loads every list in one task on the event thread with a single connection, appending to
		// each box after its blank entry. Types show element 2; values, packages and terminations
		// show element 0; stores and brands show element 1.
		SwingUtilities.invokeLater(new MySQL() {
			public void run() {

				Connection conn = conn();

				// populate the components with data from the database
				categoryTypes = getTypes(conn, categoryID);
				for (Map.Entry<Integer, String[]> categoryData : categoryTypes
						.entrySet()) {
					String[] data = categoryData.getValue();
					boxPartType.addItem(data[2]);
				}

				values = getValues(conn, categoryID, userID);
				for (Map.Entry<Integer, String[]> valueData : values
						.entrySet()) {
					String[] data = valueData.getValue();
					boxPartValue.addItem(data[0]);
				}

				packages = getPackages(conn, categoryID, userID);
				for (Map.Entry<Integer, String[]> valueData : packages
						.entrySet()) {
					String[] data = valueData.getValue();
					boxPartPackage.addItem(data[0]);
				}

				terminations = getTerminations(conn, categoryID, userID);
				for (Map.Entry<Integer, String[]> valueData : terminations
						.entrySet()) {
					String[] data = valueData.getValue();
					boxPartTermination.addItem(data[0]);
				}

				stores = getStores(conn);
				for (Map.Entry<Integer, String[]> storesData : stores
						.entrySet()) {
					String[] data = storesData.getValue();
					boxPartStore.addItem(data[1]);
				}

				brands = getBrands(conn);
				for (Map.Entry<Integer, String[]> brandsData : brands
						.entrySet()) {
					String[] data = brandsData.getValue();
					boxPartBrand.addItem(data[1]);
				}

				// Datasheets load in a further queued task, which preselects the edited part's
				// title when there is one.
				if (part != null) {
					loadDatasheets(part[InventoryModel.PART_DATASHEET_TITLE]);
				} else {
					loadDatasheets(null);
				}

				connClose(conn);

				// The listener calls fired while the boxes were filled are undone by the
				// addSet(false) that follows.
				XPartsGUI.glassLoader.setVisible(false);

				// set up update checks
				addSet(false);
			}
		});
	}

	// sets up data update checks
	public void addSet(boolean value) {
		// Edit mode never touches the flags. In add mode the value goes to the wishlist or
		// inventory flag in ContentPanels: true from every input listener, false after loading or
		// clearing.
		if (!editSelect) {// check if we're dealing with an add or edit
			if (wishlist) {// check if we're dealing with a wishlist or inventory
				ContentPanels.addDataInputWishlist = value;
			} else {
				ContentPanels.addDataInput = value;
			}
		}
	}

	// loads all saved part datasheets (any datasheet)
	public void loadDatasheets(final String ds) {
		// Rebuilds the datasheet box from a fresh query and installs a renderer given the map and
		// the description column. It selects ds only when ds is non-null and present, since this
		// box is not editable. It is called at load and after each upload.
		SwingUtilities.invokeLater(new MySQL() {
			public void run() {
				Connection conn = conn();
				boxDatasheet.removeAllItems();

				// populate the components with data from the database
				datasheets = getDatasheets(conn, false, userID);
				boxDatasheet.setRenderer(new XPDatasheetBoxRenderer(
						datasheets, DatasheetModel.DATASHEET_DESCRIPTION));

				// The blank entry goes in before the titles, keeping the index-minus-one lookup
				// into datasheets at save.
				boxDatasheet.addItem("");
				for (Map.Entry<Integer, String[]> datasheetsData : datasheets
						.entrySet()) {
					String[] data = datasheetsData.getValue();
					boxDatasheet.addItem(data[DatasheetModel.DATASHEET_TITLE]);
				}
				if (ds != null) {
					boxDatasheet.setSelectedItem(ds);
				}

				// The connection is closed before the input flag is reset.
				connClose(conn);

				// setup data update checks
				addSet(false);
			}
		});
	}
}
