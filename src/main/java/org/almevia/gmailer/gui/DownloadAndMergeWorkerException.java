package org.almevia.gmailer.gui;

/**
 *
 * raised by Download and Merge operations that cannot be started due to errors in user input
 */
@SuppressWarnings("serial")
public class DownloadAndMergeWorkerException extends java.lang.Exception {

    
    /**
     * Creates a new instance of
     * <code>DownloadAndMergeWorkerException</code> without detail message.
     */
    public DownloadAndMergeWorkerException() {
    }

    /**
     * Constructs an instance of
     * <code>DownloadAndMergeWorkerException</code> with the specified detail
     * message.
     *
     * @param msg the detail message.
     */
    public DownloadAndMergeWorkerException(String msg) {
        super(msg);
    }

    /**
     * These forms keep the underlying error for getCause(). The message forms carry user-facing
     * text, as in validateFields.
     */
    public DownloadAndMergeWorkerException(String message, Throwable cause) {
        super(message, cause);
    }

    public DownloadAndMergeWorkerException(Throwable cause) {
        super(cause);
    }
}
