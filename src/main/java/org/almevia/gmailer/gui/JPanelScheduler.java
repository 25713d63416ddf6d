/*
 * Edits the backend's list of scheduled items, each keyed by its file path, through a combo box
 * and a form of text fields. The combo shows one path per item in list order, then a trailing "Add
 * New..." entry. Picking a path copies that item into the fields; picking the trailing entry
 * resets them. The five cron fields are joined into a cron4j pattern, and each edit refreshes a
 * next-run label. Schedule This builds a fresh item from the fields and puts it into both the
 * combo and the backend list, and Remove deletes the selected one.
 */
package org.almevia.gmailer.gui;

import it.sauronsoftware.cron4j.InvalidPatternException;
import it.sauronsoftware.cron4j.Predictor;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import org.almevia.gmailer.IGMailer;
import org.almevia.gmailer.dto.ScheduledItemDTO;

public class JPanelScheduler extends JPanelBTE {

	/** Creates new form JPanelScheduler */
	public JPanelScheduler() {
		// Only builds and wires the components, so the combo stays empty until init fills it from
		// the backend.
		initComponents();
	}

	/**
	 * Initializes the base panel and loads the scheduled items into the UI.
	 */
	@Override
	public void init(IGMailer g, JFrame fr) {
		super.init(g, fr);
		// Runs after the base panel's init has received g, because loading reads the scheduled
		// items through _gmailer.
		loadSchedulerToUI();
	}

	/**
	 * Used only for the finer-level trace messages around the file-path Browse dialog.
	 */
	private static Logger _logger = Logger.getLogger(JPanelScheduler.class.getName());

	/**
	 * Sentinel combo entry that loadSchedulerToUI always appends last. Selecting it clears the
	 * form, and Schedule This treats it, like an empty string, as a request to add a new item
	 * rather than replace one.
	 */
	private static final String COMBO_ADD_NEW = "Add New...";

	/**
	 * Uses the same defaults that loadScheduledDTOToEditUI falls back to for null fields, giving
	 * the pattern "0 21 * * *". The zip checkbox, the move-to folder and the predictor label keep
	 * whatever they held before.
	 */
	private void cleanSchedulerEditPane() {
		_txtScheduledFileFolder.setText("");
		_txtMinute.setText("0");
		_txtHour.setText("21");
		_txtDaysOfMonths.setText("*");
		_txtMonth.setText("*");
		_txtDaysOfWeek.setText("*");
	}

	private void addOrReplaceSchedluedItemToBackend(ScheduledItemDTO scheduledItemDTO) {
		// Matching is by file path, so at most one existing entry with the new path is dropped
		// before the new one is appended. A replaced item therefore moves to the end of the
		// backend list.
		ScheduledItemDTO scheduledItemDTOFromBackend = findScheduledItemDTOByComboNameOnBackend(scheduledItemDTO.getFilePath());
		if (scheduledItemDTOFromBackend != null)
			_gmailer.getBTEDTO().getScheduledItems().remove(scheduledItemDTOFromBackend);
		_gmailer.getBTEDTO().getScheduledItems().add(scheduledItemDTO);
	}

	private ScheduledItemDTO findScheduledItemDTOByComboNameOnBackend(String scheduledItemAsString) {
		// Linear scan using exact, case-sensitive String.equals on the file path. It returns the
		// first match, or null when no item has that path.
		for (ScheduledItemDTO scheduledItemDTO : _gmailer.getBTEDTO().getScheduledItems()) {
			if (scheduledItemDTO.getFilePath().equals(scheduledItemAsString))
				return scheduledItemDTO;
		}
		return null;
	}

	private void loadSchedulerToEditScreenByCombo() {
		// The cast assumes the combo holds only Strings (paths and the sentinel). The selection is
		// null when the combo is empty.
		loadSchedulerToEditScreenByCombo((String) _jComboScheduledItems.getSelectedItem());
	}

	private void loadSchedulerToEditScreenByCombo(String scheduledItemKey) {
		ScheduledItemDTO scheduledItemDTO = findScheduledItemDTOByComboNameOnBackend(scheduledItemKey);
		// An empty key, a missing key, or a path not found in the backend leaves the fields as
		// they are. The label is still recomputed below from whatever the fields hold.
		if (scheduledItemKey != null && !scheduledItemKey.equals("") &&
				scheduledItemDTO != null) {
			loadScheduledDTOToEditUI(scheduledItemDTO);
		}
		updatePredictor();
	}

	private void removeScheduledItemFromBackend(String key) {
		// The key is a path exactly as shown in the combo, resolved to its backend item before
		// removal.
		_gmailer.getBTEDTO().getScheduledItems().remove(findScheduledItemDTOByComboNameOnBackend(key));
	}

	private ScheduledItemDTO getCurrentScheduledItemDTOFromUI(ScheduledItemDTO scheduledItemDTO) throws NumberFormatException {
		// With null, a new item is created; otherwise the given item is overwritten in place. The
		// cron fields are copied as typed, and their validity shows only in the predictor label,
		// not here.
		if (scheduledItemDTO == null)
			scheduledItemDTO = new ScheduledItemDTO();
		if (_txtScheduledFileFolder.getText() != null)
			scheduledItemDTO.setFilePath(_txtScheduledFileFolder.getText());
		if (_txtMinute.getText() != null)
			scheduledItemDTO.setMinute(_txtMinute.getText());
		if (_txtHour.getText() != null)
			scheduledItemDTO.setHour(_txtHour.getText());
		if (_txtDaysOfMonths.getText() != null)
			scheduledItemDTO.setDaysOfMonth(_txtDaysOfMonths.getText());
		if (_txtMonth.getText() != null)
			scheduledItemDTO.setMonth(_txtMonth.getText());
		if (_txtDaysOfWeek.getText() != null)
			scheduledItemDTO.setDaysOfWeek(_txtDaysOfWeek.getText());
		// The checkbox state is copied unconditionally, as a boolean has no missing case.
		scheduledItemDTO.setZipBeforeSend(_chkZipFolder.isSelected());
		if (_txtMoveToFolderAfterComplete.getText() != null)
			scheduledItemDTO.setFolderMoveToAfterComplete(_txtMoveToFolderAfterComplete.getText());

		return scheduledItemDTO;
	}

	private void loadScheduledDTOToEditUI(ScheduledItemDTO scheduledItemDTO) {
		// A null item resets the form to the defaults. Each null cron field falls back
		// individually, so an item whose hour is null shows 21 with its other values intact.
		if (scheduledItemDTO == null) {
			cleanSchedulerEditPane();
		} else {
			_txtScheduledFileFolder.setText(scheduledItemDTO.getFilePath());
			_txtMinute.setText(scheduledItemDTO.getMinute() != null ? scheduledItemDTO.getMinute() : "0");
			_txtHour.setText(scheduledItemDTO.getHour() != null ? scheduledItemDTO.getHour() : "21");
			_txtDaysOfMonths.setText(scheduledItemDTO.getDaysOfMonth() != null ? scheduledItemDTO.getDaysOfMonth() : "*");
			_txtMonth.setText(scheduledItemDTO.getMonth() != null ? scheduledItemDTO.getMonth() : "*");
			_txtDaysOfWeek.setText(scheduledItemDTO.getDaysOfWeek() != null ? scheduledItemDTO.getDaysOfWeek() : "*");

			_chkZipFolder.setSelected(scheduledItemDTO.isZipBeforeSend());
			// Copied without a fallback, unlike the cron fields.
			_txtMoveToFolderAfterComplete.setText(scheduledItemDTO.getFolderMoveToAfterComplete());

		}
		// Keeps the next-run label in step with the values just loaded.
		updatePredictor();
	}

	private boolean isCurrentJComboScheduledNew() {
		// True when the selection is the empty string or the "Add New..." sentinel, meaning no
		// stored item is selected.
		if (!(_jComboScheduledItems.getSelectedItem().equals(""))
				&&
				!(_jComboScheduledItems.getSelectedItem().equals(COMBO_ADD_NEW)))
			return false;
		return true;
	}


	private void loadSchedulerToUI() {
		// Clearing the combo makes its selection null, which the combo listener ignores.
		_jComboScheduledItems.removeAllItems();
		ScheduledItemDTO scheduledItemDTO = null;


		for (ScheduledItemDTO curScheduledItemDTO : _gmailer.getBTEDTO().getScheduledItems()) {
			// Adding to an empty combo selects that first path, which fires the combo listener and
			// loads it. Later additions leave the selection on the first path.
			_jComboScheduledItems.addItem(curScheduledItemDTO.getFilePath());
		}
		if (_gmailer.getBTEDTO().getScheduledItems().size() > 0) {
			// The selection is the first backend path here, so its item is loaded into the form
			// explicitly.
			scheduledItemDTO = findScheduledItemDTOByComboNameOnBackend((String) _jComboScheduledItems.getSelectedItem());
			loadScheduledDTOToEditUI(scheduledItemDTO);
		} else  {
			cleanSchedulerEditPane();
		}
		// Appended after loading so the sentinel is always last and is selected by default only
		// when the backend list is empty. In that case adding it fires the listener, which clears
		// the form.
		_jComboScheduledItems.addItem(COMBO_ADD_NEW);
		updatePredictor();

	}

	/**
	 * Joins the five fields with single spaces into a cron4j pattern, in cron4j's order: minute
	 * hour days-of-month month days-of-week. For example, the defaults give "0 21 * * *".
	 */
	private void updatePredictor() {
		String pattern = _txtMinute.getText() + " "
				+ _txtHour.getText() + " "
				+ _txtDaysOfMonths.getText() + " "
				+ _txtMonth.getText() + " "
				+ _txtDaysOfWeek.getText();

		try {
			// cron4j's Predictor computes the next date after now that matches the pattern. Any
			// pattern it rejects shows the raw joined text instead, so a half-typed field such as
			// an empty minute is visible to the user.
			_lblPredictor.setText("next run: " + (new Predictor(pattern)).nextMatchingDate().toString());
		} catch (InvalidPatternException e) {
			_lblPredictor.setText("Invalid pattern: " + pattern);
		}
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is
	 * always regenerated by the Form Editor.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">
	private void initComponents() {

		jPanel1 = new JPanel();
		_txtScheduledFileFolder = new JTextField();
		jLabel2 = new JLabel();
		jLabel4 = new JLabel();
		_jComboScheduledItems = new JComboBox<String>();
		jLabel5 = new JLabel();
		_txtMinute = new JTextField();
		_txtDaysOfMonths = new JTextField();
		_lblPredictor = new JLabel();
		_txtHour = new JTextField();
		jLabel3 = new JLabel();
		_txtMonth = new JTextField();
		_txtDaysOfWeek = new JTextField();
		_jButtonOK = new JButton();
		jLabel6 = new JLabel();
		_jButtonBrowse = new JButton();
		jLabel1 = new JLabel();
		_jButtonRemove = new JButton();
		_chkZipFolder = new JCheckBox();
		jLabelAfterCompleteMoveToFolder = new JLabel();
		_txtMoveToFolderAfterComplete = new JTextField();
		_jButtonMoveToFolderBrowse = new JButton();

		setBackground(new Color(255, 255, 255));

		jPanel1.setBackground(new Color(255, 255, 255));

		// Placeholder text only; init overwrites it with a loaded path or an empty string.
		_txtScheduledFileFolder.setText("c:\\somefolder\\somefile to backup");
		_txtScheduledFileFolder.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				_txtScheduledFileFolderActionPerformed(evt);
			}
		});

		jLabel2.setText("Minute");

		jLabel4.setText("Days of month");

		// Fires on user selection and also whenever this class changes the selected item, for
		// example during loadSchedulerToUI or in the Schedule This and Remove handlers.
		_jComboScheduledItems.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				_jComboScheduledItemsActionPerformed(evt);
			}
		});

		jLabel5.setText("Month");

		_txtMinute.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				_txtMinuteActionPerformed(evt);
			}
		});
		// Each cron field has a key-release listener so the next-run label follows every
		// keystroke, plus an action listener for Enter.
		_txtMinute.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent evt) {
				_txtMinuteKeyReleased(evt);
			}
		});

		_txtDaysOfMonths.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				_txtDaysOfMonthsActionPerformed(evt);
			}
		});
		_txtDaysOfMonths.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent evt) {
				_txtDaysOfMonthsKeyReleased(evt);
			}
		});

		_lblPredictor.setText("Next run:");

		_txtHour.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				_txtHourActionPerformed(evt);
			}
		});
		_txtHour.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent evt) {
				_txtHourKeyReleased(evt);
			}
		});

		jLabel3.setText("Hour");

		_txtMonth.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				_txtMonthActionPerformed(evt);
			}
		});
		_txtMonth.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent evt) {
				_txtMonthKeyReleased(evt);
			}
		});

		_txtDaysOfWeek.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				_txtDaysOfWeekActionPerformed(evt);
			}
		});
		_txtDaysOfWeek.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent evt) {
				_txtDaysOfWeekKeyReleased(evt);
			}
		});

		_jButtonOK.setText("Schedule This");
		_jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				_jButtonOKActionPerformed(evt);
			}
		});

		jLabel6.setText("Days of week");

		_jButtonBrowse.setText("Browse");
		_jButtonBrowse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				_jButtonBrowseActionPerformed(evt);
			}
		});

		jLabel1.setText("File/Folder");

		_jButtonRemove.setText("Remove");
		_jButtonRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				_jButtonRemoveActionPerformed(evt);
			}
		});

		_chkZipFolder.setBackground(new Color(255, 255, 255));
		_chkZipFolder.setText("Zip before send (unchecked for folders will send file by file)");

		jLabelAfterCompleteMoveToFolder.setText("After complete move to folder");

		// cleanSchedulerEditPane never resets this field, so the placeholder remains until an item
		// is loaded or a folder is browsed.
		_txtMoveToFolderAfterComplete.setText("c:\\somefolder\\somefile to backup");
		_txtMoveToFolderAfterComplete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				_txtMoveToFolderAfterCompleteActionPerformed(evt);
			}
		});

		_jButtonMoveToFolderBrowse.setText("Browse");
		_jButtonMoveToFolderBrowse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				_jButtonMoveToFolderBrowseActionPerformed(evt);
			}
		});

		// Rows from top to bottom: combo with Remove, path with Browse, minute, hour, days of
		// month and month, days of week, zip checkbox, move-to folder with its Browse, next-run
		// label, then Schedule This.
		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(
			jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(jPanel1Layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addGroup(jPanel1Layout.createSequentialGroup()
						.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
							.addGroup(jPanel1Layout.createSequentialGroup()
								.addComponent(jLabel1)
								.addGap(42, 42, 42)
								.addComponent(_txtScheduledFileFolder, GroupLayout.PREFERRED_SIZE, 311, GroupLayout.PREFERRED_SIZE))
							.addComponent(_jComboScheduledItems, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
							.addComponent(_jButtonBrowse, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.addComponent(_jButtonRemove, GroupLayout.DEFAULT_SIZE, 87, Short.MAX_VALUE))
						.addContainerGap(39, Short.MAX_VALUE))
					.addGroup(jPanel1Layout.createSequentialGroup()
						.addComponent(_chkZipFolder, GroupLayout.DEFAULT_SIZE, 460, Short.MAX_VALUE)
						.addGap(89, 89, 89))
					.addGroup(jPanel1Layout.createSequentialGroup()
						.addComponent(jLabelAfterCompleteMoveToFolder)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(_txtMoveToFolderAfterComplete, GroupLayout.PREFERRED_SIZE, 205, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(_jButtonMoveToFolderBrowse, GroupLayout.DEFAULT_SIZE, 114, Short.MAX_VALUE)
						.addGap(14, 14, 14))
					.addGroup(jPanel1Layout.createSequentialGroup()
						.addComponent(_lblPredictor, GroupLayout.DEFAULT_SIZE, 537, Short.MAX_VALUE)
						.addContainerGap())
					.addGroup(jPanel1Layout.createSequentialGroup()				
						.addComponent(_jButtonOK)
						.addContainerGap(449, Short.MAX_VALUE))
					.addGroup(jPanel1Layout.createSequentialGroup()
						.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
							.addGroup(GroupLayout.Alignment.LEADING, jPanel1Layout.createSequentialGroup()
								.addComponent(jLabel6)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(_txtDaysOfWeek, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE))
							.addGroup(GroupLayout.Alignment.LEADING, jPanel1Layout.createSequentialGroup()
								.addComponent(jLabel2)
								.addGap(2, 2, 2)
								.addComponent(_txtMinute, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
								.addGap(4, 4, 4)
								.addComponent(jLabel3)
								.addGap(20, 20, 20)
								.addComponent(_txtHour, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jLabel4)
						.addGap(2, 2, 2)
						.addComponent(_txtDaysOfMonths, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jLabel5)
						.addGap(3, 3, 3)
						.addComponent(_txtMonth, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE)
						.addContainerGap()))));
		jPanel1Layout.setVerticalGroup(
			jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(jPanel1Layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(_jComboScheduledItems, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(_jButtonRemove))
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jLabel1)
					.addComponent(_txtScheduledFileFolder, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(_jButtonBrowse))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jLabel2)
					.addComponent(_txtMinute, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
					.addComponent(jLabel3)
					.addComponent(_txtHour, GroupLayout.PREFERRED_SIZE, 20, Short.MAX_VALUE)
					.addComponent(jLabel4)
					.addComponent(_txtDaysOfMonths, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE)
					.addComponent(jLabel5)
					.addComponent(_txtMonth, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jLabel6)
					.addComponent(_txtDaysOfWeek, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addComponent(_chkZipFolder)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jLabelAfterCompleteMoveToFolder)
					.addComponent(_txtMoveToFolderAfterComplete, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(_jButtonMoveToFolderBrowse))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)							
				.addComponent(_lblPredictor)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addComponent(_jButtonOK)
				.addContainerGap()));

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		// The flexible gap before jPanel1 takes all extra width, so the form keeps its preferred
		// size and sits at the right edge.
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));
		// The flexible gap comes after jPanel1, so the form stays at the top.
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
	}// </editor-fold>
	/**
	 * Empty: the path text is read only when Schedule This is pressed.
	 */
	private void _txtScheduledFileFolderActionPerformed(ActionEvent evt) {
	}

	private void _jComboScheduledItemsActionPerformed(ActionEvent evt) {
		JComboBox cb = (JComboBox) evt.getSource();
		String scheduledItemKey = (String) cb.getSelectedItem();

		// A null selection occurs while the combo is being cleared or refilled.
		if (scheduledItemKey == null)
			return;

		if (scheduledItemKey.equals(COMBO_ADD_NEW)) {
			cleanSchedulerEditPane();
		} else {
			loadSchedulerToEditScreenByCombo(scheduledItemKey);
		}

	}

	private void _jButtonRemoveActionPerformed(ActionEvent evt) {
		removeScheduledItemFromBackend((String) _jComboScheduledItems.getSelectedItem());
		// The combo entry is removed only while the path field still shows the selected path. If
		// the path text was edited, the entry stays in the combo although its backend item is
		// gone.
		if (_jComboScheduledItems.getSelectedItem() != null && ((String) _jComboScheduledItems.getSelectedItem()).equals(_txtScheduledFileFolder.getText()))
			_jComboScheduledItems.removeItemAt(_jComboScheduledItems.getSelectedIndex());
		// After a removal the combo has already moved its selection to a neighbouring entry, so
		// that entry, or a cleared form for the sentinel, is shown next.
		if (isCurrentJComboScheduledNew()) {
			cleanSchedulerEditPane();
		} else {
			loadSchedulerToEditScreenByCombo();
		}
	}

	private void _jButtonOKActionPerformed(ActionEvent evt) {
		// Saving is gated on the validity result for the backend DTO. A null parent centers the
		// message on screen.
		if (!_gmailer.isLicenseValid(_gmailer.getBTEDTO()).isValid) {
			JOptionPane.showMessageDialog(null, "Available only in professional version, activate to enable");
			return;
		}

		// The item is built before the combo is changed. Setting the combo selection below fires
		// the listener, which can reload fields from the backend, and that must not alter what is
		// saved.
		ScheduledItemDTO scheduledItemDTO = getCurrentScheduledItemDTOFromUI(null);

		// For a new item, a blank placeholder at index 0 is replaced, and the new path is inserted
		// at the top and selected. An existing entry whose path was edited is replaced by the new
		// path, in the combo and in the backend.
		if (_jComboScheduledItems.getSelectedItem().equals("") || _jComboScheduledItems.getSelectedItem().equals(COMBO_ADD_NEW)) {
			if (_jComboScheduledItems.getItemAt(0).equals(""))
				_jComboScheduledItems.removeItemAt(0);
			// The new path is not yet in the backend when the selection fires the listener, so the
			// fields are normally left untouched.
			_jComboScheduledItems.insertItemAt(scheduledItemDTO.getFilePath(), 0);
			_jComboScheduledItems.setSelectedIndex(0);
		} else if (!_jComboScheduledItems.getSelectedItem().equals(scheduledItemDTO.getFilePath())) {
			Object selectedItem = _jComboScheduledItems.getSelectedItem();
			removeScheduledItemFromBackend((String) selectedItem);
			// inserted before the old entry, which then hands the selection to it
			_jComboScheduledItems.insertItemAt(scheduledItemDTO.getFilePath(), _jComboScheduledItems.getSelectedIndex());
			_jComboScheduledItems.removeItem(selectedItem);
		}
		// Runs last in every branch. When the path is unchanged, neither branch ran and the stored
		// item with that path is replaced by the one built from the form.
		addOrReplaceSchedluedItemToBackend(scheduledItemDTO);
	}

	private void _jButtonBrowseActionPerformed(ActionEvent evt) {
		// The chooser is in its default files-only mode, unlike the directories-only chooser used
		// for the move-to folder.
		JFileChooser fc = new JFileChooser();
		_logger.finer("int returnVal = fc.showOpenDialog(this)");
		int returnVal = fc.showOpenDialog(this);
		_logger.finer("if (returnVal == JFileChooser.APPROVE_OPTION)");
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile();
			// Only the text field changes; nothing is stored until Schedule This.
			_txtScheduledFileFolder.setText(file.getAbsolutePath());

		}
	}

	private void _txtMinuteActionPerformed(ActionEvent evt) {
		// Pressing Enter in any cron field recomputes the next-run label, as each sibling handler
		// below does.
		updatePredictor();
	}

	private void _txtHourActionPerformed(ActionEvent evt) {
		updatePredictor();
	}

	private void _txtDaysOfMonthsActionPerformed(ActionEvent evt) {
		updatePredictor();
	}

	private void _txtMonthActionPerformed(ActionEvent evt) {
		updatePredictor();
	}

	private void _txtDaysOfWeekActionPerformed(ActionEvent evt) {
		updatePredictor();
	}

	private void _txtMinuteKeyReleased(KeyEvent evt) {
		// Key-release handlers cover typing that does not end with Enter, so the label never lags
		// behind the field.
		updatePredictor();
	}

	private void _txtHourKeyReleased(KeyEvent evt) {
		updatePredictor();
	}

	private void _txtDaysOfMonthsKeyReleased(KeyEvent evt) {
		updatePredictor();
	}

	private void _txtMonthKeyReleased(KeyEvent evt) {
		updatePredictor();
	}

	private void _txtDaysOfWeekKeyReleased(KeyEvent evt) {
		updatePredictor();
	}

	/**
	 * Empty: the move-to folder text is read only when Schedule This is pressed.
	 */
	private void _txtMoveToFolderAfterCompleteActionPerformed(ActionEvent evt) {
	}

	private void _jButtonMoveToFolderBrowseActionPerformed(ActionEvent evt) {
		JFileChooser fc = new JFileChooser();
		// Restricted to directories, as the chosen path is stored as the folder to move into after
		// completion.
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			_txtMoveToFolderAfterComplete.setText(fc.getSelectedFile().getAbsolutePath());
		}
	}
	// Variables declaration - do not modify
	private JCheckBox _chkZipFolder;
	private JButton _jButtonBrowse;
	private JButton _jButtonMoveToFolderBrowse;
	private JButton _jButtonOK;
	private JButton _jButtonRemove;
	/**
	 * Declared raw but created as JComboBox<String>. It holds backend file paths plus the
	 * sentinel, and the handlers cast the selection to String.
	 */
	private JComboBox _jComboScheduledItems;
	/**
	 * Shows either "next run:" with the predicted date, or the rejected pattern.
	 */
	private JLabel _lblPredictor;
	private JTextField _txtDaysOfMonths;
	private JTextField _txtDaysOfWeek;
	private JTextField _txtHour;
	private JTextField _txtMinute;
	private JTextField _txtMonth;
	private JTextField _txtMoveToFolderAfterComplete;
	private JTextField _txtScheduledFileFolder;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JLabel jLabel4;
	private JLabel jLabel5;
	private JLabel jLabel6;
	private JLabel jLabelAfterCompleteMoveToFolder;
	private JPanel jPanel1;
	// End of variables declaration
}
