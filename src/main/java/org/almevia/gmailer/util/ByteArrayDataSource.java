/*
 * Attachment data held in memory, served as an activation DataSource that reports read progress
 * through Observable. Each getInputStream call returns a fresh stream over the same array. Both
 * read methods check the cancel flag before reading, and after a read that returned data they
 * store the byte count and notify observers. The source is read-only: asking for an output stream
 * throws.
 */
package org.almevia.gmailer.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Observable;
import java.util.concurrent.CancellationException;

import javax.activation.DataSource;

/**
 * In-memory attachment. Reading it notifies the observers once per chunk read; getValue() is
 * that chunk's size. After cancel() the next read throws CancellationException.
 */
public class ByteArrayDataSource extends Observable implements DataSource
{
	private byte[] _data;
	private String _contentType;
	private int _value;
	/**
	 * Volatile, so a cancel set on another thread is seen by the thread that is reading.
	 */
	private volatile boolean _canceled;

	public ByteArrayDataSource(byte[] data, String contentType)
	{
		_data = data;
		_contentType = contentType;
	}

	public int getValue()
	{
		return _value;
	}

	public void cancel()
	{
		_canceled = true;
	}

	/**
	 * Observers added after a read are still told of it.
	 */
	@Override
	public void notifyObservers(Object arg)
	{
		// Observable.notifyObservers does nothing unless the changed flag is set, so setting it
		// here makes every notifyObservers call reach the observers.
		setChanged();
		super.notifyObservers(arg);
	}

	private void chunkRead(int size)
	{
		// End of stream (-1) or an empty read (0) notifies no one, so getValue only ever holds the
		// size of the last read that returned data.
		if (size > 0)
		{
			_value = size;
			notifyObservers();
		}
	}

	@Override
	public InputStream getInputStream() throws IOException
	{
		return new ByteArrayInputStream(_data)
		{
			@Override
			public synchronized int read()
			{
				// The check comes before the read, so a cancel takes effect at the next read, even
				// partway through the data.
				checkCanceled();
				int b = super.read();
				// A single-byte read counts as a chunk of 1; at end of stream it counts as 0,
				// which notifies no one.
				chunkRead(b == -1 ? 0 : 1);
				return b;
			}

			@Override
			public synchronized int read(byte[] b, int off, int len)
			{
				checkCanceled();
				int n = super.read(b, off, len);
				chunkRead(n);
				return n;
			}
		};
	}

	private void checkCanceled()
	{
		if (_canceled)
		{
			throw new CancellationException("Send canceled");
		}
	}

	@Override
	public OutputStream getOutputStream() throws IOException
	{
		throw new IOException("Read only data source");
	}

	@Override
	public String getContentType()
	{
		return _contentType;
	}

	@Override
	public String getName()
	{
		return "ByteArrayDataSource";
	}
}
