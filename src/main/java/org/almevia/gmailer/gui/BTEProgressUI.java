/*
 * Shows a Swing window that tracks an email backup being sent and shows a banner page that depends
 * on the license state. It observes a ByteArrayDataSource: each notification adds the reported
 * byte count to a running total, which drives the progress bar text and the window title. Status
 * strings switch the Cancel button to OK when the send ends or fails. The button sets a cancel
 * flag, and the data source is cancelled on its next notification. Banner links and the register
 * button open pages through rundll32.
 */
package org.almevia.gmailer.gui;

import java.io.IOException;
import java.util.Observable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JProgressBar;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;

import org.almevia.gmailer.IGMailer;
import org.almevia.gmailer.util.ByteArrayDataSource;
import org.almevia.gmailer.util.Encrypter;

public class BTEProgressUI extends javax.swing.JFrame implements java.util.Observer {

    /**
     * Shared by every instance; status text and link errors all go to this logger.
     */
    private static Logger _logger = Logger.getLogger(BTEProgressUI.class.getCanonicalName());
    /**
     * Set only by the button handler; update() reads it, so a cancel takes effect at the data
     * source's next notification.
     */
    private boolean _canceled = false;
    private IGMailer _gmailer;
    /**
     * Running total of bytes reported through update(); nothing here resets it, so the count
     * starts at zero only in a fresh window.
     */
    private int _sizeSent;
    private JButton _jButtonOK;
    private JButton _jButtonRegister;
    private JEditorPane _jEditorPaneBanner;
    private JProgressBar _jProgressBar;

    /**
     * The no-arg constructor must run first so the widgets exist; _gmailer must then be set before
     * customInitComponents, which reads the license and DTO from it.
     */
    public BTEProgressUI(IGMailer gmailer) {
        this();
        _gmailer = gmailer;
        customInitComponents();
    }

    private void logStatus(String statusText) {
        _logger.info(statusText);
    }

    /**
     * Matching is case-insensitive and by substring: text containing "sent!" finishes the window
     * and raises a tray message, a second marker text only shows the OK button, and any other text
     * is just logged.
     */
    public void setStatus(String status) {
        this.logStatus(status);
        if (status.toLowerCase().indexOf("sent!") != -1) {
            setFinished();
            _gmailer.showTrayMessage("Backup To Email send complete!", status);
        } else if (status.toLowerCase().indexOf("failed seding!") != -1) {
            _jButtonOK.setVisible(true);
            _jButtonOK.setText("OK");
            logStatus("Please contact info@product.example");

        }
    }

    /**
     * Only sets the bar's maximum and resets it; the percentage shown by setStatus(int) is worked
     * out from the mailer's size to send, not from this maximum.
     */
    public void initProgress(int max) {
        _jProgressBar.setMaximum(max);
        _jProgressBar.setValue(0);
        _jProgressBar.setStringPainted(true);
    }

    /**
     * Only the label changes; the button keeps the same handler, which sets the cancel flag and
     * disposes the window.
     */
    public void setFinished() {
        _jButtonOK.setText("OK");
        _jButtonOK.setVisible(true);
    }

    public void setStatus(int value) {
        _jProgressBar.setValue(value);
        // Division is done in double and capped at 100: 512 bytes of 2048 gives 25%; with a size
        // of zero, any bytes sent give infinity, which the int cast and min turn into 100.
        int percent = Math.min(100, (int) ((double) value / _gmailer.get_sizeToSend() * 100.0));
        _jProgressBar.setString(percent + "% " + _gmailer.getFileNameToSend());
        this.setTitle(percent + "% " + IGMailer.TITLE + " (" + _gmailer.get_gmailerDTO().getEmailTo() + ")");
    }

    @Override
    public void update(Observable o, Object arg) {
        // The cancel flag is checked before this notification's bytes are added, so the data
        // source is told to cancel on the first notification after the button is pressed.
        if (_canceled) {
            ((ByteArrayDataSource) o).cancel();
            this.setVisible(false);
            dispose();
        }
        _sizeSent += ((ByteArrayDataSource) o).getValue();
        setStatus(_sizeSent);
    }

    public BTEProgressUI() {
        initComponents();
    }

    /**
     * Runs after the widgets are built; a valid license relabels the register button, and the
     * title and icon come from the mailer's DTO and install directory.
     */
    private void customInitComponents() {
        if (_gmailer.isLicenseValid().isValid) {
            _jButtonRegister.setText("HomePage");
        }
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        String title = IGMailer.TITLE + " (" + _gmailer.get_gmailerDTO().getUsername() + ")";
        logStatus("Status " + title);
        setTitle(title);
        // The icon is read from a resources folder beside the mailer's bin directory.
        setIconImage(new ImageIcon(_gmailer.getHomeSlashBinDir() + "/../resources/gmailer.png").getImage());
        initBanner();
    }

    /**
     * Loads the banner page into the read-only HTML pane; any failure to load it is logged and the
     * pane stays empty.
     */
    private void initBanner() {
        try {
            _jEditorPaneBanner.setEditable(false);
            // A valid license with zero or fewer days left, or a valid license with a non-empty
            // activation key, picks the decrypted page; a valid license with 5 days left and no
            // key, or any invalid license, picks the other page.
            if (_gmailer.isLicenseValid().isValid && (_gmailer.isLicenseValid().daysLeft <= 0 || (_gmailer.getBTEDTO().getActivationKey() != null && !_gmailer.getBTEDTO().getActivationKey().equals("")))) {
                _jEditorPaneBanner.setPage(Encrypter.getInstance().decrypt("QjYJanMFVt0vh5CRw6S7oJb/2SWPz4TIjI1WWX+rMX8="));
            } else {
                _jEditorPaneBanner.setPage("http://www.product.example/banner2.html");
            }
        } catch (Exception ex) {
            Logger.getLogger(BTEProgressUI.class.getName()).log(Level.SEVERE, null, ex);


        }
    }

    /**
     * Builds the widgets and layout; the action button starts as "Cancel" and becomes "OK" only
     * through setStatus or setFinished.
     */
    private void initComponents() {

        _jProgressBar = new javax.swing.JProgressBar();
        _jButtonOK = new javax.swing.JButton();
        _jEditorPaneBanner = new javax.swing.JEditorPane();
        _jButtonRegister = new javax.swing.JButton();

        // Closing the window from its frame only disposes it; the cancel flag is set by the button
        // alone.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setLocationByPlatform(true);
        setResizable(false);
        addWindowListener(new java.awt.event.WindowAdapter() {

            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }
        });

        _jProgressBar.setStringPainted(true);

        _jButtonOK.setText("Cancel");
        _jButtonOK.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                _jButtonOKActionPerformed(evt);
            }
        });

        _jEditorPaneBanner.setContentType("text/html");
        _jEditorPaneBanner.setEditable(false);
        _jEditorPaneBanner.addMouseListener(new java.awt.event.MouseAdapter() {

            public void mouseClicked(java.awt.event.MouseEvent evt) {
                _jEditorPaneBannerMouseClicked(evt);
            }
        });
        _jEditorPaneBanner.addHyperlinkListener(new javax.swing.event.HyperlinkListener() {

            public void hyperlinkUpdate(javax.swing.event.HyperlinkEvent evt) {
                _jEditorPaneBannerHyperlinkUpdate(evt);
            }
        });

        _jButtonRegister.setBackground(new java.awt.Color(51, 255, 51));
        _jButtonRegister.setFont(new java.awt.Font("Tahoma", 1, 11));
        _jButtonRegister.setText("Upgrade!");
        _jButtonRegister.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                _jButtonRegisterActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The banner spans the full width, and the bar stretches on one row with the register and
        // action buttons to its right.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(_jEditorPaneBanner, GroupLayout.DEFAULT_SIZE, 456, Short.MAX_VALUE).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(_jProgressBar, GroupLayout.DEFAULT_SIZE, 328, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(_jButtonRegister).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(_jButtonOK)));
        // The bar and both buttons share a baseline row above a banner fixed at 80 pixels high.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(_jProgressBar, GroupLayout.DEFAULT_SIZE, 23, Short.MAX_VALUE).addComponent(_jButtonOK).addComponent(_jButtonRegister)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(_jEditorPaneBanner, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)));
        pack();
    }

    /**
     * Only the flag is set here; sending is stopped later by update(), which cancels the data
     * source.
     */
    private void _jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {
        this.setVisible(false);
        _canceled = true;
        this.dispose();

    }

    private void formWindowClosed(java.awt.event.WindowEvent evt) {
    }

    private void _jEditorPaneBannerMouseClicked(java.awt.event.MouseEvent evt) {
    }

    private void _jEditorPaneBannerHyperlinkUpdate(javax.swing.event.HyperlinkEvent evt) {
        // Only a click (ACTIVATED) is acted on; hover enter and exit events are ignored.
        if (evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            java.net.URL url = evt.getURL();
            if (!isWebUrl(url)) {
                _logger.warning("Ignoring banner link: " + (url != null ? url : evt.getDescription()));
                return;
            }
            try {
                // Passing the command as an array keeps the URL a single argument, so spaces in it
                // cannot split it into more arguments.
                Runtime.getRuntime().exec(new String[]{"rundll32.exe", "url.dll,FileProtocolHandler", url.toExternalForm()});
            } catch (IOException ex) {
                _logger.log(Level.SEVERE, ex.getMessage(), ex);
            }
        }

    }

    /**
     * True only for http or https, compared case-insensitively; a null URL or protocol gives
     * false.
     */
    private static boolean isWebUrl(java.net.URL url) {
        if (url == null || url.getProtocol() == null) {
            return false;
        }
        String protocol = url.getProtocol().toLowerCase();
        return protocol.equals("http") || protocol.equals("https");
    }

    /**
     * A valid license opens the home page; otherwise the purchase page is opened.
     */
    private void _jButtonRegisterActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            if (_gmailer.isLicenseValid().isValid) {
                Runtime.getRuntime().exec("rundll32.exe url.dll,FileProtocolHandler http://product.example");
            } else {
                Runtime.getRuntime().exec("rundll32.exe url.dll,FileProtocolHandler http://product.example/buy.html");
            }
        } catch (IOException ex) {
            _logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    public static void main(String[] args) {
        // Prints the decryption of a fixed encrypted string to standard output.
        System.out.println(Encrypter.getInstance().decrypt("QjYJanMFVt3X8X6cudgvLkgfUhcZc1m8"));

    }
}
