/*
 * Describes one scheduled backup job. It holds a file path, a period, a time string, the last
 * backup date and a repeat label. It also keeps separate minute, hour, day-of-month, month and
 * day-of-week strings, a zip flag, a recipient and a folder to move to afterwards. The nested
 * BackupEveryEnum maps its four labels to durations in milliseconds and back. All other accessors
 * read or write one field with no validation.
 */
package org.almevia.gmailer.dto;

import java.io.Serializable;
import java.util.Date;

public class ScheduledItemDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String _filePath;

    /**
     * Independent of BackupEveryEnum.getPeriod; nothing in this class keeps the two values in
     * step.
     */
    private long _period;

    private String _time;

    /**
     * Null until set. The setter keeps the given Date reference, so changes to that object later
     * are visible here.
     */
    private Date _lastBackupDate;

    public enum BackupEveryEnum {
        /**
         * Each duration is in milliseconds; for example, one day is 1000 * 3600 * 24 = 86,400,000.
         */
        EVERY_DAY("Every day", 1000L * 3600 * 24),
        /**
         * EVERY_MONTH counts 30 days, which is 2,592,000,000 ms and above the int maximum of
         * 2,147,483,647. The 1000L literal makes the whole product long arithmetic, so it does not
         * overflow.
         */
        EVERY_OTHER_DAY("Every other day", 1000L * 3600 * 24 * 2), EVERY_WEEK("Every week", 1000L * 3600 * 24 * 7), EVERY_MONTH("Every month",
                1000L * 3600 * 24 * 30);
        private String _label;

        private long _period;


        private BackupEveryEnum(String label, long period) {
            _label = label;
            _period = period;
        }

        /**
         * Matches the exact, case-sensitive label. For example, "Every week" gives EVERY_WEEK,
         * while "every week" falls through to the exception. A null label throws
         * NullPointerException from label.equals.
         */
        public static BackupEveryEnum getByLabel(String label) {
            if (label.equals(EVERY_DAY.getLabel())) {
                return EVERY_DAY;
            }
            if (label.equals(EVERY_OTHER_DAY.getLabel())) {
                return EVERY_OTHER_DAY;
            }
            if (label.equals(EVERY_WEEK.getLabel())) {
                return EVERY_WEEK;
            }
            if (label.equals(EVERY_MONTH.getLabel())) {
                return EVERY_MONTH;
            }

            // The exception is unchecked, so callers are not forced to catch it.
            throw new RuntimeException("label: " + label + " not recognized");
        }

        public String getLabel() {
            return _label;
        }

        public long getPeriod() {
            return _period;
        }
    }

    /**
     * Stores the label text rather than the enum value, with "Every day" as the default. setEvery
     * accepts any string, so a later getByLabel on it may throw.
     */
    private String _every = BackupEveryEnum.EVERY_DAY.getLabel();

    private String minute;

    private String hour;

    private String daysOfMonth;

    private String month;

    private String daysOfWeek;

    /**
     * Separate from AccountDTO's zipBeforeSend; each object keeps its own value.
     */
    private boolean zipBeforeSend;

    private String emailTo;

    private String folderMoveToAfterComplete;

    public String getEmailTo() {
        return emailTo;
    }

    public void setEmailTo(String emailTo) {
        this.emailTo = emailTo;
    }

    public String getFolderMoveToAfterComplete() {
        return folderMoveToAfterComplete;
    }

    public void setFolderMoveToAfterComplete(String folderMoveToAfterComplete) {
        this.folderMoveToAfterComplete = folderMoveToAfterComplete;
    }

    public boolean isZipBeforeSend() {
        return zipBeforeSend;
    }

    public void setZipBeforeSend(boolean zipBeforeSend) {
        this.zipBeforeSend = zipBeforeSend;
    }

    public String getDaysOfMonth() {

        return daysOfMonth;
    }

    public void setDaysOfMonth(String daysOfMonth) {
        this.daysOfMonth = daysOfMonth;
    }

    public String getDaysOfWeek() {
        return daysOfWeek;
    }

    public void setDaysOfWeek(String daysOfWeek) {
        this.daysOfWeek = daysOfWeek;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getMinute() {
        return minute;
    }

    public void setMinute(String minute) {
        this.minute = minute;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getEvery() {
        return _every;
    }

    public void setEvery(String every) {
        _every = every;
    }

    public String getFilePath() {
        return _filePath;
    }

    public void setFilePath(String filePath) {
        _filePath = filePath;
    }

    public long getPeriod() {
        return _period;
    }

    public void setPeriod(long period) {
        _period = period;
    }

    public String getTime() {
        return _time;
    }

    public void setTime(String time) {
        _time = time;
    }

    public Date getLastBackupDate() {
        return _lastBackupDate;
    }

    public void setLastBackupDate(Date lastBackupDate) {
        _lastBackupDate = lastBackupDate;
    }

}
