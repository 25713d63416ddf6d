/*
 * Holds the settings of one mail account as plain mutable state. These are the login name and
 * password, the sender and recipient addresses, the SMTP host and port, and the SSL and
 * authentication flags. There are also options for zipping, a pre-backup command with its output
 * path, extra target addresses and an attached schedule. Every accessor reads or writes a single
 * field or array slot with no checks, so nothing here rejects a null, empty or out-of-range value.
 * Because it is Serializable, the whole object can be written out and read back, including the
 * nested ScheduledItemDTO and the target-address array.
 */
package org.almevia.gmailer.dto;

import java.io.Serializable;

import org.almevia.gmailer.IKeep;

public class AccountDTO implements Serializable, IAccountDTO, IKeep {

    /**
     * Fixed at 1L. If fields are added or removed without changing this value, Java serialization
     * still loads older stored forms and leaves the new fields at their defaults.
     */
    private static final long serialVersionUID = 1L;

    private String _username;

    private String _password;

    private String _emailTo;

    private String _emailFrom;

    private String _smtpServer;

    /**
     * Stored as given, with no range check. It is 0 until set, because Java zero-initialises
     * fields.
     */
    private int _smtpPort;

    /**
     * This and the other boolean flags below start as false until their setters are called.
     */
    private boolean _fSSL;

    private boolean _fAuthentication;

    private boolean _fDefaultAccount;

    private boolean _zipBeforeSend;

    @Override
    public boolean isZipBeforeSend() {
        return _zipBeforeSend;
    }

    /**
     * Independent of the zipBeforeSend field in ScheduledItemDTO; setting one does not change the
     * other.
     */
    @Override
    public void setZipBeforeSend(boolean zipBeforeSend) {
        _zipBeforeSend = zipBeforeSend;
    }

    /**
     * Starts as an empty string rather than null, so getRegKey returns a non-null value until
     * setRegKey is passed null.
     */
    private String _regKey = "";

    /**
     * A single schedule reference. It is serialized together with this account because
     * ScheduledItemDTO is also Serializable.
     */
    private ScheduledItemDTO _scheduleItemDTO;


    private boolean _fPreBackupCommand;

    private String _preBackupCommand;

    private String _preBackupDestFilePath;

    /**
     * Sized from MORE_TARGET_EMAIL_COUNT (5), and every slot is null at first. No code here
     * replaces the array itself; only its elements change, through setTragetEmail.
     */
    private String[] _targetEmail=new String[MORE_TARGET_EMAIL_COUNT];

    private boolean _fAskForTargetEmail;

    /**
     * A long that is 0 by default; no unit is applied in this class.
     */
    private long maxAttachmentSize;

    /* (non-Javadoc)
     * @see org.almevia.gmailer.dto.IAccountDTO#getUsername()
     */
    @Override
    public String getUsername() {
        return _username;
    }

    /* (non-Javadoc)
     * @see org.almevia.gmailer.dto.IAccountDTO#setUsername(java.lang.String)
     */
    @Override
    public void setUsername(String username) {
        this._username = username;
    }

    /* (non-Javadoc)
     * @see org.almevia.gmailer.dto.IAccountDTO#getPassword()
     */
    @Override
    public String getPassword() {
        return _password;
    }

    /* (non-Javadoc)
     * @see org.almevia.gmailer.dto.IAccountDTO#setPassword(java.lang.String)
     */
    @Override
    public void setPassword(String password) {
        this._password = password;
    }

    /**
     * Not declared in IAccountDTO, so callers must hold an AccountDTO reference to reach the
     * schedule.
     */
    public ScheduledItemDTO getScheduleItemDTO() {
        return _scheduleItemDTO;
    }

    public void setScheduleItemDTO(ScheduledItemDTO scheduleItemDTO) {
        // Stores the reference passed in, so changes made later to that ScheduledItemDTO show
        // through this account.
        _scheduleItemDTO = scheduleItemDTO;
    }

    /* (non-Javadoc)
     * @see org.almevia.gmailer.dto.IAccountDTO#getRegKey()
     */
    @Override
    public String getRegKey() {
        return _regKey;
    }

    /* (non-Javadoc)
     * @see org.almevia.gmailer.dto.IAccountDTO#setRegKey(java.lang.String)
     */
    @Override
    public void setRegKey(String regKey) {
        this._regKey = regKey;
    }

    /* (non-Javadoc)
     * @see org.almevia.gmailer.dto.IAccountDTO#getEmailTo()
     */
    @Override
    public String getEmailTo() {
        return _emailTo;
    }

    /* (non-Javadoc)
     * @see org.almevia.gmailer.dto.IAccountDTO#setEmailTo(java.lang.String)
     */
    @Override
    public void setEmailTo(String emailTo) {
        _emailTo = emailTo;
    }

    /* (non-Javadoc)
     * @see org.almevia.gmailer.dto.IAccountDTO#isSSL()
     */
    @Override
    public boolean isSSL() {

        return _fSSL;
    }

    /* (non-Javadoc)
     * @see org.almevia.gmailer.dto.IAccountDTO#setSSL(boolean)
     */
    @Override
    public void setSSL(boolean isSSL) {
        _fSSL = isSSL;
    }

    /* (non-Javadoc)
     * @see org.almevia.gmailer.dto.IAccountDTO#isAuthentication()
     */
    @Override
    public boolean isAuthentication() {
        return _fAuthentication;
    }

    /* (non-Javadoc)
     * @see org.almevia.gmailer.dto.IAccountDTO#setAuthentication(boolean)
     */
    @Override
    public void setAuthentication(boolean isAuthentication) {
        _fAuthentication = isAuthentication;
    }

    /* (non-Javadoc)
     * @see org.almevia.gmailer.dto.IAccountDTO#getSmtpServer()
     */
    @Override
    public String getSmtpServer() {
        return _smtpServer;
    }

    /* (non-Javadoc)
     * @see org.almevia.gmailer.dto.IAccountDTO#setSmtpServer(java.lang.String)
     */
    @Override
    public void setSmtpServer(String smtpServer) {
        this._smtpServer = smtpServer;
    }

    /* (non-Javadoc)
     * @see org.almevia.gmailer.dto.IAccountDTO#getMaxAttachmentSize()
     */
    @Override
    public long getMaxAttachmentSize() {
        return maxAttachmentSize;
    }

    /* (non-Javadoc)
     * @see org.almevia.gmailer.dto.IAccountDTO#setMaxAttachmentSize(long)
     */
    @Override
    public void setMaxAttachmentSize(long maxAttachmentSize) {
        this.maxAttachmentSize = maxAttachmentSize;
    }

    /* (non-Javadoc)
     * @see org.almevia.gmailer.dto.IAccountDTO#isDefaultAccount()
     */
    @Override
    public boolean isDefaultAccount() {
        return _fDefaultAccount;
    }

    /* (non-Javadoc)
     * @see org.almevia.gmailer.dto.IAccountDTO#setDefaultAccount(boolean)
     */
    @Override
    public void setDefaultAccount(boolean isDefaultAccount) {
        _fDefaultAccount = isDefaultAccount;
    }

    /* (non-Javadoc)
     * @see org.almevia.gmailer.dto.IAccountDTO#getEmailFrom()
     */
    @Override
    public String getEmailFrom() {
        return _emailFrom;
    }

    /* (non-Javadoc)
     * @see org.almevia.gmailer.dto.IAccountDTO#setEmailFrom(java.lang.String)
     */
    @Override
    public void setEmailFrom(String emailFrom) {
        _emailFrom = emailFrom;
    }

    /* (non-Javadoc)
     * @see org.almevia.gmailer.dto.IAccountDTO#isAskForTargetEmail()
     */
    @Override
    public boolean isAskForTargetEmail() {
        return _fAskForTargetEmail;
    }

    /* (non-Javadoc)
     * @see org.almevia.gmailer.dto.IAccountDTO#setAskForTargetEmail(boolean)
     */
    @Override
    public void setAskForTargetEmail(boolean askForTargetEmail) {
        this._fAskForTargetEmail = askForTargetEmail;
    }

    /* (non-Javadoc)
     * @see org.almevia.gmailer.dto.IAccountDTO#getSmtpPort()
     */
    @Override
    public int getSmtpPort() {
        return _smtpPort;
    }

    /* (non-Javadoc)
     * @see org.almevia.gmailer.dto.IAccountDTO#setSmtpPort(int)
     */
    @Override
    public void setSmtpPort(int port) {
        _smtpPort = port;
    }

    /* (non-Javadoc)
     * @see org.almevia.gmailer.dto.IAccountDTO#isPreBackupCommand()
     */
    @Override
    public boolean isPreBackupCommand() {
        return _fPreBackupCommand;
    }

    /* (non-Javadoc)
     * @see org.almevia.gmailer.dto.IAccountDTO#setIsPreBackupCommand(boolean)
     */
    @Override
    public void setIsPreBackupCommand(boolean fPreBackupCommand) {
        // The setter name carries an extra "Is" but pairs with isPreBackupCommand on the same
        // field.
        _fPreBackupCommand = fPreBackupCommand;
    }

    /* (non-Javadoc)
     * @see org.almevia.gmailer.dto.IAccountDTO#getPreBackupCommand()
     */
    @Override
    public String getPreBackupCommand() {
        return _preBackupCommand;
    }

    /* (non-Javadoc)
     * @see org.almevia.gmailer.dto.IAccountDTO#setPreBackupCommand(java.lang.String)
     */
    @Override
    public void setPreBackupCommand(String preBackupCommand) {
        _preBackupCommand = preBackupCommand;
    }

    /* (non-Javadoc)
     * @see org.almevia.gmailer.dto.IAccountDTO#getPreBackupDestFilePath()
     */
    @Override
    public String getPreBackupDestFilePath() {
        return _preBackupDestFilePath;
    }

    /* (non-Javadoc)
     * @see org.almevia.gmailer.dto.IAccountDTO#setPreBackupDestFilePath(java.lang.String)
     */
    @Override
    public void setPreBackupDestFilePath(String preBackupDestFilePath) {
        _preBackupDestFilePath = preBackupDestFilePath;
    }

    /* (non-Javadoc)
     * @see org.almevia.gmailer.dto.IAccountDTO#getZipPassword()
     */
    @Override
    public String getZipPassword() {
        return _zipPassword;
    }

    /* (non-Javadoc)
     * @see org.almevia.gmailer.dto.IAccountDTO#setZipPassword(java.lang.String)
     */
    @Override
    public void setZipPassword(String password) {
        this._zipPassword = password;
    }

    /* (non-Javadoc)
     * @see org.almevia.gmailer.dto.IAccountDTO#getTragetEmail(int)
     */
    @Override
    public String getTragetEmail(int i) {
        // The index must be 0 to 4 because the array length is 5. For example, getTragetEmail(5)
        // throws ArrayIndexOutOfBoundsException, and a slot never set returns null.
        return _targetEmail[i];
    }

    /* (non-Javadoc)
     * @see org.almevia.gmailer.dto.IAccountDTO#setTragetEmail(int, java.lang.String)
     */
    @Override
    public void setTragetEmail(int i, String targetEmail) {
        // Writes into the existing array in place, under the same 0 to 4 index range. Any other
        // value throws before anything is stored.
        _targetEmail[i] = targetEmail;
    }

    /**
     * Declared after the methods that use it; where a field sits in the class has no effect on
     * them. It is null until setZipPassword is called and is serialized with the rest of the
     * account.
     */
    private String _zipPassword;
}
