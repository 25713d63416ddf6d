package org.almevia.gmailer.util;

import java.io.File;

/**
 * Gives the name an attachment is sent under: the file's own name, or, for an attachment the
 * server refused (SMTP 552), a name with an extension mail servers accept.
 */
public class AttachmentConverter
{
	static final String ACCEPTED_EXTENSION = ".dat";

	public static class AttachmentConverterDTO
	{
		public String _fileName;
	}

	public AttachmentConverterDTO _attachmentConverterDTO = new AttachmentConverterDTO();

	public AttachmentConverter(String attachmentFilePath, boolean fIllegalAttachment)
	{
		String fileName = new File(attachmentFilePath).getName();
		_attachmentConverterDTO._fileName = fIllegalAttachment ? fileName + ACCEPTED_EXTENSION : fileName;
	}
}
