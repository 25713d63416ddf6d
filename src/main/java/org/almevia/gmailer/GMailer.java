/*
 * Backs up files by emailing them through a stored account's SMTP server, and downloads mailed
 * attachments back, merging split parts. main sets up logging, registers an SSL provider, builds a
 * GMailer (which loads the saved accounts), starts the UDP server and then chooses service, setup
 * UI, uninstall or a one-off send from its arguments. A send goes from doSendFileToEmail, which
 * picks the account, to doSendFileToEMail1, which zips folders, optionally zips files, runs a
 * pre-backup command, splits the result into parts and mails each part with retries. The shared
 * fields _accountDTO and _bteDTO are replaced whenever data is reloaded, and the per-part size
 * fields are reset for each part and raised by Observer callbacks during sending.
 */
package org.almevia.gmailer;

import com.sun.mail.smtp.SMTPSendFailedException;
import com.sun.net.ssl.internal.ssl.Provider;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.security.Security;
import java.util.Collection;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CancellationException;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.commons.lang.StringUtils;
import org.almevia.gmailer.dao.BTEDAO;
import org.almevia.gmailer.dto.AccountDTO;
import org.almevia.gmailer.dto.IAccountDTO;
import org.almevia.gmailer.dto.IBTEDTO;
import org.almevia.gmailer.dto.ScheduledItemDTO;
import org.almevia.gmailer.gui.BTEProgressUI;
import org.almevia.gmailer.registry.TDRegistryManager;
import org.almevia.gmailer.scheduler.BTESchedulerServer;
import org.almevia.gmailer.util.BTEStatus;
import org.almevia.gmailer.util.ByteArrayDataSource;
import org.almevia.gmailer.util.DownloadAttachments;
import org.almevia.gmailer.util.DownloadAttachmentsException;
import org.almevia.gmailer.util.EMailSender;
import org.almevia.gmailer.util.Encrypter;
import org.almevia.gmailer.util.Execer;
import org.almevia.gmailer.util.TDFileUtils;
import org.almevia.gmailer.util.TDStringUtils;

/**
 * Implements Observer so that the byte counts reported while a message is sent reach update, which
 * adds them to _sizeSent.
 */
public class GMailer implements Observer, IGMailer {

    private static Logger _logger = Logger.getLogger(GMailer.class.getCanonicalName());
    /**
     * Wait between retries in milliseconds: 120 * 1000 = 120000 ms, the two minutes named in the
     * retry status text.
     */
    private static final int RETRY_INTERVAL = 120 * 1000;
    /**
     * Maximum number of send attempts for one part, counting the first attempt.
     */
    private static final int RETRY_COUNT = 10;
    /**
     * Failure code returned by the send methods; 0 is returned for success, for a skipped send and
     * for a canceled send.
     */
    private static final int SMTP_SEND_FAILED_EXCEPTION_TEMPORAL_PROBLEM = -1;
    /**
     * Static, so every GMailer shares one value and each new instance overwrites it; the path
     * helpers build the 7z, icon and root paths from it.
     */
    private static String _homeSlashBinDir;
    private String _fileNameToSend;
    private String _filePathToSend;
    /**
     * Byte length of the part being sent, taken from File.length() and narrowed to int.
     */
    private int _sizeToSend;
    /**
     * Bytes reported so far for the current part; reset to 0 before each part and after each
     * failed attempt.
     */
    private int _sizeSent;
    /**
     * Account in use; replaced by loadAccounts, testEmailAccount, doSendFileToEmail and
     * setGMailerDTO, so it depends on which of those ran last.
     */
    private IAccountDTO _accountDTO = new AccountDTO();
    /**
     * Whole persisted settings loaded by BTEDAO from the user's bte folder; the account map and
     * license checks read from it.
     */
    private IBTEDTO _bteDTO;
    private boolean _fShouldUpgrade;

    public String getRootDir() {
        // Parent of the bin folder, e.g. home "C:/App/bin" gives "C:/App/bin/..".
        return getHomeSlashBinDir() + "/..";
    }

    /**
     * The default account's target address and password log in to fetch messages with the given
     * subject. Several files are merged from the first one's path, a single file is used as is,
     * and none shows a tray note. A .zip result is unpacked with 7z using zipPassword. The method
     * returns the final path, or null after a tray error message.
     */
    public String downloadAndMerge(String emailSubject,
            String zipPassword, String destinationFolder, Observer obs) {
        String fileName;
        try {
            IAccountDTO accountDTO = getDefaultAccount();
            DownloadAttachments dm = new DownloadAttachments(accountDTO.getEmailTo(),
                    accountDTO.getPassword(), emailSubject, zipPassword, destinationFolder);
            dm.addObserver(obs);
            File[] files = dm.download();
            if (files.length > 1) {
                // Only the first part's path is handed to merge.
                fileName = merge(files[0].getAbsolutePath());
            } else if (files.length == 1) {
                fileName = files[0].getAbsolutePath();
            } else {
                showTrayMessage("Done", "No matching emails");
                return null;
            }
            // The merged or single file is unpacked only when its name ends in .zip; otherwise the
            // path is returned unchanged.
            if (fileName.endsWith(".zip")) {
                TDFileUtils.getInstance().unzip7(getHomeSlashBinDir() + "/../repository/zip/7z.exe",
                        fileName, null, zipPassword);
            }
        } catch (IOException ex) {
            Logger.getLogger(GMailer.class.getName()).log(Level.SEVERE, null, ex);
            showTrayMessage("Error: downloadAndMerge", ex.getMessage());
            return null;
        } catch (MessagingException ex) {
            Logger.getLogger(GMailer.class.getName()).log(Level.SEVERE, null, ex);
            showTrayMessage("Error: downloadAndMerge", ex.getMessage());
            return null;
        }catch (DownloadAttachmentsException ex) {
            Logger.getLogger(GMailer.class.getName()).log(Level.SEVERE, null, ex);
            showTrayMessage("Error: downloadAndMerge", ex.getMessage());
            return null;
        }
        return fileName;
    }

    public String getHomeSlashBinDir() {
        return _homeSlashBinDir;
    }

    /**
     * Stores the home directory in the shared static field, then loads the accounts so that a
     * default account is set before any send.
     */
    public GMailer(String homeDir) throws Exception {
        GMailer._homeSlashBinDir = homeDir;
        // Leaves an empty AccountDTO as default when no accounts are stored.
        loadAccounts();
    }

    public void setFinished() {
        _logger.info("finished...");
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) throws Exception {
        // Runs first so that later failures in startup are written to the log file.
        setupLogger();
        String homeDir = System.getProperty("home.dir");
        try {
            // A failed native library load is only logged, so startup continues without it.
            System.load(homeDir + "/../repository/ICE_JNIRegistry.dll");
        } catch (Throwable t) {
            _logger.log(Level.SEVERE, t.getMessage(), t);
        }
        _logger.info("homeDir: " + homeDir);
        int i = 0;
        for (String arg : args) {
            _logger.info("arg[" + (i++) + "]: " + arg);
        }
        try {
            // Registers the SSL provider before any secure SMTP connection is opened.
            Security.addProvider(new Provider());

            IGMailer gmailer = new GMailer(homeDir);
            // The resulting path is always user.home/bte/accounts.dat, because the static helper
            // ignores its argument.
            String accountDatFilePath = getAccountsDatFilePath(getUserHomeDirStatic());
            boolean fAccountDatFilePathExists = (new File(accountDatFilePath)).exists();

            _logger.info("accounts dat file path: " + accountDatFilePath);
            _logger.info("accounts dat file path exists: " + fAccountDatFilePathExists);
            _logger.info("iV " + gmailer.isLicenseValid().isValid);
            // Modes: "service" starts only the server; no arguments or no accounts file start the
            // server and the setup UI; "uninstall" shuts down and clears SendTo; anything else
            // treats args[0] as the account email and the remaining words as the file path.
            if (args.length == 1 && args[0].equals("service")) {
                _logger.info("Starting as service...");
                startServer(gmailer);
            } else if (args.length == 0 || !fAccountDatFilePathExists) {
                startServer(gmailer);
                _logger.info("Starting ui...");
                new BTEManager().showSetupGUI();
            } else {
                if (args[0].equals("uninstall")) {
                    new BTEManager().shutdown();
                    uninstall();
                } else {
                    startServer(gmailer);
                    // Command-line sends always zip, whatever the stored account setting is.
                    gmailer.getDefaultAccount().setZipBeforeSend(true);
                    doSend(args, gmailer);
                }
            }
        } catch (Throwable t) {
            // Any Throwable from startup is logged, so main never exits with an exception from
            // this block.
            _logger.log(Level.SEVERE, t.getMessage(), t);
        }
    }

    public JFrame getMainFrame() {
        // Returns the static UI frame held by the server thread class.
        return BTEServer.BTEServerThread._bteUI;
    }

    /**
     * Gives the server its GMailer before the UDP server starts.
     */
    private static void startServer(IGMailer gmailer) throws IOException {
        BTEServer.getInstance().setInitGMailer(gmailer);
        BTEServer.getInstance().startUDPServer();
    }

    /**
     * Removes the intermediate files of one send; a plain file sent without zipping or a
     * pre-backup command makes all three equal to the original, so nothing is deleted.
     */
    private void cleanupAfterSend(File origFileToSend, File fileToSendTMP1, File fileToSendTMP2, File fileToSendTMP3) {
        this.deleteFile(origFileToSend, fileToSendTMP1);
        this.deleteFile(origFileToSend, fileToSendTMP2);
        this.deleteFile(origFileToSend, fileToSendTMP3);

    }

    /**
     * Compares names only, not full paths, so an intermediate file whose name matches the original
     * is kept; a file that cannot be deleted now is marked for deletion when the JVM exits.
     */
    private void deleteFile(File origFileToSend, File fileToSendTMP) {
        if (!origFileToSend.getName().equals(fileToSendTMP.getName())) {
            try {
                _logger.finest("Deleting: " + fileToSendTMP.getCanonicalPath());
            } catch (IOException ex) {
                _logger.log(Level.SEVERE, null, ex);
            }
            if (!fileToSendTMP.delete()) {
                fileToSendTMP.deleteOnExit();
            }
        }
    }

    private static void setupLogger() throws Exception {
        // getUserHomeDirStatic creates the bte folder if needed, so the log file has a parent
        // directory.
        String logFile = getUserHomeDirStatic() + "/backup.to.email.log";
        File file = new File(logFile);
        // Deletes the previous log so that each run starts a fresh file.
        if (file.exists()) {
            file.delete();
        }
        Handler fh = new FileHandler(logFile);
        fh.setFormatter(new SimpleFormatter());
        Logger.getLogger("").addHandler(fh);
        // Root handlers get INFO, while the org.almevia loggers get FINEST, so the fine and finest
        // messages of this package reach the file.
        Logger.getLogger("").setLevel(Level.INFO);
        Logger.getLogger("org.almevia").setLevel(Level.FINEST);
    }

    private static void uninstall() {
        // Empties the user's SendTo folder, removing the per-account scripts written by
        // buildGMailerSendTo.
        TDFileUtils.getInstance().cleanDir(System.getProperty("user.home") + "/SendTo");
    }

    public String merge(String firstFileToMergePath) throws IOException {
        return TDFileUtils.getInstance().merge(firstFileToMergePath);
    }

    /**
     * Builds one ScheduledItemDTO from the command line and hands it to a BTEManager with the zip
     * flag of the default account.
     */
    private static void doSend(String[] args, IGMailer gmailer) throws Exception, FileNotFoundException, IOException, InterruptedException {
        String attachmentFilePath = "";
        for (int i = 1; i < args.length; i++) {
            String filePathPartialParam = args[i];
            if (i == 1) {
                attachmentFilePath += filePathPartialParam;
            } else if (i > 1) {
                attachmentFilePath += " " + filePathPartialParam;
            }
        }

        String email = args[0];
        attachmentFilePath = attachmentFilePath.trim();

        BTEManager bteManager = new BTEManager();
        bteManager.setInitGMailer(gmailer);

        ScheduledItemDTO item = new ScheduledItemDTO();
        item.setFilePath(attachmentFilePath);
        item.setZipBeforeSend(gmailer.getDefaultAccount().isZipBeforeSend());

        Logger.getLogger(GMailer.class.getName()).log(Level.INFO, "elih: " + email);
        bteManager.sendFile(email, item);
    }

    /**
     * Steps run in a fixed order, each taking the previous output: folder to zip, optional zip,
     * optional pre-backup command; the last file is split and each part mailed to the account
     * target plus the extra targets. It returns 0 when done or canceled and the failure code
     * otherwise.
     */
    private int doSendFileToEMail1(ScheduledItemDTO scheduledItemDTO, BTEProgressUI aBteProgressUI) throws IOException {
        File origFileToSend = new File(scheduledItemDTO.getFilePath());
        _logger.fine("before handle folder...");
        File fileToSendTMP1 = this.handleFolder(origFileToSend, _accountDTO);
        _logger.fine("before handle zip if needed");
        File fileToSendTMP2 = this.handleZipIfNeeded(fileToSendTMP1, _accountDTO, scheduledItemDTO.isZipBeforeSend());
        _logger.fine("before pre backup command...");
        File fileToSendTMP3 = this.handlePreBackupCommand(fileToSendTMP2, _accountDTO);
        _logger.fine("after pre backup command...");
        String emailTo = this.getEmailTo();
        String moreTargetEmails = this.getMoreTargetEmails();

        _logger.fine("moreTargetEmails: " + moreTargetEmails);

        if (moreTargetEmails != null) {
            // Extra targets are appended after the main one, separated by ';'.
            emailTo += ";" + moreTargetEmails;
        }

        Collection<String> filesToSend = null;
        BTEStatus sendStatus = BTEStatus.STARTED;
        BTEProgressUI bteProgressUI = null;

        try {
            if (aBteProgressUI == null) {
                bteProgressUI = new BTEProgressUI(this);
            } else {
                bteProgressUI = aBteProgressUI;
            }
            bteProgressUI.initProgress(100);
            bteProgressUI.setStatus("Preparing for send...");
            bteProgressUI.setVisible(true);
            // Part size is the account's maximum in millions of bytes, e.g. 20 gives 20,000,000
            // byte parts; the long literal keeps the product from overflowing int.
            filesToSend = TDFileUtils.getInstance().split(fileToSendTMP3.getCanonicalPath(),
                    _accountDTO.getMaxAttachmentSize() * 1000000L);
            for (String fileToSend : filesToSend) {
                File file = new File(fileToSend);
                _sizeSent = 0;
                _sizeToSend = (int) file.length();
                _fileNameToSend = file.getName();
                _filePathToSend = file.getAbsolutePath();
                int iRetry = 1;
                boolean fIllegalAttachment = false;
                // Retry loop for one part: each attempt builds a new EMailSender, and a FAILED
                // status after the attempts run out ends the whole send.
                while (true) {
                    try {
                        bteProgressUI.initProgress(_sizeToSend);
                        if (filesToSend.size() > 1) {
                            bteProgressUI.setStatus("Sending... (" + file.getName() + ") out of " + filesToSend.size());
                        } else {
                            bteProgressUI.setStatus("Sending... (" + file.getName() + ") to " + emailTo);
                        }
                        // Both this object and the progress window observe the sender, so byte
                        // counts feed _sizeSent and the window's progress.
                        Observer[] observers = new Observer[]{this, bteProgressUI};
                        sendStatus = BTEStatus.STARTED;
                        EMailSender emailSender = new EMailSender(observers, _accountDTO.getSmtpServer(),
                                _accountDTO.getSmtpPort(), _accountDTO.isSSL(), _accountDTO.isAuthentication(),
                                _accountDTO.getUsername(), _accountDTO.getPassword());
                        try {
                            emailSender.sendMessage(_bteDTO.getSubjectPrefix() + _fileNameToSend, _fileNameToSend,
                                    _fileNameToSend, fileToSend, _accountDTO.getEmailFrom(), emailTo, fIllegalAttachment);
                            sendStatus = BTEStatus.FINISHED;
                        } catch (CancellationException e) {
                            _logger.finer("Operation canceled...");
                            sendStatus = BTEStatus.CANCELED;
                        }
                    } catch (Throwable t) {
                        sendStatus = BTEStatus.FAILED;
                        _logger.info(TDStringUtils.getInstance().getStackTrace(t));
                        if (t instanceof SMTPSendFailedException && ((SMTPSendFailedException) t).getReturnCode() == 552
                                && !fIllegalAttachment) {
                            // content rejected by the server (552): retry once with the illegal attachment flag set
                            fIllegalAttachment = true;
                        } else {
                            String message = "";
                            if (t instanceof AuthenticationFailedException) {
                                message = " Check your username and password";
                                bteProgressUI.setStatus("Failed Seding! " + fileToSendTMP3.getName() + " " + message);
                            } else {
                                _logger.log(Level.SEVERE, t.getMessage(), t);
                                bteProgressUI.initProgress(_sizeToSend);
                                _sizeSent = 0;
                                if (t instanceof MessagingException && ((MessagingException) t).getNextException() instanceof ConnectException) {
                                    message = "Failure please see log at: /Program Files/Emailer/bin/backup.to.email.log";
                                } else {
                                    message = "Temporal problem in smtp server while sending ";
                                }
                                if (iRetry < RETRY_COUNT) {
                                    message += " retrying in 2 minutes...";
                                }
                                // Appends the part of the exception message before its first
                                // colon; substringBefore yields null only for a null message,
                                // which this check replaces with an empty string.
                                message += _fileNameToSend + " " + (StringUtils.substringBefore(t.getMessage(), ":") != null
                                        ? StringUtils.substringBefore(t.getMessage(), ":") : "") + " [Retry: " + iRetry + " of " + RETRY_COUNT + "]";
                                bteProgressUI.setStatus(message);
                                Thread.sleep(RETRY_INTERVAL);
                            }
                        }
                        // iRetry is tested before it is incremented: with RETRY_COUNT 10, failures
                        // 1 to 9 retry and the 10th falls through, giving at most 10 attempts.
                        if (iRetry++ < RETRY_COUNT && BTEStatus.FAILED.equals(sendStatus)) {
                            continue;
                        }
                    }
                    // A part that is still FAILED returns at once, so later parts are not sent,
                    // the original is not moved and the intermediate files stay.
                    if (BTEStatus.FAILED.equals(sendStatus)) {
                        return SMTP_SEND_FAILED_EXCEPTION_TEMPORAL_PROBLEM;
                    }
                    break;
                }
                if (BTEStatus.CANCELED.equals(sendStatus)) {
                    break;
                }
            }
        } catch (Throwable t) {
            _logger.log(Level.SEVERE, t.getMessage(), t);
            sendStatus = BTEStatus.FAILED;
            return SMTP_SEND_FAILED_EXCEPTION_TEMPORAL_PROBLEM;
        }

        if (fileToSendTMP3.length() >= _accountDTO.getMaxAttachmentSize()) {
        }

        // sendStatus reflects the last part only; the original is moved only when that part
        // finished, while a canceled send still reaches cleanup and returns 0.
        if (BTEStatus.FINISHED.equals(sendStatus)) {
            bteProgressUI.setStatus("Sent! " + _fileNameToSend);
            moveAfterComplete(origFileToSend, scheduledItemDTO.getFolderMoveToAfterComplete());
        }
        cleanupAfterSend(origFileToSend, fileToSendTMP1, fileToSendTMP2, fileToSendTMP3);
        Toolkit.getDefaultToolkit().beep();

        return 0;
    }

    /**
     * Reloads the settings and makes the stored account with this address current, then tests it.
     * When the address is not stored, _accountDTO is left null and a message is returned.
     */
    public String testEmailAccount(String address) {
        String message = "";
        if (address == null || address.length() == 0) {
            message = "The address is empty";
            _logger.warning(message);
            return message;
        }
        loadData();

        if (_bteDTO == null || _bteDTO.getAccountDTOList() == null) {
            message = "Failed to find any persisted email accounts";
            _logger.warning(message);
            return message;
        }
        _accountDTO = _bteDTO.getAccountDTOList().get(address);
        if (_accountDTO == null) {
            message = "Failed to find persisted email address: " + address;
            _logger.warning(message);
            return message;
        }
        return this.testEmailAccount(_accountDTO);
    }

    /**
     * Uses a sender without observers and tests the connection against the account's target
     * address; the sender's result string is returned unchanged.
     */
    public String testEmailAccount(IAccountDTO accountDTO) {
        String message = "";
        if (accountDTO == null) {
            message = "The accountDTO object is empty";
            _logger.warning(message);
            return message;
        }
        EMailSender emailSender = new EMailSender(null, accountDTO.getSmtpServer(),
                accountDTO.getSmtpPort(), accountDTO.isSSL(), accountDTO.isAuthentication(),
                accountDTO.getUsername(), accountDTO.getPassword());
        return emailSender.testEmailAccount(accountDTO.getEmailTo());
    }

    /**
     * Moves the sent original into the chosen folder under the same name; the move is skipped when
     * the folder is absent or not a directory, and a failed rename is only logged.
     */
    private void moveAfterComplete(File sentFile, String folderMoveTo) {
        // the BACKUP command carries "null" when no folder was chosen
        if (folderMoveTo == null || folderMoveTo.equals("null") || !new File(folderMoveTo).isDirectory()) {
            return;
        }
        if (!sentFile.renameTo(new File(folderMoveTo, sentFile.getName()))) {
            _logger.warning("Failed moving " + sentFile + " to " + folderMoveTo);
        }
    }

    private String get7ZipExeFilePath() {
        // Path of the bundled 7z executable, relative to the bin directory.
        return getHomeSlashBinDir() + "/../repository/zip/7z.exe";
    }

    private void showSuccessMessage(String message) throws FileNotFoundException, IOException, InterruptedException {
    }

    public void setup(IAccountDTO gmailerDTO) throws Exception {
        System.out.println("\n------------------------------------------------------------------------------");
        System.out.println("\nGMailer is ready open windows explorer right click any file and Backup To Email!");
        System.out.println("\n------------------------------------------------------------------------------");
    }

    public String getAccountsDatFilePath() {
        // Goes through the static helper, which ignores the root directory and returns the path
        // under user.home.
        return GMailer.getAccountsDatFilePath(this.getRootDir());
    }

    public String getUserHomeDir() {
        return GMailer.getUserHomeDirStatic();
    }

    /**
     * Creates user.home/bte with a single mkdir when it is missing and returns that path; settings
     * and the log file live there.
     */
    public static String getUserHomeDirStatic() {
        File file = new File(System.getProperty("user.home") + "/bte");
        if (!file.exists()) {
            file.mkdir();
        }
        return System.getProperty("user.home") + "/bte";
    }

    private static String getAccountsDatFilePath(String homeDir) {
        return System.getProperty("user.home") + "/bte/accounts.dat";
    }

    public IAccountDTO getDefaultAccount() {
        return _accountDTO;
    }

    /**
     * With no stored accounts a new empty AccountDTO becomes current; otherwise the first key in
     * the map's iteration order selects the default account.
     */
    private void loadAccounts() {
        _bteDTO = new BTEDAO(getUserHomeDir()).load();
        if (_bteDTO == null || _bteDTO.getAccountDTOList() == null || _bteDTO.getAccountDTOList().size() <= 0) {
            _accountDTO = new AccountDTO();
        } else {
            _accountDTO = _bteDTO.getAccountDTOList().get(_bteDTO.getAccountDTOList().keySet().toArray()[0]);
        }
    }

    public String getIconFilePath() {
        return this.getHomeSlashBinDir() + "/../resources/logo.png";
    }

    public Image getImageIcon() {
        return (new ImageIcon(this.getIconFilePath())).getImage();
    }

    public void applyForProVersion() throws Throwable {
    }

    /**
     * Reloads the settings without changing the current account.
     */
    private void loadData() {
        _bteDTO = new BTEDAO(getUserHomeDir()).load();
    }

    /**
     * Sends one scheduled item with the stored account keyed by the item's target address. A blank
     * file path is skipped and returns 0, as does an empty target address.
     */
    public int doSendFileToEmail(ScheduledItemDTO scheduledItemDTO) throws IOException {
        if (scheduledItemDTO.getFilePath() == null || scheduledItemDTO.getFilePath().equals("")) {
            _logger.warning("Trying to send blank attachment, skipping send...");
            return 0;
        }
        loadData();

        // Falls back to the first stored account when the item's address is not stored; an empty
        // account map makes next() throw NoSuchElementException.
        _accountDTO = _bteDTO.getAccountDTOList().get(scheduledItemDTO.getEmailTo());
        if (_accountDTO == null) {
            _logger.warning("Failed to find persisted email: " + scheduledItemDTO.getEmailTo() + " loading default one");
            _accountDTO = _bteDTO.getAccountDTOList().values().iterator().next();
        }

        if (_accountDTO.isAskForTargetEmail()) {
            // A canceled dialog returns null, which the next check turns into a silent return of
            // 0.
            _accountDTO.setEmailTo(JOptionPane.showInputDialog("Please enter target email address", _accountDTO.getEmailTo()));
        }

        if (_accountDTO.getEmailTo() == null) {
            return 0;
        }

        // Copies the item's zip flag onto the account before the send pipeline reads it.
        _accountDTO.setZipBeforeSend(scheduledItemDTO.isZipBeforeSend());
        // When zipping, a folder goes out as one archive. When not zipping, each direct entry of a
        // folder is sent on its own through one shared progress window, and child folders are
        // still zipped by handleFolder.
        if (scheduledItemDTO.isZipBeforeSend()) {
            return this.doSendFileToEMail1(scheduledItemDTO, null);
        } else {
            File origFileToSend = new File(scheduledItemDTO.getFilePath());
            if (!origFileToSend.isDirectory()) {
                return this.doSendFileToEMail1(scheduledItemDTO, null);
            }
            File[] files = origFileToSend.listFiles();
            BTEProgressUI bteProgressUI = new BTEProgressUI(this);
            int result = 0;
            for (File file : files) {
                bteProgressUI.initProgress(100);
                bteProgressUI.setStatus("Preparing for send...");
                bteProgressUI.setVisible(true);

                scheduledItemDTO.setFilePath(file.getAbsolutePath());
                // A failing entry marks the overall result as failed, but the loop goes on with
                // the remaining entries.
                if (this.doSendFileToEMail1(scheduledItemDTO, bteProgressUI) != 0) {
                    result = SMTP_SEND_FAILED_EXCEPTION_TEMPORAL_PROBLEM;
                }
            }
            // a scheduled item sends the whole folder again next time
            scheduledItemDTO.setFilePath(origFileToSend.getPath());
            return result;
        }
    }

    /**
     * Runs only when the flag is set and both the command and the destination path are non-empty.
     * %srcfile% is replaced with the input's canonical path in both strings. For example, command
     * "tool %srcfile%" with destination "%srcfile%.out" on C:/t/a.zip returns C:/t/a.zip.out.
     */
    private File handlePreBackupCommand(File file, IAccountDTO accountDTO) throws IOException {
        if (!accountDTO.isPreBackupCommand() || accountDTO.getPreBackupCommand() == null
                || accountDTO.getPreBackupCommand().equals("")
                || accountDTO.getPreBackupDestFilePath() == null
                || accountDTO.getPreBackupDestFilePath().equals("")) {
            return file;
        }
        _logger.fine("we have a pre backup command");
        String command = accountDTO.getPreBackupCommand();
        command = StringUtils.replace(command, "%srcfile%", file.getCanonicalPath());
        File transformedFile = new File(
                StringUtils.replace(accountDTO.getPreBackupDestFilePath(), "%srcfile%", file.getCanonicalPath()));
        Process exec = Execer.exec(command, true);
        // A null process keeps the input file; otherwise the destination path is returned without
        // checking that the file exists.
        if (exec == null) {
            return file;
        }
        return transformedFile;
    }

    /**
     * Zips only when asked and when the name does not already end in .zip, e.g. report.pdf becomes
     * a temp file report.pdf.zip protected with the account's zip password; otherwise the input is
     * returned unchanged.
     */
    private File handleZipIfNeeded(File file, IAccountDTO account, boolean isZip) throws IOException {
        File destFile = null;
        _logger.fine("handleZipIfNeeded is zip: " + isZip);
        if (isZip) {
            destFile = TDFileUtils.getInstance().getTMPFileWithName(file.getName() + ".zip");
            _logger.fine("destfile: " + destFile.getCanonicalPath());
            if (!file.getCanonicalPath().endsWith(".zip")) {
                TDFileUtils.getInstance().zip7FileOrFolder(this.get7ZipExeFilePath(), file.getCanonicalPath(),
                        destFile.getCanonicalPath(), account.getZipPassword());
                _logger.fine("after 7zip destfile: " + destFile.getCanonicalPath());
                return destFile;
            }
        }
        _logger.fine("file is: " + file.getCanonicalPath());
        return file;
    }

    /**
     * Zips anything that is not a regular file, including a folder, into a temp file named after
     * it plus ".zip", whatever the zip flag; a regular file is returned unchanged.
     */
    private File handleFolder(File file1, IAccountDTO account) throws IOException {
        File destFile = null;
        _logger.fine("is it a folder? " + !file1.isFile());
        if (!file1.isFile()) {
            destFile = TDFileUtils.getInstance().getTMPFileWithName(file1.getName() + ".zip");
            _logger.fine("dest file canonical path: " + destFile.getCanonicalPath());
            TDFileUtils.getInstance().zip7FileOrFolder(this.get7ZipExeFilePath(), file1.getCanonicalPath(),
                    destFile.getCanonicalPath(), account.getZipPassword());
            _logger.fine("after zip7 in handle folder");
        } else {
            destFile = file1;
            _logger.fine("else dest file is " + destFile.getCanonicalPath());
        }
        return destFile;
    }

    private String getEmailTo() {
        if (_accountDTO.getEmailTo() != null) {
            return _accountDTO.getEmailTo();
        } else {
            return _accountDTO.getUsername() + "@gmail.com";
        }
    }

    /**
     * Joins the non-empty extra target slots with ';', e.g. "a", "", "b" gives "a;b", and returns
     * null when every slot is empty.
     */
    private String getMoreTargetEmails() {
        String moreTargetEmails = null;
        for (int i = 0; i < IAccountDTO.MORE_TARGET_EMAIL_COUNT; i++) {
            String email = _accountDTO.getTragetEmail(i);
            if (email != null && !email.equals("")) {
                if (moreTargetEmails != null) {
                    moreTargetEmails += ";" + email;
                } else {
                    moreTargetEmails = email;
                }
            }
        }
        return moreTargetEmails;
    }

    public void setGMailerDTO(IAccountDTO gmailerDTO) {
        _accountDTO = gmailerDTO;
    }

    /**
     * Copies the stream in chunks into memory and decodes it with the platform default charset;
     * the stream is read to its end but not closed.
     */
    public String inputStreamToString(InputStream inputStream) throws IOException {
        int aBuffSize = 1123123;
        byte[] buff = new byte[aBuffSize];
        OutputStream xOutputStream = new ByteArrayOutputStream(aBuffSize);
        int k;
        while ((k = inputStream.read(buff)) != -1) {
            xOutputStream.write(buff, 0, k);
        }
        return xOutputStream.toString();
    }

    public void copyFile(File in, File out) throws Exception {
        // try-with-resources closes both streams even when a copy fails.
        try (FileInputStream fis = new FileInputStream(in); FileOutputStream fos = new FileOutputStream(out)) {
            byte[] buf = new byte[1024];
            int i = 0;
            while ((i = fis.read(buf)) != -1) {
                fos.write(buf, 0, i);
            }
        }
    }

    public String getFileNameToSend() {
        return _fileNameToSend;
    }

    public String getFilePathToSend() {
        return _filePathToSend;
    }

    /**
     * Casts the notifying object to ByteArrayDataSource, so another Observable type throws
     * ClassCastException; the reported value is added to the current part's count.
     */
    public void update(Observable o, Object arg) {
        _sizeSent += ((ByteArrayDataSource) o).getValue();
    }

    public int get_sizeToSend() {
        return _sizeToSend;
    }

    public IAccountDTO get_gmailerDTO() {
        return _accountDTO;
    }

    /**
     * True when the license is not valid, or when it still has days left but no activation key is
     * stored.
     */
    public boolean isShouldUpgrade() {
        return !LicenseManager.getInstance(this).isLicenseValid(_bteDTO).isValid
                || (LicenseManager.getInstance(this).isLicenseValid(_bteDTO).daysLeft > 0
                && (this.getBTEDTO().getActivationKey() == null || this.getBTEDTO().getActivationKey().equals("")));
    }

    public void setShouldUpgrade(boolean shouldUpgrade) {
        this._fShouldUpgrade = shouldUpgrade;
    }

    public Image getIcon() {
        return (new ImageIcon(getHomeSlashBinDir() + "/../resources/gmailer.gif")).getImage();
    }

    public Map<String, IAccountDTO> getAccounts() {
        // Returns the account map held by the loaded settings.
        return _bteDTO.getAccountDTOList();
    }

    public IBTEDTO getBTEDTO() {
        return _bteDTO;
    }

    public void buildGMailerReg() throws FileNotFoundException, IOException {
        // Setting the system property debug.noreg to any value skips the registry update.
        if (System.getProperty("debug.noreg") == null) {
            TDRegistryManager.getInstance().buildGMailerReg(getUserHomeDir(), GMailer._homeSlashBinDir, _bteDTO);
        } else {
            _logger.info("Skipping registry demo mode...");
        }
    }

    /**
     * Empties and recreates the SendTo folder, then writes one script per stored account address;
     * a failure for one address is logged and the rest are still written.
     */
    public void buildGMailerSendTo() {
        String sendToDir = System.getProperty("user.home") + "/SendTo";
        TDFileUtils.getInstance().cleanDir(sendToDir);
        new File(sendToDir).mkdirs();
        for (String email : _bteDTO.getAccountDTOList().keySet()) {
            try {
                addSendTo(email);
            } catch (IOException ex) {
                _logger.log(Level.SEVERE, ex.getMessage(), ex);
            }
        }
    }

    /**
     * The generated VBScript joins its arguments without separators and runs the quoted
     * emailer.exe with the email first and the arguments after it, matching main's args[0] email
     * and path layout.
     */
    private String buildGMailerSendToFile(String email) {
        // Backslashes become forward slashes and a doubled slash is collapsed, e.g.
        // "C:\App\bin/.." gives "C:/App/bin/../bin/emailer.exe".
        String gmailerExe = getRootDir().replace("\\", "/").replace("//", "/") + "/bin/emailer.exe";
        String sendToContent = "Set WSHShell = CreateObject(\"WScript.Shell\")\n"
                + "Set Args = WScript.Arguments\n"
                + "Dim ArgString\n"
                + "Dim i\n"
                + "For i = 0 to Args.Count -1\n"
                + "ArgString = ArgString & Args.Item(i)\n"
                + "Next\n"
                + "WSHShell.Run \"\"\"" + gmailerExe + "\"\"\" & \" \" & \"" + email + "\" & \" \" & ArgString";
        return sendToContent;
    }

    private void addSendTo(String email) throws FileNotFoundException, IOException {
        String sendToContent = buildGMailerSendToFile(email);
        // Each script is named "Backup To " plus the account email with a .vbs extension.
        TDFileUtils.getInstance().stringToFile(sendToContent,
                System.getProperty("user.home") + "/SendTo/Backup To " + email + ".vbs");
    }

    /**
     * Stores the current account under its target address, so changing that address adds a new
     * entry instead of renaming the old one. It saves the settings, then rebuilds the SendTo
     * scripts and registry entries from _bteDTO.
     */
    public void saveBTEDTO(IBTEDTO btedto) throws FileNotFoundException, IOException {
        btedto.getAccountDTOList().put(_accountDTO.getEmailTo(), _accountDTO);
        (new BTEDAO(this.getUserHomeDir())).save(btedto);
        this.buildGMailerSendTo();
        this.buildGMailerReg();

        // restart scheduled jobs with the saved settings
        BTESchedulerServer.getInstance().stop();
        BTESchedulerServer.getInstance().initBTEDTO(this);
        BTESchedulerServer.getInstance().start();
    }

    public void showSetupGUI() {
        try {
            // Each call opens the setup UI through a new BTEManager; an IOException is only
            // logged.
            new BTEManager().showSetupGUI();
        } catch (IOException ex) {
            _logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    public void showTrayMessage(String message, String subMessage) {
        try {
            // Each call uses a new BTEManager; a failure to show the tray note is only logged.
            new BTEManager().showTrayMessage(message, subMessage);
        } catch (IOException ex) {
            _logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    public LicenseStatus isLicenseValid(IBTEDTO bteDTO) {
        return LicenseManager.getInstance(this).isLicenseValid(bteDTO);
    }

    public LicenseStatus isLicenseValid() {
        // Checks the license against the settings loaded into this instance.
        return LicenseManager.getInstance(this).isLicenseValid(_bteDTO);
    }

    public void showBuyTab() {
        new BTEManager().showSetupGUIBuy();
    }

    public void showBuyWebsite() {
        try {
            // Runs the decrypted command string as a process; an IOException is only logged.
            Runtime.getRuntime().exec(Encrypter.getInstance().decrypt("wsESvJKFzXbNngUvDImQGBiVcjGhTES1SNRBK8VPr93jTxF9PXyEJ6NOEd+5mYs6qnoM5at7I6W/tZxrRJHWNv5LDTN0a7Vl"));
        } catch (IOException ex) {
            Logger.getLogger(GMailer.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
