/*
 * Contract for one account's settings, made of get/set pairs over strings, flags, the SMTP port
 * and a size limit. It also gives indexed access to MORE_TARGET_EMAIL_COUNT extra target
 * addresses. AccountDTO implements it with one field per pair.
 */
package org.almevia.gmailer.dto;

public interface IAccountDTO {
    /**
     * Interface fields are implicitly public static final. AccountDTO sizes its target-address
     * array from this value, so valid indices there are 0 to 4.
     */
    public static final int MORE_TARGET_EMAIL_COUNT = 5;

    public abstract String getUsername();

    public abstract void setUsername(String username);

    public abstract String getZipPassword();

    public abstract void setZipPassword(String password);

    public abstract String getPassword();

    public abstract void setPassword(String password);

    public abstract String getRegKey();

    public abstract void setRegKey(String regKey);

    public abstract String getEmailTo();

    public abstract void setEmailTo(String emailTo);

    public abstract boolean isSSL();

    public abstract void setSSL(boolean isSSL);

    public abstract boolean isAuthentication();

    public abstract void setAuthentication(boolean isAuthentication);

    public abstract String getSmtpServer();

    public abstract void setSmtpServer(String smtpServer);

    public abstract int getSmtpPort();

    public abstract void setSmtpPort(int port);

    public abstract long getMaxAttachmentSize();

    public abstract void setMaxAttachmentSize(long maxAttachmentSize);

    public abstract boolean isDefaultAccount();

    public abstract void setDefaultAccount(boolean isDefaultAccount);

    public abstract String getEmailFrom();

    public abstract void setEmailFrom(String emailFrom);

    public abstract boolean isAskForTargetEmail();

    public abstract void setAskForTargetEmail(boolean askForTargetEmail);

    public abstract boolean isZipBeforeSend();

    public abstract void setZipBeforeSend(boolean zipBeforeSend);

    public abstract boolean isPreBackupCommand();

    /**
     * Pairs with isPreBackupCommand despite the extra "Is" in its name.
     */
    public abstract void setIsPreBackupCommand(boolean fPreBackupCommand);

    public abstract String getPreBackupCommand();

    public abstract void setPreBackupCommand(String preBackupCommand);

    public abstract String getPreBackupDestFilePath();

    public abstract void setPreBackupDestFilePath(String preBackupDestFilePath);

    /**
     * i is a slot index. In AccountDTO it must lie between 0 and MORE_TARGET_EMAIL_COUNT - 1, or
     * an ArrayIndexOutOfBoundsException is thrown.
     */
    public abstract String getTragetEmail(int i);

    public abstract void setTragetEmail(int i, String targetEmail);
}
