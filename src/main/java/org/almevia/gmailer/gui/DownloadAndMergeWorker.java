/*
 * Runs the mailer's download and merge of a subject's emails into a folder off the event thread
 * while a ProgressMonitor shows its progress. The constructor copies and validates the input, then
 * opens the monitor at 0. When the worker executes, doInBackground passes this object to
 * gmailer.downloadAndMerge as an Observer; each update() publishes its argument, and process()
 * turns Integer chunks into progress and String chunks into the monitor's note. done() closes the
 * monitor and reports either the returned file name or the failure's cause.
 */
package org.almevia.gmailer.gui;

import java.io.File;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;
import javax.swing.SwingWorker;

import org.almevia.gmailer.IGMailer;

/**
 * The result type is the merged file name; the chunk type is Object because both Integer progress
 * values and String notes are published.
 */
public class DownloadAndMergeWorker extends SwingWorker<String, Object> implements Observer {

    private IGMailer gmailer;

    private String imapServer;
    private int imapPort;
    private String accountUsername;
    private String accountPassword;
    private String emailSubject;
    /**
     * Kept as a char array until doInBackground turns it into a String for the mailer call.
     */
    private char[] zipPassword;
    private String destinationFolder;
    
    /**
     * Opened in the constructor, updated in process, and closed in done.
     */
    ProgressMonitor progressMonitor;

    /**
     * validateFields runs before the monitor is created, so rejected input throws without opening
     * any progress dialog.
     */
    public DownloadAndMergeWorker(IGMailer gmailer, String accountUsername, String accountPassword, String emailSubject, char[] zipPassword, String destinationFolder) throws DownloadAndMergeWorkerException {
        this.gmailer = gmailer;

        imapServer = IGMailer.GMAIL_IMAP_SERVER;
        imapPort = IGMailer.GMAIL_IMAP_PORT;

        this.accountUsername = accountUsername;
        this.accountPassword = accountPassword;
        this.emailSubject = emailSubject;
        this.zipPassword = zipPassword;
        this.destinationFolder = destinationFolder;
        validateFields();
        
        Logger.getLogger(DownloadAndMergeWorker.class.getName()).log(Level.INFO, "imapServer = " + imapServer);
        Logger.getLogger(DownloadAndMergeWorker.class.getName()).log(Level.INFO, "imapPort = " + imapPort);
        Logger.getLogger(DownloadAndMergeWorker.class.getName()).log(Level.INFO, "accountUsername = " + accountUsername);
        Logger.getLogger(DownloadAndMergeWorker.class.getName()).log(Level.INFO, "emailSubject = " + emailSubject);
        Logger.getLogger(DownloadAndMergeWorker.class.getName()).log(Level.INFO, "destinationFolder = " + destinationFolder);
        
        // The range is 0 to 100, so Integer chunks act as percentages; ProgressMonitor closes
        // itself once progress reaches the maximum, so a chunk of 100 closes it before done()
        // does.
        progressMonitor = new ProgressMonitor(gmailer.getMainFrame(), "Autodownload & merge", "Using account " + accountUsername, 0, 100);
        // Both delays are zero so the monitor may appear at once instead of waiting.
        progressMonitor.setMillisToPopup(0);
        progressMonitor.setMillisToDecideToPopup(0);
        
        progressMonitor.setProgress(0);
    }

    @Override
    protected String doInBackground() throws Exception {
        // Runs on the worker thread; passing this lets downloadAndMerge report progress through
        // update().
        return gmailer.downloadAndMerge(emailSubject, new String(zipPassword), destinationFolder, this);
    }

    @Override
    protected void process(List<Object> chunks) {
        // publish may batch several arguments into one call; they arrive here in order, and
        // anything that is neither Integer nor String, null included, is skipped.
        for (Object chunk : chunks) {
            if(chunk instanceof Integer) {
                progressMonitor.setProgress((Integer) chunk);
            }
            else if(chunk instanceof String) {
                progressMonitor.setNote((String) chunk);
            }
        }
    }

    @Override
    protected void done() {
        super.done();
        // Closed before the result is read, so the monitor goes away whether the task succeeded or
        // failed.
        progressMonitor.close();
        try {
            // get() does not block here because done() runs after completion. A failure in
            // doInBackground arrives as ExecutionException and is shown to the user.
            if(get()!=null) {
                // A null result shows neither the tray message nor the dialog.
                gmailer.showTrayMessage("Done", "Downloaded and merge successfully for file " + get());
                JOptionPane.showMessageDialog(gmailer.getMainFrame(), "Downloaded and merge successfully for file " + get());
            }
        } catch (InterruptedException ex) {
            Logger.getLogger(DownloadAndMergeWorker.class.getName()).log(Level.SEVERE, null, ex);
        } catch (ExecutionException ex) {
            Logger.getLogger(DownloadAndMergeWorker.class.getName()).log(Level.SEVERE, null, ex);
            // The user sees the cause's message, that is, the exception thrown inside
            // downloadAndMerge.
            JOptionPane.showMessageDialog(gmailer.getMainFrame(), "Failed downloading and merging: " + ex.getCause().getMessage());
        }
    }

    /**
     * Throws if any field lacks a valid value to permit the download and merge process to start
     */
    private void validateFields() throws DownloadAndMergeWorkerException {
        // Only the subject and destination folder are checked; an empty subject or folder fails
        // here with a message meant for the user.
        if(emailSubject==null || emailSubject.length()==0) {
            throw new DownloadAndMergeWorkerException("Please enter an email subject.");
        }

        if(destinationFolder==null || destinationFolder.length()==0) {
            throw new DownloadAndMergeWorkerException("Please choose a destination folder.");
        }
        // The folder's existence is checked once, at construction time.
        if(!new File(destinationFolder).exists()) {
            throw new DownloadAndMergeWorkerException("The destination folder is not valid. Please choose a valid destination folder.");
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // A null argument is logged as the text null and still published; process then ignores it
        // because it is neither Integer nor String.
        Logger.getLogger(DownloadAndMergeWorker.class.getName()).log(Level.INFO, arg==null ? "null" : arg.toString());
        
        // add to update queue
        publish(arg);
    }
    
}
