/*
 * Saves mail account settings from the settings screens into the shared IGMailer, can send a test
 * email and report the result in dialogs, and checks the activation license to enable or disable
 * the paid panels. All state lives in static fields, so the gmailer set by whichever constructor
 * ran last is the one every instance uses. The simple-settings frame and the panel set come from
 * different constructors, and doSave(boolean) needs both to have run. Four LastUpdatedFrom flags
 * decide which screen's credentials doSave(boolean) takes. Each save writes through saveBTEDTO
 * before any test email is sent.
 */
package org.almevia.gmailer.gui;

import com.garreto.rac.MainFrame;
import com.garreto.rac.panel.ComponentPanel;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.almevia.gmailer.IGMailer;
import org.almevia.gmailer.LicenseStatus;
import org.almevia.gmailer.dto.BTEDTO;
import org.almevia.gmailer.dto.IAccountDTO;
import org.almevia.gmailer.dto.IBTEDTO;
import org.almevia.gmailer.util.TDStringUtils;

public class UIHelper
{
    /**
     * Shown in a dialog by both doSave methods when testEmailAccount returns null, meaning the
     * test passed.
     */
    public static final String ALL_SET_TEXT = "All set, right click any flie/folder and choose Backup To Email";
    /**
     * Every field here is static, so all instances share one gmailer and one set of panels, and a
     * new instance overwrites what an earlier one stored.
     */
    private static IGMailer _gmailer;
    private static JPanelGmailDetails jPanelGmailDeails;
    private static JPanelZip jPanelZip;
    private static JPanelAdvanced jPanelAdvanced;
    private static JPanelOtherEmail jPanelOtherEmail;
    private static JPanelActivate jPanelActivate;
    private static JPanelMerge jPanelMerge;
    private static JPanelScheduler jPanelScheduler;
    private static JPanelMoreTargetEmails jPanelMoreTargetEmails;
    private static JFrame frmMain;
    /**
     * Set only by the two-argument constructor; doSave(boolean) calls init on it after saving, so
     * that constructor must also have run.
     */
    public static BTEJFrameSimpleSettings frmSimpleSettings;

    /**
     * Names the screen that last edited a credential field. doSave(boolean) only tests
     * GmailScreen, OtherEmailScreen and AdvancedEmailScreen, so None and SimpleScreen fall through
     * to the stored account values.
     */
    public static enum LastUpdatedFrom
    {
        None,
        SimpleScreen,
        GmailScreen,
        OtherEmailScreen,
        AdvancedEmailScreen;
    };

    /**
     * All four flags start as None, which makes doSave(boolean) keep the default account's stored
     * username, password and addresses until a flag is changed.
     */
    public static LastUpdatedFrom usernameUpdatedFrom = LastUpdatedFrom.None;
    public static LastUpdatedFrom passwordUpdatedFrom = LastUpdatedFrom.None;
    public static LastUpdatedFrom emailFromUpdatedFrom = LastUpdatedFrom.None;

    /**
     * Only OtherEmailScreen is tested for this flag, and only when none of the other three flags
     * matched.
     */
    public static LastUpdatedFrom emailTargetUpdatedFrom = LastUpdatedFrom.None;

    /**
     * Stores the gmailer and the simple settings frame but leaves the panels and main frame
     * untouched, so on its own it only supports doSave(String, String).
     */
    public UIHelper( IGMailer gmailer, BTEJFrameSimpleSettings jframe )
    {
        UIHelper._gmailer = gmailer;
        UIHelper.frmSimpleSettings = jframe;
    }

    /**
     * Stores the gmailer, every panel and the main frame in the shared static fields;
     * frmSimpleSettings is not set here.
     */
    public UIHelper( IGMailer gmailer,
                     JPanelGmailDetails aJPanelGmailDetails,
                     JPanelZip jPanelZip,
                     JPanelAdvanced jPanelAdvanced,
                     JPanelOtherEmail jPanelOtherEmail,
                     JPanelActivate jPanelActivate,
                     JPanelMerge jPanelMerge,
                     JPanelScheduler jPanelScheduler,
                     JPanelMoreTargetEmails jPanelMoreTargetEmails,
                     JFrame frmMain )
    {
        UIHelper._gmailer = gmailer;

        UIHelper.jPanelGmailDeails = aJPanelGmailDetails;
        UIHelper.jPanelZip = jPanelZip;
        UIHelper.jPanelAdvanced = jPanelAdvanced;
        UIHelper.jPanelOtherEmail = jPanelOtherEmail;
        UIHelper.jPanelActivate = jPanelActivate;
        UIHelper.jPanelMerge = jPanelMerge;
        UIHelper.jPanelScheduler = jPanelScheduler;
        UIHelper.jPanelMoreTargetEmails = jPanelMoreTargetEmails;
        UIHelper.frmMain = frmMain;

    }

    /**
     * Saves a Gmail-only account from a username and password, fixing the server to smtp.gmail.com
     * with SSL on port 465 and authentication on, then always sends a test email. A failed test
     * shows a dialog and throws UIHelperException to the caller, while file and I/O errors are
     * logged and reported in a dialog without being rethrown.
     */
    public void doSave( String gmailUsername,
                        String gmailPassword ) throws UIHelperException
    {
        try
        {
            //eliminate @gmail.com if after username
            String gmailUsernameDeduced = TDStringUtils.substringBefore( gmailUsername, "@gmail.com" );

            IAccountDTO accountDTO = _gmailer.getDefaultAccount(  );
            // If nothing remains after cutting off the suffix, the whole entry is kept, so the
            // addresses below are built from the raw input.
            if ( TDStringUtils.isEmpty( gmailUsernameDeduced ) )
            {
                gmailUsernameDeduced = gmailUsername;
            }
            // Sender and recipient become the same Gmail address, so backups are mailed to the
            // account itself.
            accountDTO.setEmailFrom( gmailUsernameDeduced + "@gmail.com" );
            accountDTO.setEmailTo( gmailUsernameDeduced + "@gmail.com" );
            accountDTO.setSmtpServer( "smtp.gmail.com" );
            accountDTO.setAuthentication( true );
            accountDTO.setSSL( true );
            accountDTO.setUsername( gmailUsernameDeduced );
            accountDTO.setPassword( gmailPassword );

            //defaults below
            accountDTO.setSmtpPort( 465 );
            accountDTO.setMaxAttachmentSize( 10L );
            accountDTO.setAskForTargetEmail( false );
            accountDTO.setDefaultAccount( true );

            // Startup launch is switched off and a fixed subject prefix is set on the shared
            // BTEDTO before it is saved.
            _gmailer.getBTEDTO(  ).setIsStartAtStartup( false );
            _gmailer.getBTEDTO(  ).setSubjectPrefix( "BackupToEmail: " );

            Logger.getLogger( ComponentPanel.class.getName(  ) ).finer( "GMAILER BTEUI" + _gmailer );
            // Settings are persisted before the test, so they stay saved even when the test fails.
            _gmailer.saveBTEDTO( _gmailer.getBTEDTO(  ) );

            String emailVerificationMessage = _gmailer.testEmailAccount( accountDTO );

            // A null message means the test succeeded; any other value is the error text that is
            // shown and then thrown.
            if ( emailVerificationMessage != null )
            {
                JOptionPane.showMessageDialog( null,
                                               "There was an error during the email address verification:\n"
                                               + emailVerificationMessage );
                throw new UIHelperException( emailVerificationMessage );
            } else
            {
                JOptionPane.showMessageDialog( null, ALL_SET_TEXT );
            }
        } catch ( FileNotFoundException ex )
        {
            // FileNotFoundException is a subclass of IOException, so it has to be caught first;
            // both handlers log and show the same failure message.
            Logger.getLogger( ComponentPanel.class.getName(  ) ).log( Level.SEVERE,
                                                                      null,
                                                                      ex );
            JOptionPane.showMessageDialog( null,
                                           "Failed saving details contact support@mailer.example" );
        } catch ( IOException ex )
        {
            Logger.getLogger( ComponentPanel.class.getName(  ) ).log( Level.SEVERE,
                                                                      null,
                                                                      ex );
            JOptionPane.showMessageDialog( null,
                                           "Failed saving details contact support@mailer.example" );
        }
    }

    /**
     * Builds the default account from the full settings screens, saves it, refreshes both frames,
     * and sends a test email only when validate is true. A failed test throws UIHelperException,
     * while any other exception, including one from an unset panel or frame, is logged and shown
     * in a dialog and the method returns normally.
     */
    public void doSave( boolean validate ) throws UIHelperException
    {
        try
        {
            String gmailUsernameDeduced = null;

            String emailFrom = null;
            String emailTo = null;
            String username = null;
            String password = null;
            IAccountDTO accountDTO = _gmailer.getDefaultAccount(  );

            // Checks run in a fixed priority: a username or password edited on the Gmail screen
            // wins, then the other email screen, then a sender edited on the advanced screen, then
            // a target edited on the other email screen, else the stored account values.
            if ( usernameUpdatedFrom.equals( LastUpdatedFrom.GmailScreen ) ||
                 passwordUpdatedFrom.equals( LastUpdatedFrom.GmailScreen ) )
            {
                //eliminate @gmail.com if after username
                gmailUsernameDeduced = TDStringUtils.substringBefore( UIHelper.jPanelGmailDeails.getGMailUsername(  ),
                                                                      "@gmail.com" );
                // Unlike doSave(String, String), an empty result of the suffix cut is not replaced
                // with the raw entry here.
                emailFrom = gmailUsernameDeduced + "@gmail.com";
                emailTo = gmailUsernameDeduced + "@gmail.com";
                username = gmailUsernameDeduced;
                password = UIHelper.jPanelGmailDeails.getGMailPassword(  );
            } else if ( usernameUpdatedFrom.equals( LastUpdatedFrom.OtherEmailScreen ) ||
                        passwordUpdatedFrom.equals( LastUpdatedFrom.OtherEmailScreen ) )
            {
                username = jPanelOtherEmail.getUsername(  );
                password = jPanelOtherEmail.getPassword(  );
                // The sender comes from the advanced panel while login and recipient come from the
                // other email panel.
                emailFrom = jPanelAdvanced.getEmailFrom(  );
                emailTo = jPanelOtherEmail.getEmailTo(  );
            } else if ( emailFromUpdatedFrom.equals( LastUpdatedFrom.AdvancedEmailScreen ) )
            {
                username = jPanelOtherEmail.getUsername(  );
                password = jPanelOtherEmail.getPassword(  );
                emailFrom = jPanelAdvanced.getEmailFrom(  );
                emailTo = jPanelOtherEmail.getEmailTo(  );
            } else if ( emailTargetUpdatedFrom.equals( LastUpdatedFrom.OtherEmailScreen ) )
            {
                username = jPanelOtherEmail.getUsername(  );
                password = jPanelOtherEmail.getPassword(  );
                // The sender is set to the target address, so both from and to equal the other
                // email panel's target.
                emailFrom = jPanelOtherEmail.getEmailTo(  );
                emailTo = jPanelOtherEmail.getEmailTo(  );
            } else
            {
                // Re-reads the current default account, leaving its credentials and addresses as
                // they were.
                username = _gmailer.getDefaultAccount(  ).getUsername(  );
                password = _gmailer.getDefaultAccount(  ).getPassword(  );
                emailFrom = _gmailer.getDefaultAccount(  ).getEmailFrom(  );
                emailTo = _gmailer.getDefaultAccount(  ).getEmailTo(  );
            }

            accountDTO.setEmailTo( emailTo );
            accountDTO.setEmailFrom( emailFrom );
            // These Gmail values for server, authentication and SSL are replaced further down by
            // the other email panel's values.
            accountDTO.setSmtpServer( "smtp.gmail.com" );
            accountDTO.setAuthentication( true );
            accountDTO.setSSL( true );
            accountDTO.setUsername( username );
            accountDTO.setPassword( password );

            // The port follows the SSL choice that the other email panel sets below.
            if ( jPanelOtherEmail.isSSL(  ) )
            {
                accountDTO.setSmtpPort( 465 );
            } else
            {
                accountDTO.setSmtpPort( 25 );
            }
            
            accountDTO.setMaxAttachmentSize( jPanelAdvanced.getMaxEmailSize(  ) );
            
            
            _gmailer.getBTEDTO(  ).setSubjectPrefix( jPanelAdvanced.getSubjectPrefix(  ) );
            // This false is overwritten by the other email panel's startup setting before the
            // save.
            _gmailer.getBTEDTO(  ).setIsStartAtStartup( false );
            _gmailer.getBTEDTO(  ).setActivationEmail( jPanelActivate.getActivationEmail(  ) );
            _gmailer.getBTEDTO(  ).setActivationKey( jPanelActivate.getActivationKey(  ) );
            accountDTO.setAskForTargetEmail( jPanelAdvanced.isAskEmail(  ) );
            accountDTO.setZipBeforeSend( jPanelZip.isZipBeforeSend(  ) );
            accountDTO.setZipPassword( jPanelZip.getZipPassword(  ) );

            accountDTO.setIsPreBackupCommand( jPanelAdvanced.isPreBackupCommand(  ) );
            accountDTO.setPreBackupCommand( jPanelAdvanced.getPreBackupCommand(  ) );
            accountDTO.setPreBackupDestFilePath( jPanelAdvanced.getPreBackupDestFilePath(  ) );
            // The server falls back to smtp.gmail.com only when the other email panel returns
            // null.
            accountDTO.setSmtpServer( jPanelOtherEmail.getSMTPServer(  ) ==
                                      null
                                      ? "smtp.gmail.com"
                                      : jPanelOtherEmail.getSMTPServer(  ) );
            
            accountDTO.setAuthentication( jPanelOtherEmail.isAuthenticationNeeded(  ) );
            accountDTO.setSSL( jPanelOtherEmail.isSSL(  ) );

            accountDTO.setAuthentication( jPanelOtherEmail.isAuthenticationNeeded(  ) );
            accountDTO.setSSL( jPanelOtherEmail.isSSL(  ) );

            // Five extra target address slots, indexes 0 to 4, are copied one to one from the more
            // targets panel.
            accountDTO.setTragetEmail( 0,
                                       jPanelMoreTargetEmails.getTargetEmail( 0 ) );
            accountDTO.setTragetEmail( 1,
                                       jPanelMoreTargetEmails.getTargetEmail( 1 ) );
            accountDTO.setTragetEmail( 2,
                                       jPanelMoreTargetEmails.getTargetEmail( 2 ) );
            accountDTO.setTragetEmail( 3,
                                       jPanelMoreTargetEmails.getTargetEmail( 3 ) );
            accountDTO.setTragetEmail( 4,
                                       jPanelMoreTargetEmails.getTargetEmail( 4 ) );
            Logger.getLogger( ComponentPanel.class.getName(  ) ).fine(
                                                                                                "jdoe: " +
                                                                                                jPanelMoreTargetEmails.getTargetEmail( 0 ) +
                                                                                                " " +
                                                                                                jPanelMoreTargetEmails.getTargetEmail( 1 ) );

            _gmailer.getBTEDTO(  ).setIsStartAtStartup( jPanelOtherEmail.isStartup(  ) );

            Logger.getLogger( ComponentPanel.class.getName(  ) ).finer( "GMAILER BTEUI" + _gmailer );
            // The save happens before the frames are refreshed, so both init calls read the new
            // settings.
            _gmailer.saveBTEDTO( _gmailer.getBTEDTO(  ) );

            ( ( MainFrame ) UIHelper.frmMain ).init( _gmailer );
            UIHelper.frmSimpleSettings.init( _gmailer );

            // With validate false no test email is sent and no dialog appears on success.
            if ( validate )
            {
                String emailVerificationMessage = _gmailer.testEmailAccount( accountDTO );

                if ( emailVerificationMessage != null )
                {
                    JOptionPane.showMessageDialog( null,
                                                   "There was an error during the email address verification:\n"
                                                   + emailVerificationMessage );
                    throw new UIHelperException( emailVerificationMessage );
                } else
                {
                    JOptionPane.showMessageDialog( null, ALL_SET_TEXT );
                }
            }
        } catch ( UIHelperException ex )
        {
            // Rethrown ahead of the generic handler so a failed verification reaches the caller
            // instead of ending as a dialog only.
            throw ex;
        } catch ( Exception ex )
        {
            Logger.getLogger( ComponentPanel.class.getName(  ) ).log( Level.SEVERE,
                                                                      null,
                                                                      ex );
            JOptionPane.showMessageDialog( null, ex.getMessage(  ) );
        }
    }

    /**
     * Checks the activation email and key currently entered in the activate panel, not the saved
     * ones, and uses the result to enable or disable the advanced, zip, merge and scheduler panels
     * and to set the status text and window title.
     */
    public void checkIfRegistered(  )
    {
        // A fresh BTEDTO carries only the two activation fields into the license check.
        IBTEDTO bteDTO = new BTEDTO(  );

        bteDTO.setActivationEmail( jPanelActivate.getActivationEmail(  ) );
        bteDTO.setActivationKey( jPanelActivate.getActivationKey(  ) );

        LicenseStatus licenseStatus = _gmailer.isLicenseValid( bteDTO );

        jPanelAdvanced.setEnabled( licenseStatus.isValid );
        jPanelZip.setEnabled( licenseStatus.isValid );
        jPanelMerge.setEnabled( licenseStatus.isValid );
        jPanelScheduler.setEnabled( licenseStatus.isValid );

        if ( licenseStatus.isValid )
        {
            // A valid license with days left counts as a trial: daysLeft 5 shows "Status: 5 trial
            // days left afterwards reverting to free version." and leaves the window title
            // unchanged.
            if ( licenseStatus.daysLeft > 0 )
            {
                jPanelActivate.setActivationStatus( "Status: " +
                                                               licenseStatus.daysLeft +
                                                               " trial days left afterwards reverting to free version." );
            } else
            {
                // Zero or negative days left on a valid license is treated as full activation and
                // sets the Professional title.
                jPanelActivate.setActivationStatus( "Status: " +
                                                               "Activated Successfully!" );
                frmMain.setTitle( "Backup To Email 2.3 b2 Professional" );
            }
        } else
        {
            // An invalid license leaves the four panels above disabled and sets the trial window
            // title.
            jPanelActivate.setActivationStatus( "Status: " + "Not Activated" );
            frmMain.setTitle( "Backup To Email 2.3 b2 Trial" );
        }
    }
}
