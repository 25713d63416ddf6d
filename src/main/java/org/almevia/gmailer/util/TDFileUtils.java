/*
 * Singleton of file helpers: temp-file naming under java.io.tmpdir, splitting a file into numbered
 * pieces and merging them back, whole-file reads and writes as bytes or text, zipping with
 * java.util.zip or through a 7-Zip command line, and deleting files by name prefix. split and
 * merge share the naming scheme name.0, name.1 and so on. Pieces that split writes to the temp
 * folder can be joined by passing any piece's path to merge.
 */
package org.almevia.gmailer.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class TDFileUtils
{
	private static TDFileUtils			_instance	= new TDFileUtils();
	private static Logger _logger = Logger.getLogger(TDFileUtils.class.getCanonicalName());
	
	public static TDFileUtils getInstance()
	{
		return _instance;
	}
	
	public File getTMPFileWithName(File file)
	{
		return getTMPFileWithName(file.getName());
	}
	
	/**
	 * The folder comes from java.io.tmpdir; the name "a.txt" maps to <tmpdir>/a.txt, and no file
	 * is created.
	 */
	public File getTMPFileWithName(String fileName)
	{
		String tmpDir = getTEMPDirOfWindows();
		
		return new File(tmpDir + "/" + fileName);
	}
	
	private String getTEMPDirOfWindows()
	{
		return System.getProperty("java.io.tmpdir");
	}
	
	/**
	 * Returns the original path alone when the file fits in one slice, for example 8 bytes with
	 * slice 10; otherwise the list holds the new piece paths in the temp folder, in order.
	 */
	public List<String> split(String filePath, long sliceSize) throws IOException
	{
		List<String> splittedFiles = new ArrayList<String>();

		File fileToSplit = new File(filePath);
		if (fileToSplit.length() <= sliceSize)
		{
			splittedFiles.add(filePath);
			return splittedFiles;
		}
		
		FileChannel srcChannel = new FileInputStream(filePath).getChannel();

		long bytesTransfered = -1;
		long curIndex = 0;
		
		long totalSize = new File(filePath).length();
		int fileIndex = 0;
		
		while (totalSize > curIndex)
		{
			String newSplitFilePath = getTEMPDirOfWindows() + "/" + fileToSplit.getName() + "." + fileIndex++;
			splittedFiles.add(newSplitFilePath);
			
			FileChannel dstChannel = new FileOutputStream(newSplitFilePath).getChannel();
			// transferFrom reads from the source channel's current position and advances it, so
			// each piece continues where the last stopped; each takes the smaller of the slice and
			// the remainder, so 25 bytes with slice 10 give .0 and .1 of 10 bytes and .2 of 5.
			bytesTransfered = dstChannel.transferFrom(srcChannel, 0, sliceSize < totalSize - curIndex ? sliceSize : totalSize - curIndex);
			curIndex += bytesTransfered;
			
			dstChannel.close();
		}

		srcChannel.close();
		
		return splittedFiles;
	}
	
	/**
	 * Strips the last extension from the given path, then appends pieces .0, .1 and so on into the
	 * stripped path until the next index is missing; "/t/a.zip.3" merges /t/a.zip.0 onwards into
	 * /t/a.zip, overwriting any existing file there.
	 */
	public String merge(String firstFileToMergePath) throws IOException
	{
		String originalFilePath = firstFileToMergePath.substring(0, firstFileToMergePath.lastIndexOf("."));
		
		int iFile = 0;
		
		File curFile = new File(originalFilePath + "." + iFile);
		
		long bytesTransfered = 0;
		FileChannel dstChannel = new FileOutputStream(originalFilePath).getChannel();
		
		while (curFile.exists())
		{
			FileChannel srcChannel = new FileInputStream(curFile).getChannel();
			
			// Each piece is written at the running total offset, so the pieces land end to end.
			bytesTransfered += dstChannel.transferFrom(srcChannel, bytesTransfered, curFile.length());
			
			curFile = new File(originalFilePath + "." + ++iFile);
			
			srcChannel.close();
		}
		dstChannel.close();
		
		return originalFilePath;
	}
	
	/**
	 * Reads exactly file.length() bytes into an array sized by an int cast, so the file must hold
	 * at most Integer.MAX_VALUE bytes; if the stream ends early an IOException is thrown.
	 */
	public byte[] fileToBytes(File file) throws IOException
	{
		InputStream is = new FileInputStream(file);
		long length = file.length();
		byte[] bytes = new byte[(int) length];
		int offset = 0;
		int numRead = 0;
		while (offset < bytes.length && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0)
		{
			offset += numRead;
		}
		if (offset < bytes.length)
		{
			throw new IOException("Could not completely read file " + file.getName());
		}
		is.close();
		
		return bytes;
	}
	
	public byte[] fileToBytes(String filePath) throws IOException
	{
		return fileToBytes(new File(filePath));
	}
	
	public void bytesToFile(byte[] bytes, String filePath) throws IOException
	{
		FileOutputStream ostr = new FileOutputStream(filePath);
		ostr.write(bytes);
		ostr.close();
	}
	
	public void stringToFile(String str, String filePath) throws FileNotFoundException, IOException
	{
		BufferedWriter out = new BufferedWriter(new FileWriter(filePath));
		out.write(str);
		out.close();
	}
	
	public String fileToString(String filePath) throws FileNotFoundException, IOException
	{
		File f = new File(filePath);
		FileInputStream istr = new FileInputStream(f);
		// Decodes with the platform default charset.
		InputStreamReader irdr = new InputStreamReader(istr);
		int size = (int) f.length();
		char[] data = new char[size];
		// A character takes at least one byte, so the text fits; read may stop short of it.
		int count = 0;
		int numRead;
		while (count < size && (numRead = irdr.read(data, count, size - count)) >= 0)
		{
			count += numRead;
		}
		irdr.close();
		istr.close();
		return new String(data, 0, count);
	}
	
	public static void main(String[] args) throws Exception
	{
		TDFileUtils.getInstance().zip7FileOrFolder("D:\\dev\\projects\\bte\\repository\\zip\\7z.exe", "D:\\dev\\projects\\bte\\repository\\zip\\1", "D:/tmp/1.zip", "changeit");
	}
	
	/**
	 * Builds and runs a 7-Zip add command. Paths are quoted with slashes turned to backslashes,
	 * and a non-empty password becomes -p<password>, giving for example "C:\7z.exe" a -pxyz
	 * "out.zip" "src". An IOException from running it is logged, not thrown.
	 */
	public void zip7FileOrFolder(String zip7FilePath, String srcFileOrFolder, String destZipFile, String password)
	{
		try {
			zip7FilePath = "\"" + zip7FilePath.replace("/", "\\") + "\"";
			srcFileOrFolder = "\"" + srcFileOrFolder.replace("/", "\\") + "\"";
			destZipFile = "\"" + destZipFile.replace("/", "\\") + "\"";

			String zipCommand = zip7FilePath + " a ";

			if (password != null && password.length() > 0) {
				zipCommand += "-p" + password;
			}

			String zipCommandToExecute = zipCommand + " " + destZipFile + " " + srcFileOrFolder;
			Execer.exec(zipCommandToExecute, true);
		} catch (IOException ex) {
			Logger.getLogger(TDFileUtils.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	public void unzip7(String zip7FilePath, String zipFile, String outputFolder, String password) {
		try {
			zip7FilePath = "\"" + zip7FilePath.replace("/", "\\") + "\"";
			
			if (outputFolder == null) {
				// Without an output folder, extraction goes to the folder that holds the archive.
				outputFolder = new File(zipFile).getAbsoluteFile().getParent();
			}
			
			outputFolder = "\"" + outputFolder.replace("/", "\\") + "\"";
			zipFile = "\"" + zipFile.replace("/", "\\") + "\"";

			// The resulting command has the form <tool> x -p<password> -o<folder> <archive>, with
			// -o placed directly before the quoted folder.
			String zipCommand = zip7FilePath + " x";

			if (password != null && password.length() > 0) {
				zipCommand += " -p" + password;
			}

			if (outputFolder != null) {
				zipCommand += " -o" + outputFolder;
			}

			String zipCommandToExecute = zipCommand + " " + zipFile;
			Execer.exec(zipCommandToExecute, true);
		} catch (IOException ex) {
			Logger.getLogger(TDFileUtils.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * Entry names start with a slash: a single file a.txt is stored as /a.txt, and a folder
	 * C:/data holding a.txt gives /data/a.txt, with subfolders nested below it.
	 */
	public void zipFileOrFolder(String srcFileOrFolder, String destZipFile) throws IOException
	{
		ZipOutputStream zip = null;
		FileOutputStream fileWriter = null;

		try
		{
			fileWriter = new FileOutputStream(destZipFile);
			zip = new ZipOutputStream(fileWriter);
		}
		catch (Exception ex)
		{
			throw new IOException("Cannot create " + destZipFile, ex);
		}
		File file = new File(srcFileOrFolder);

		if (file.isDirectory())
		{
			addFolderToZip("", srcFileOrFolder, zip);
		}
		else
		{
			addToZip("", srcFileOrFolder, zip);
		}

		try
		{
			zip.flush();
			zip.close();
		}
		catch (Exception ex)
		{
			throw new IOException("Cannot write " + destZipFile, ex);
		}

	}

	/**
	 * Adds each listed child under path/<folder name>. The loop ends when the index passes the end
	 * of the listing and that exception is absorbed by the generic catch, while an IOException
	 * from adding a child is rethrown. An empty folder adds no entry.
	 */
	private void addFolderToZip(String path, String srcFolder, ZipOutputStream zip) throws IOException
	{
		File folder = new File(srcFolder);

		String[] fileListe = folder.list();
		try
		{
			int i = 0;

			// ends when the index runs past the end of the listing
			while (true)
			{
				addToZip(path + "/" + folder.getName(), srcFolder.replace("\\", "/") + "/" + fileListe[i], zip);
				i++;
			}
		}
		catch (IOException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			return;
		}
	}

	private void addToZip(String path, String srcFile, ZipOutputStream zip) throws IOException
	{

		File folder = new File(srcFile);
		// Directories recurse back into addFolderToZip with the same path, so each level appends
		// its own folder name.
		if (folder.isDirectory())
		{
			addFolderToZip(path, srcFile, zip);
		}
		else
		{
			byte[] buf = new byte[1024];
			int len;
			try
			{
				FileInputStream in = new FileInputStream(srcFile);
				// Backslashes in the entry path become forward slashes, the separator zip entry
				// names use.
				zip.putNextEntry(new ZipEntry(path.replace("\\", "/") + "/" + folder.getName()));
				while ((len = in.read(buf)) > 0)
				{
					zip.write(buf, 0, len);
				}
				in.close();
				zip.closeEntry();
			}
			catch (Exception ex)
			{
				// Any failure while reading or writing, including a missing source file, is
				// rethrown as an IOException naming the file.
				throw new IOException("Cannot add " + srcFile + " to the zip", ex);
			}
		}
	}
	
	/**
	 * Deletes only files directly inside dirPath whose names begin with "Backup To"; a missing
	 * folder or a non-folder makes listFiles return null, and the method returns without acting.
	 */
	public void cleanDir(String dirPath)
	{
		File dir = new File(dirPath);
		File[] files = dir.listFiles(getFileNameFilterForClean());
		if (files == null)
		{
			return;
		}
	
		for (int i = 0; i < files.length; i++)
		{
			files[i].delete();
		}
	}
	
	private FilenameFilter getFileNameFilterForClean()
	{
		return new FilenameFilter()
		{
			@Override
			public boolean accept(File dirToAccept, String name)
			{
				return name.startsWith("Backup To");
			}
		};
	}
}
