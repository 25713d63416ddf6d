/*
 * Exercises TDFileUtils through its singleton: split and merge of a byte file, reading a multibyte
 * text file whole, and errors from zipFileOrFolder reaching the caller as IOException.
 */
package org.almevia.gmailer.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TDFileUtilsTest {

	@Test
	public void splitIntoSlicesAndMergeFromAnyPart() throws Exception {
		TDFileUtils utils = TDFileUtils.getInstance();
		File dir = Files.createTempDirectory("bte-split").toFile();
		// A name that differs per run; merge rebuilds its output path from this name.
		String name = "part-test-" + System.nanoTime() + ".bin";
		byte[] bytes = new byte[25];
		for (int i = 0; i < bytes.length; i++) {
			// Each byte holds its own index, so a part merged out of order or shifted changes the
			// result.
			bytes[i] = (byte) i;
		}
		File file = new File(dir, name);
		Files.write(file.toPath(), bytes);

		// Parts are named name.0, name.1 and so on; 25 bytes with a limit of 10 give 10, 10 and 5.
		List<String> parts = utils.split(file.getPath(), 10);
		List<Long> sizes = new ArrayList<Long>();
		for (int i = 0; i < parts.size(); i++) {
			assertEquals(name + "." + i, new File(parts.get(i)).getName());
			sizes.add(new File(parts.get(i)).length());
		}
		assertEquals(List.of(10L, 10L, 5L), sizes);
		// When the limit equals the file's size, split returns only the original path.
		assertEquals(List.of(file.getPath()), utils.split(file.getPath(), 25));

		// Merge starts from the last part, name.2, and still joins all three into a file named
		// without the suffix in the parts' folder.
		String merged = utils.merge(parts.get(2));
		assertEquals(new File(new File(parts.get(0)).getParent(), name).getPath(), merged);
		assertArrayEquals(bytes, Files.readAllBytes(new File(merged).toPath()));
		for (String part : parts) {
			new File(part).delete();
		}
		new File(merged).delete();
	}

	@Test
	public void fileToStringReadsMultibyteTextWhole() throws Exception {
		File file = File.createTempFile("bte-text", ".txt");
		// Umlauts and the euro sign take several bytes each in UTF-8, and 500 repeats make a long
		// file, so a read cut inside a character would change the text. The bytes and the expected
		// string both use the platform charset.
		byte[] bytes = "Grüße aus Köln, 50 €".repeat(500).getBytes();
		Files.write(file.toPath(), bytes);
		assertEquals(new String(bytes), TDFileUtils.getInstance().fileToString(file.getPath()));
		file.delete();
	}

	@Test
	public void zipErrorsReachTheCaller() throws Exception {
		TDFileUtils utils = TDFileUtils.getInstance();
		File dir = Files.createTempDirectory("bte-zip").toFile();
		File folder = new File(dir, "docs");
		folder.mkdir();
		Files.write(new File(folder, "a.txt").toPath(), new byte[] { 1, 2 });
		// The folder named missing does not exist, so creating docs.zip fails and the message
		// names the full archive path.
		IOException noArchive = assertThrows(IOException.class, () -> utils.zipFileOrFolder(folder.getPath(), dir + "/missing/docs.zip"));
		assertEquals("Cannot create " + dir + "/missing/docs.zip", noArchive.getMessage());
		// a file of the folder that cannot be read
		Files.createSymbolicLink(new File(folder, "b.txt").toPath(), new File(dir, "deleted.txt").toPath());
		// The link points at a file that does not exist: it is listed in the folder but cannot be
		// opened, and zipping must throw rather than skip it.
		assertThrows(IOException.class, () -> utils.zipFileOrFolder(folder.getPath(), dir + "/docs.zip"));
	}
}
