package org.almevia.gmailer.util;

/**
 * Raised when the downloaded attachments cannot be saved.
 */
public class DownloadAttachmentsException extends Exception
{
	public DownloadAttachmentsException(String message)
	{
		super(message);
	}

	public DownloadAttachmentsException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
