/*
 * Checks that ByteArrayDataSource notifies its observers once per read with that read's byte
 * count, so 25 bytes read through a 10-byte buffer give 10, 10 and 5. It also checks that cancel
 * makes the next read on an open stream throw CancellationException.
 */
package org.almevia.gmailer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

import org.junit.Test;

/** The send progress (GMailer and the progress window sum getValue()) and the Cancel button rest on this. */
public class ByteArrayDataSourceTest {

	@Test
	public void readsReportChunkSizesAndCancelStopsTheNextRead() throws Exception {
		ByteArrayDataSource source = new ByteArrayDataSource(new byte[25], "application/octet-stream");
		List<Integer> chunks = new ArrayList<Integer>();
		// getValue is read during the notification and must be the size of the read just made, not
		// a running total.
		source.addObserver((o, arg) -> chunks.add(((ByteArrayDataSource) o).getValue()));
		InputStream in = source.getInputStream();
		byte[] buf = new byte[10];
		// Drains the stream; the final read that returns -1 adds no entry, as the three expected
		// values show.
		while (in.read(buf, 0, buf.length) != -1) {
		}
		assertEquals(List.of(10, 10, 5), chunks);

		in = source.getInputStream();
		// A fresh stream whose first 4-byte read works; cancel on the source then stops this
		// stream, which was already handed out.
		in.read(buf, 0, 4);
		source.cancel();
		try {
			in.read(buf, 0, 4);
			fail("read after cancel");
		} catch (CancellationException expected) {
		}
	}
}
