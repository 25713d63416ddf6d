package org.almevia.gmailer.util;

/**
 * State of one attachment send.
 */
public enum BTEStatus
{
	STARTED,
	FINISHED,
	FAILED,
	CANCELED
}
