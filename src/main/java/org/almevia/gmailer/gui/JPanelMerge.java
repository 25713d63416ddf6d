/*
 * A Swing panel that restores a backup in one of two ways. In the first, it downloads and merges
 * by email subject: it reads the subject, the optional zip password and the destination folder,
 * then starts a DownloadAndMergeWorker with the default account's sender address and password. In
 * the second, it merges parts already on disk: it passes the path of one split part to the
 * inherited _gmailer's merge method. Anonymous button listeners forward each click to a private
 * handler, and that handler reads the text fields only at click time. Two file choosers fill the
 * two path fields.
 */
package org.almevia.gmailer.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;

import org.almevia.gmailer.dto.IAccountDTO;

public class JPanelMerge extends JPanelBTE {

    /**
     * The logger name is the canonical class name. For a top-level class this equals getName(), so
     * the logger looked up in the download handler is this same logger.
     */
    private static Logger _logger = Logger.getLogger(JPanelMerge.class.getCanonicalName());
    private JButton _jButtonBrowse;
    private JButton _jButtonMerge;
    /**
     * Holds the path of one split part. The merge handler reads it at click time, and the user can
     * type it or fill it with the Browse button. Its initial text is a sample path, and merge
     * receives whatever text is present.
     */
    private JTextField _txtSplitFilePath;
    /**
     * The Browse button for the destination folder. Its handler opens a chooser that accepts only
     * directories.
     */
    private JButton jButton1;
    private JButton jButtonDownload;
    private JLabel jLabelChooseSplitFile;
    private JLabel jLabelDestinationFolder;
    private JLabel jLabelEmailSubject;
    private JLabel jLabelEmailSubject_2;
    private JLabel jLabelOr;
    private JLabel jLabelPassword;
    /**
     * Read with getPassword, so the zip password reaches the worker as a char array rather than a
     * String.
     */
    private JPasswordField jPasswordField;
    private JSeparator jSeparator1;
    private JTextField jTextFieldDestinationFolder;
    private JTextField jTextFieldEmailSubject;

    /**
     * All widgets, listeners and layout are built here, so the panel is complete once constructed.
     */
    public JPanelMerge() {
        initComponents();
    }

    /**
     * Switches each direct child to the given state, which covers every widget here because
     * GroupLayout adds them all to this panel. The panel's own enabled flag is left unchanged,
     * since super.setEnabled is not called.
     */
    @Override
    public void setEnabled(boolean enabled) {
        for (Component component : this.getComponents()) {
            component.setEnabled(enabled);
            
        }
    }

    /**
     * Widgets are created first because the listeners and the GroupLayout groups below refer to
     * the fields, which must not be null at that point.
     */
    private void initComponents() {

        jLabelEmailSubject = new JLabel();
        jLabelEmailSubject_2 = new JLabel();
        jTextFieldEmailSubject = new JTextField();
        jLabelPassword = new JLabel();
        jPasswordField = new JPasswordField();
        jLabelDestinationFolder = new JLabel();
        jTextFieldDestinationFolder = new JTextField();
        jButtonDownload = new JButton();
        jLabelOr = new JLabel();
        jLabelChooseSplitFile = new JLabel();
        _txtSplitFilePath = new JTextField();
        _jButtonBrowse = new JButton();
        _jButtonMerge = new JButton();
        jButton1 = new JButton();
        jSeparator1 = new JSeparator();

        // RGB 255,255,255 gives a white background.
        setBackground(new Color(255, 255, 255));

        jLabelEmailSubject.setText("Enter the subject of a backup email");

        jLabelEmailSubject_2.setText("If the backup file is split in parts, they will be automatically downloaded and merged.");

        // Pressing Enter in the subject field reaches an empty handler, so it triggers no
        // download. The same is true of the password field.
        jTextFieldEmailSubject.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jTextFieldEmailSubjectActionPerformed(evt);
            }
        });

        jLabelPassword.setText("If the backup file is zipped and is password protected, enter the password");

        jPasswordField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jPasswordFieldActionPerformed(evt);
            }
        });

        jLabelDestinationFolder.setText("Choose the destination folder");

        // Starts the whole chain in one click: read the inputs, look up the default account, then
        // run the worker.
        jButtonDownload.setText("Autodownload&Merge");
        jButtonDownload.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonDownloadActionPerformed(evt);
            }
        });

        jLabelOr.setText("Or if you've already downloaded the backup parts ...");

        jLabelChooseSplitFile.setText("Choose one of the split files and click merge");

        // Sample text shown until the user browses or types. Merge sends it as is if it is left
        // unchanged.
        _txtSplitFilePath.setText("c:\\somefolder\\somefilepart.1");

        _jButtonBrowse.setText("Browse...");
        _jButtonBrowse.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _jButtonBrowseActionPerformed(evt);
            }
        });

        _jButtonMerge.setText("Merge");
        _jButtonMerge.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _jButtonMergeActionPerformed(evt);
            }
        });

        jButton1.setText("Browse...");
        jButton1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        // Horizontally, each row sits in one leading-aligned parallel group between container
        // gaps. Fields set to DEFAULT_SIZE, a preferred width such as 499 and a maximum of
        // Short.MAX_VALUE stretch with the panel. The fixed 58-pixel gaps keep them clear of the
        // right edge. The split-path field uses PREFERRED_SIZE bounds, so it stays at 274 pixels
        // wide.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup().addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jLabelEmailSubject, GroupLayout.DEFAULT_SIZE, 557, Short.MAX_VALUE)
                                .addGroup(layout.createSequentialGroup().addComponent(jTextFieldEmailSubject, GroupLayout.DEFAULT_SIZE, 499, Short.MAX_VALUE)
                                        .addGap(58, 58, 58))
                                .addGroup(layout.createSequentialGroup()
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(jLabelPassword, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 499, Short.MAX_VALUE)
                                                .addComponent(jPasswordField, GroupLayout.DEFAULT_SIZE, 499, Short.MAX_VALUE))
                                        .addGap(58, 58, 58))
                                .addGroup(layout.createSequentialGroup()
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addGroup(layout.createSequentialGroup().addComponent(jLabelDestinationFolder)
                                                        .addPreferredGap(ComponentPlacement.RELATED, 357, GroupLayout.PREFERRED_SIZE))
                                                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(jTextFieldDestinationFolder, GroupLayout.DEFAULT_SIZE, 414, Short.MAX_VALUE)
                                                        .addPreferredGap(ComponentPlacement.RELATED).addComponent(jButton1)))
                                        .addGap(58, 58, 58))
                                .addGroup(layout.createSequentialGroup().addComponent(jButtonDownload)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(jLabelEmailSubject_2, GroupLayout.DEFAULT_SIZE, 404, Short.MAX_VALUE).addContainerGap())
                                .addGroup(layout.createSequentialGroup().addComponent(jSeparator1, GroupLayout.DEFAULT_SIZE, 547, Short.MAX_VALUE).addContainerGap())
                                .addGroup(layout.createSequentialGroup()
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addGroup(layout.createSequentialGroup().addComponent(_txtSplitFilePath, GroupLayout.PREFERRED_SIZE, 274, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(ComponentPlacement.RELATED).addComponent(_jButtonBrowse))
                                                .addComponent(jLabelChooseSplitFile).addComponent(jLabelOr)
                                                .addGroup(layout.createSequentialGroup().addComponent(_jButtonMerge, GroupLayout.PREFERRED_SIZE, 79, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(ComponentPlacement.RELATED, 280, GroupLayout.PREFERRED_SIZE))).addContainerGap(198, Short.MAX_VALUE)))));
        // Vertically, the rows run from top to bottom in the order they are read. Baseline groups
        // line each text field up with its Browse button. The separator is fixed at 10 pixels
        // tall, and the bottom gap may grow from 56 pixels to fill any extra height.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup().addContainerGap().addComponent(jLabelEmailSubject).addGap(1, 1, 1).addComponent(jTextFieldEmailSubject, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addGap(4, 4, 4).addComponent(jLabelPassword)
                        .addGap(1, 1, 1).addComponent(jPasswordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(ComponentPlacement.RELATED).addComponent(jLabelDestinationFolder).addGap(1, 1, 1)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jTextFieldDestinationFolder, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(jButton1)).addPreferredGap(ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonDownload).addComponent(jLabelEmailSubject_2)).addPreferredGap(ComponentPlacement.UNRELATED).addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE).addPreferredGap(ComponentPlacement.RELATED).addComponent(jLabelOr)
                        .addPreferredGap(ComponentPlacement.RELATED).addComponent(jLabelChooseSplitFile).addPreferredGap(ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(_txtSplitFilePath, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(_jButtonBrowse))
                        .addGap(18, 18, 18).addComponent(_jButtonMerge).addContainerGap(56, Short.MAX_VALUE)));
    }

    /**
     * Runs on the event dispatch thread when the button is clicked, so the panel does not respond
     * until _gmailer.merge returns. The string merge returns is shown in the success dialog. An
     * IOException is logged at SEVERE and reported with the path that was tried.
     */
    private void _jButtonMergeActionPerformed(ActionEvent evt) {
        try {
            String originalFile = _gmailer.merge(_txtSplitFilePath.getText());
            JOptionPane.showMessageDialog(getRootPane(), originalFile + " merged successfully!");
        } catch (IOException e) {
            _logger.log(Level.SEVERE, e.getMessage(), e);
            JOptionPane.showMessageDialog(getRootPane(), "Failed merging " + _txtSplitFilePath.getText());
        }

    }

    /**
     * Accepts only files. Cancelling or closing the dialog returns something other than
     * APPROVE_OPTION and leaves the field unchanged. Otherwise the field receives the absolute
     * path of the chosen file.
     */
    private void _jButtonBrowseActionPerformed(ActionEvent evt) {
        JFileChooser fc = new JFileChooser();
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int returnVal = fc.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = fc.getSelectedFile();
            _txtSplitFilePath.setText(file.getAbsolutePath());
        }
    }

    private void jTextFieldEmailSubjectActionPerformed(ActionEvent evt) {
    }

    /**
     * All three inputs are read when the button is clicked, so later edits do not affect a worker
     * that is already running. An empty password field yields an empty array, not null.
     */
    private void jButtonDownloadActionPerformed(ActionEvent evt) {
        try {
            String emailSubject = jTextFieldEmailSubject.getText();
            char[] password = jPasswordField.getPassword();
            String destinationFolder = jTextFieldDestinationFolder.getText();

            // The Gmail credentials come from the default account, not from this panel. Only the
            // archive password is entered here.
            IAccountDTO defaultAccount = _gmailer.getDefaultAccount();

            (new DownloadAndMergeWorker(_gmailer, defaultAccount.getEmailFrom(), defaultAccount.getPassword(), emailSubject, password, destinationFolder)).execute();


        } catch (DownloadAndMergeWorkerException ex) {
            // Logged with a null message, so the log record carries only the exception. The dialog
            // then shows that exception's own message. Only DownloadAndMergeWorkerException is
            // caught, which comes from building or executing the worker.
            Logger.getLogger(JPanelMerge.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(this.getRootPane(), ex.getMessage());
        }

    }

    private void jPasswordFieldActionPerformed(ActionEvent evt) {
    }

    /**
     * Same flow as the split-file Browse handler, except that only directories can be chosen. The
     * chosen folder's absolute path replaces the destination text.
     */
    private void jButton1ActionPerformed(ActionEvent evt) {
        JFileChooser fc = new JFileChooser();
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int returnVal = fc.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = fc.getSelectedFile();
            jTextFieldDestinationFolder.setText(file.getAbsolutePath());
        }
    }
}
