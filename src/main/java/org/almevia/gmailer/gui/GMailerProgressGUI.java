/*
 * Shows a fixed-size Swing window that reports the progress of an outgoing mail send. The window
 * observes an Observable: each update adds that source's value to a running byte count and turns
 * it into a progress-bar position and a percentage in the title. Text status calls change the
 * label, and a "sent!" or failure message changes the single button from Cancel to OK. The
 * constructor reads the account and the icon directory from the given IGMailer, so that object
 * must be usable before construction.
 */
package org.almevia.gmailer.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import org.easymock.EasyMock;
import org.almevia.gmailer.IGMailer;
import org.almevia.gmailer.dto.IAccountDTO;
import org.almevia.gmailer.util.ByteArrayDataSource;

public class GMailerProgressGUI extends javax.swing.JFrame implements Observer {

    private javax.swing.JPanel jPanel;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JProgressBar _jProgressBar;
    private javax.swing.JEditorPane jEditorPaneAmazon;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JLabel jLabelText;
    private javax.swing.JLabel jLabelHelp;
    private IGMailer _gmailer;

    public GMailerProgressGUI(IGMailer gmailer) {
        super();
        _gmailer = gmailer;
        initGUI();
    }

    /**
     * Sets the bar's range and resets it to zero; call this before setStatus(int) so that later
     * byte counts fall inside the range.
     */
    public void initProgress(int max) {
        _jProgressBar.setMaximum(max);
        _jProgressBar.setValue(0);
    }

    public void setStatus(String status) {
        jLabelText.setText(status);


        // Matching is case-insensitive on substrings, and "sent!" is tested first, so a status
        // containing both markers counts as finished.
        if (status.toLowerCase().indexOf("sent!") != -1) {
            setFinished();
        } else if (status.toLowerCase().indexOf("failed seding!") != -1) {
            jButtonOK.setVisible(true);
            jButtonOK.setText("OK");
            // The html wrapper lets the label draw the appended line on its own row.
            jLabelText.setText("<html>" + jLabelText.getText() + "<br>Please contact "
                    + "support@mailhelp.example" + "</html>");
        }
    }

    public void setFinished() {
        jButtonOK.setText("OK");
        jButtonOK.setVisible(true);
    }

    /**
     * The bar moves in raw units against its own maximum, while the title percentage uses the
     * gmailer's size to send, so the two can differ.
     */
    public void setStatus(int i) {

        _jProgressBar.setValue(i);
        _jProgressBar.setStringPainted(true);
        // The double cast avoids integer division: 8500 of 17000 gives 0.5, then 50%. Math.min
        // caps overshoot at 100, and a size of zero yields Infinity, which also caps to 100.
        int percent = Math.min(100, (int) ((double) i / _gmailer.get_sizeToSend() * 100));
        this.setTitle(percent + "% " + IGMailer.TITLE + " (" + _gmailer.get_gmailerDTO().getEmailTo() + ")");

    }

    private void initGUI() {
        try {
            try {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The title starts with the username; the first setStatus(int) replaces it with the
            // recipient address.
            this.setTitle(IGMailer.TITLE + " (" + _gmailer.get_gmailerDTO().getUsername() + ")");
            this.setIconImage(new ImageIcon(_gmailer.getHomeSlashBinDir() + "/../resources/gmailer.gif").getImage());

            jPanel = new JPanel();
            this.getContentPane().add(jPanel, BorderLayout.CENTER);
            // With a null layout, every child is placed only by its setBounds call.
            jPanel.setLayout(null);
            jPanel.setPreferredSize(new java.awt.Dimension(581, 231));

            jButtonOK = new JButton();
            jPanel.add(jButtonOK);
            // The same button serves as Cancel during sending and as OK afterward; either way it
            // hides and disposes the window.
            jButtonOK.setText("Cancel");
            jButtonOK.setBounds(427, 42, 70, 28);
            jButtonOK.addActionListener(new ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent evt) {

                    setVisible(false);
                    dispose();
                }
            });

            jLabelText = new JLabel();
            jPanel.add(jLabelText);
            jLabelText.setText("jLabelText");
            jLabelText.setBounds(7, 0, 441, 42);

            _jProgressBar = new JProgressBar();

            _jProgressBar.setBounds(7, 42, 413, 28);
            jPanel.add(_jProgressBar);

            jEditorPaneAmazon = new JEditorPane();
            jPanel.add(jEditorPaneAmazon);

            jPanel1 = new JPanel();
            jPanel.add(jPanel1);
            jPanel1.setBounds(7, 77, 490, 98);
            jPanel1.setLayout(null);

            jLabelHelp = new JLabel();
            jPanel1.add(jLabelHelp);
            jLabelHelp.setText("For video tutorial and help see http://tutorials.example");
            jLabelHelp.setBounds(0, 0, 266, 14);

            setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            pack();
            // Calling setSize after pack overrides the packed size with a fixed size.
            setSize(513, 132);
            setResizable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // _sizeSent is cumulative, and each notification contributes only the source's current
        // value. The cast means any other Observable type throws ClassCastException.
        _sizeSent += ((ByteArrayDataSource) o).getValue();
        setStatus(_sizeSent);
    }
    private int _sizeSent = 0;

    public void setBanner(String filePath)
            throws IOException {
        System.out.println("banner: " + filePath);

        jEditorPaneAmazon.setContentType("text/html");
    }

    /**
     * Runs a demo with mocks. replay must come before the constructor, because initGUI already
     * calls get_gmailerDTO and getHomeSlashBinDir.
     */
    public static void main(String[] args) throws Exception {

        IAccountDTO accountDTOMock = EasyMock.createMock(IAccountDTO.class);
        EasyMock.expect(accountDTOMock.getEmailTo()).andReturn("somemail@somehost.example");
        EasyMock.expect(accountDTOMock.getUsername()).andReturn("someusername");

        IGMailer gmailerMock = EasyMock.createMock(IGMailer.class);

        EasyMock.reset(gmailerMock);
        EasyMock.expect(gmailerMock.get_gmailerDTO()).andReturn(accountDTOMock);
        EasyMock.expect(gmailerMock.get_sizeToSend()).andReturn(17 * 1000);
        EasyMock.expect(gmailerMock.getRootDir()).andReturn("some root dir");
        EasyMock.expect(gmailerMock.getHomeSlashBinDir()).andReturn("dirwithimage");


        EasyMock.replay(gmailerMock);


        GMailerProgressGUI gmailerProgressGUI = new GMailerProgressGUI(gmailerMock);
        gmailerProgressGUI.initProgress(100);
        gmailerProgressGUI.setStatus("Preparing for send...");
        gmailerProgressGUI.setVisible(true);
    }
}
