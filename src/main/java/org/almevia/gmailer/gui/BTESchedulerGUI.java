/*
 * Builds a frame for scheduling backups of one file, with widgets placed at fixed pixel positions
 * in a null layout. init must be called with the mailer before use, as the no-arg frame has no
 * components and doSave writes into the mailer's DTO. The form holds a file path, a masked hour
 * and a period chosen from BackupEveryEnum labels. The Add button appends a row to a table that
 * starts with one placeholder row, while doSave stores only the form's values. The widgets built
 * by getter methods are created on the first call, and later calls return the same instance.
 */
package org.almevia.gmailer.gui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.MaskFormatter;

import org.almevia.gmailer.IGMailer;
import org.almevia.gmailer.dto.ScheduledItemDTO;

public class BTESchedulerGUI extends javax.swing.JFrame {

    private JPanel _jPanelScheduler;
    private JComboBox _jComboBoxEvery;
    private JLabel jLabelTitle;
    private JLabel jLabelHour;
    private JLabel _jLabelPeriod;
    private JTextField _jTextFieldFileOrFolder;
    private JLabel jLabelFileOrFolder;
    private JButton jButtonChooseFile;
    private IGMailer _gmailer;
    private JTable _jTableScheduledBackups;

    /**
     * Each period is in milliseconds, and the long suffix on the last factor keeps the total from
     * overflowing int: a day is 86,400,000, and a month is 86,400,000 × 30 = 2,592,000,000, which
     * exceeds the largest int.
     */
    public enum BackupEveryEnum {

        EVERY_DAY("Every Day", 1000 * 60 * 60 * 24L),
        EVERY_OTHER_DAY("Every Other Day", 1000 * 60 * 60 * 48L),
        EVERY_WEEK("Every Week", 1000 * 60 * 60 * 24 * 7L),
        EVERY_MONTH("Every Month", 1000 * 60 * 60 * 24 * 30L);
        private String _label;
        private long _period;

        BackupEveryEnum(String label, long period) {
            _label = label;
            _period = period;
        }

        public String getLabel() {
            return _label;
        }

        public long getPeriod() {
            return _period;
        }
    }
    /**
     * Row vectors behind the table; the JTable built from them uses a DefaultTableModel, so rows
     * added through the model show up here too.
     */
    private Vector<Vector<String>> _tableData = new Vector<Vector<String>>();
    private JScrollPane _jScrollPaneTable;
    private JButton _jButtonEdit;
    private JButton _jButtonRemove;
    private JButton _jButtonAdd;
    private JFormattedTextField _jFormattedTextFieldHour;

    public JPanel getJPanelScheduler() {
        return _jPanelScheduler;
    }

    /**
     * The mailer is stored before initGUI so that doSave can later reach its DTO.
     */
    public void init(IGMailer gmailer) {
        _gmailer = gmailer;
        initGUI();
    }

    /**
     * Each block creates one widget, adds it to the panel and places it by setBounds; any
     * exception while building is printed and the frame is left partly built.
     */
    private void initGUI() {
        try {
            getContentPane().setLayout(null);
            {
                _jPanelScheduler = new JPanel();
                _jPanelScheduler.setLayout(null);
                getContentPane().add(_jPanelScheduler);
                _jPanelScheduler.setBounds(12, 7, 496, 313);
                {
                    jButtonChooseFile = new JButton();
                    _jPanelScheduler.add(jButtonChooseFile);
                    jButtonChooseFile.setText("Browse...");
                    jButtonChooseFile.setBounds(329, 46, 86, 21);
                    jButtonChooseFile.addActionListener(new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent evt) {
                            JFileChooser fc = new JFileChooser();
                            fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
                            int returnVal = fc.showOpenDialog(BTESchedulerGUI.this);

                            if (returnVal == JFileChooser.APPROVE_OPTION) {
                                File file = fc.getSelectedFile();
                                _jTextFieldFileOrFolder.setText(file.getAbsolutePath());
                            }
                        }
                    });
                }
                {
                    jLabelFileOrFolder = new JLabel();
                    _jPanelScheduler.add(jLabelFileOrFolder);
                    jLabelFileOrFolder.setText("File or folder to backup");
                    jLabelFileOrFolder.setBounds(12, 49, 110, 14);
                }
                {
                    _jTextFieldFileOrFolder = new JTextField();
                    _jPanelScheduler.add(_jTextFieldFileOrFolder);
                    _jTextFieldFileOrFolder.setBounds(129, 46, 194, 21);
                }
                {
                    _jLabelPeriod = new JLabel();
                    _jPanelScheduler.add(_jLabelPeriod);
                    _jLabelPeriod.setText("Backup Every");
                    _jLabelPeriod.setBounds(12, 135, 89, 14);
                }
                {
                    jLabelHour = new JLabel();
                    _jPanelScheduler.add(jLabelHour);
                    jLabelHour.setText("Hour to backup on");
                    jLabelHour.setBounds(12, 92, 105, 14);
                }
                {
                    jLabelTitle = new JLabel();
                    _jPanelScheduler.add(jLabelTitle);
                    jLabelTitle.setText("Schedule your backups");
                    jLabelTitle.setBounds(12, 12, 159, 14);
                    jLabelTitle.setFont(new java.awt.Font("Tahoma", 1, 11));
                }
                {
                    ComboBoxModel jComboBoxEveryModel =
                            new DefaultComboBoxModel(
                            new String[]{"Every Day", "Every Other Day", "Every Week", "Every Month"});
                    _jComboBoxEvery = new JComboBox();
                    _jPanelScheduler.add(_jComboBoxEvery);
                    _jComboBoxEvery.setModel(jComboBoxEveryModel);
                    _jComboBoxEvery.setBounds(129, 132, 108, 21);
                }

                // The mask allows only four digits around a colon, so "12:00" fits but no range
                // check stops a value such as "99:99".
                _jFormattedTextFieldHour = new JFormattedTextField(createHourFormatter());
                _jPanelScheduler.add(_jFormattedTextFieldHour);
                // The scroll pane builds the table on first use, so the table exists before the
                // Add button's listener can touch it.
                _jPanelScheduler.add(getJScrollPane1());
                _jPanelScheduler.add(getJButtonAdd());
                _jPanelScheduler.add(get_jButtonRemove());
                _jPanelScheduler.add(get_jButtonEdit());
                _jFormattedTextFieldHour.setText("12:00");
                _jFormattedTextFieldHour.setBounds(129, 92, 34, 21);
            }
            setSize(516, 359);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * A mask that fails to parse ends the whole process with exit code -1 rather than returning
     * null.
     */
    private MaskFormatter createHourFormatter() {
        MaskFormatter formatter = null;
        try {
            formatter = new MaskFormatter("##:##");
        } catch (java.text.ParseException exc) {
            System.err.println("formatter is bad: " + exc.getMessage());
            System.exit(-1);
        }
        return formatter;
    }

    /**
     * Builds one ScheduledItemDTO from the form fields and replaces the mailer's scheduled item
     * list with a list holding only that item; the table's rows are not read here.
     */
    public void doSave() {
        ScheduledItemDTO scheduledItemDTO = new ScheduledItemDTO();
        if (_jTextFieldFileOrFolder.getText() != null) {
            scheduledItemDTO.setFilePath(_jTextFieldFileOrFolder.getText());
        }
        if (_jFormattedTextFieldHour.getText() != null) {
            scheduledItemDTO.setTime(_jFormattedTextFieldHour.getText());
        }
        // The combo shows the labels of BackupEveryEnum; the chosen one's period is stored.
        for (BackupEveryEnum every : BackupEveryEnum.values()) {
            if (every.getLabel().equals(_jComboBoxEvery.getSelectedItem())) {
                scheduledItemDTO.setPeriod(every.getPeriod());
            }
        }

        List<ScheduledItemDTO> scheduledItemsDTOs = new ArrayList<ScheduledItemDTO>();
        scheduledItemsDTOs.add(scheduledItemDTO);
        _gmailer.getBTEDTO().setScheduledItems(scheduledItemsDTOs);
    }

    /**
     * On first use the table is built from _tableData with three column names and one placeholder
     * row; later calls return the same table.
     */
    private JTable getJTable1() {
        if (_jTableScheduledBackups == null) {
            String[] columns;
            String[][] data = {
                {"example1", "example1", "example1"},
                {"example1", "example1", "example1"},};
            columns = new String[]{
                "File1/Folder", "Last Run", "Next Run"
            };
            Vector<String> columnsAsVector = new Vector<String>();
            columnsAsVector.add("File/Folder");
            columnsAsVector.add("Last Run");
            columnsAsVector.add("Next Run");
            Vector<String> firstRow = new Vector<String>();
            firstRow.add("ex1");
            firstRow.add("ex2");
            firstRow.add("ex3");
            _tableData.add(firstRow);
            // The Vector constructor wraps the given vectors in a DefaultTableModel, which the Add
            // button's cast relies on.
            _jTableScheduledBackups = new JTable(_tableData, columnsAsVector);
            _jTableScheduledBackups.setFillsViewportHeight(true);
            _jTableScheduledBackups.setPreferredScrollableViewportSize(new Dimension(500, 70));
        }
        return _jTableScheduledBackups;
    }

    /**
     * Wraps the table in a scroll pane at fixed bounds under the form.
     */
    private JScrollPane getJScrollPane1() {
        if (_jScrollPaneTable == null) {

            _jScrollPaneTable = new JScrollPane(getJTable1());
            _jScrollPaneTable.setBounds(24, 172, 391, 108);
            // The field is assigned before these calls, so getJScrollPane1 returns the new pane at
            // once instead of recursing.
            getJScrollPane1().getHorizontalScrollBar().setPreferredSize(new Dimension(29, 107));
            getJScrollPane1().getHorizontalScrollBar().setPreferredSize(new Dimension(22, 105));
        }
        return _jScrollPaneTable;
    }

    /**
     * Each click appends a row holding the current path text and two placeholder cells to the
     * table's model.
     */
    private JButton getJButtonAdd() {
        if (_jButtonAdd == null) {
            _jButtonAdd = new JButton();
            _jButtonAdd.setText("Add");
            _jButtonAdd.setBounds(329, 132, 86, 21);

            _jButtonAdd.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent evt) {
                    Vector<String> newItemTableRowData = new Vector<String>();
                    newItemTableRowData.add(_jTextFieldFileOrFolder.getText());
                    newItemTableRowData.add("Last Run");
                    newItemTableRowData.add("Next Run");
                    ((DefaultTableModel) _jTableScheduledBackups.getModel()).addRow(newItemTableRowData);
                    _jTableScheduledBackups.repaint();
                }

            });
        }
        return _jButtonAdd;
    }

    /**
     * Created once and placed at the left of the bottom row under the table.
     */
    private JButton get_jButtonRemove() {
        if (_jButtonRemove == null) {
            _jButtonRemove = new JButton();
            _jButtonRemove.setText("Remove");
            _jButtonRemove.setBounds(24, 292, 77, 21);
        }
        return _jButtonRemove;
    }

    /**
     * Created once and placed to the right of the Remove button.
     */
    private JButton get_jButtonEdit() {
        if (_jButtonEdit == null) {
            _jButtonEdit = new JButton();
            _jButtonEdit.setText("Edit");
            _jButtonEdit.setBounds(112, 292, 73, 21);
        }
        return _jButtonEdit;
    }

    /**
     * Runs without a mailer, so only the layout can be tried; doSave has no DTO to write into
     * here.
     */
    public static void main(String[] args) {
        BTESchedulerGUI bteSchedulerGUI = new BTESchedulerGUI();
        bteSchedulerGUI.setVisible(true);
        // packed before initGUI sets the size, as the null layout has no preferred size to pack to
        bteSchedulerGUI.pack();
        bteSchedulerGUI.initGUI();

    }
}
