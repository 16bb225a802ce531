/*
 * Helpers for server-side file handling, MD5 hex digests, array and file comparison, and a
 * repository query listing a user's CMGs. The temp-folder, unzip and delete helpers work on paths
 * built by joining strings, so callers must pass roots that already end in a separator. Every
 * method is static and logs through SessionLog with the caller's session.
 */
package com.hp.cks.concentra.utils;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.common.DfException;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.ui.session.SessionManagerBean;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.http.HttpServletRequest;

public class GeneralUtils
{


	public static String createTmpFolder(String serverRoot, ConcentraSession session)
	{
		Integer rnd = null;
		try
		{
			// Seeding with the current time means two calls in the same millisecond yield the same
			// number and so the same folder.
			Random generator = new Random( System.currentTimeMillis() );
			rnd = new Integer(generator.nextInt());
			File rndFolder = null;
			rndFolder = new File(serverRoot + "/" + rnd.toString());
			// An existing folder of that name is reused as is; only a warning is logged.
			if (rndFolder.isDirectory() == false)
			{
				rndFolder.mkdirs();
				SessionLog.log("created a random folder", 2, session,"ContentOut");
			}
			else
			{
				SessionLog.log("arh random found and existing folder", -2, session,"ContentOut");
			}
		} catch (Throwable e)
		{
			return  rnd.toString();
		}
		// Only the folder name is returned, not the full path, so callers must prefix serverRoot
		// themselves.
		return  rnd.toString();
	}

	public static void deleteDirectoryWithContents(ConcentraSession session,String directoryPath)
	{
		File theDir  = new File(directoryPath);
		if (theDir.exists() == false)
		{
			SessionLog.log("request to delete  :" + directoryPath + " when is does not exist.", -2, session,"ContentIn");
		}
		else
		{
			String[] filenames = theDir.list();
			boolean hasFolders = false;
			for (int i = 0; i < filenames.length; i++)
			{
				SessionLog.log("going to remove file :" + filenames[i] + ".", 2, session,"ContentIn");
				// Names are appended without a separator, so directoryPath must end with one, e.g.
				// "/tmp/123/" plus "a.txt".
				File myFile  = new File(directoryPath+filenames[i]);
				if (myFile.isDirectory())
				{
					SessionLog.log("Skipping a directory that might be needed: " + filenames[i], 2, session,"ContentIn");
					hasFolders = true;
				}
				else
				{
					myFile.delete();
				}
			}
			// The directory itself is removed only when it held no subfolders; a non-empty
			// File.delete would fail anyway.
			if (hasFolders==false)
			{
				theDir.delete();
			}
		}
	}

	private static final int BUFFER = 2048;
	/**
	 * Returns the number of files written, -1 for an unexpected exception, and the partial count
	 * after an I/O error.
	 */
	public static int unZip(ConcentraSession session,String tempFile, String serverPathRoot, boolean keepServerFiles)
	{
		int totalFiles = 0;
		try
		{
			BufferedOutputStream dest = null;
			FileInputStream fis = new FileInputStream(tempFile);
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null)
			{
				SessionLog.log("Extracting: " +entry, 2, session,"GeneralUtils");
				// Entries whose canonical target leaves the root, such as "../x", are skipped
				// rather than extracted.
				if (!isInsideRoot(serverPathRoot, entry.getName()))
				{
					SessionLog.log("Skipping entry outside the extraction folder: " + entry.getName(), -2, session,"ContentIn");
					continue;
				}
				byte data[]	= new byte[BUFFER];
				// Archives may use either separator, so parent folders are created for both; a
				// separator at position 0 is ignored.
				if (entry.getName().indexOf("\\")>0)
				{
					File outFolder = new File(serverPathRoot+entry.getName().substring(0, entry.getName().lastIndexOf("\\")));
					outFolder.mkdirs();
					outFolder	= null;
				}
				if (entry.getName().indexOf("/")>0)
				{
					File outFolder = new File(serverPathRoot+entry.getName().substring(0, entry.getName().lastIndexOf("/")));
					outFolder.mkdirs();
					outFolder	= null;
				}
				// Folder entries are handled entirely by the mkdirs calls above.
				if (entry.isDirectory())
				{
					continue;
				}
				FileOutputStream fos =	new FileOutputStream(serverPathRoot+entry.getName());
				dest = new BufferedOutputStream(fos, BUFFER);
				int count;
				while ((count = zis.read(data, 0, BUFFER)) != -1)
				{
					dest.write(data, 0, count);
				}
				dest.flush();
				dest.close();
				totalFiles++;
			}
			zis.close();
			fis.close();
			// The zip file is removed only after both streams are closed, so the delete is not
			// blocked by an open handle.
			if (keepServerFiles==false)
			{
				SessionLog.log("Deleting the server zip file, as it has just been unzipped :" + tempFile, 2, session,"ContentIn");
				File myFile =	new File(tempFile);
				myFile.delete();
			}
		}
		catch (FileNotFoundException e)
		{
			SessionLog.log("EXCEPTION (FileNotFoundException): "  + e.getMessage(), -2, session,"ContentIn");
		}
		catch (IOException e)
		{
			SessionLog.log("EXCEPTION (IOException): "  + e.getMessage(), -2, session,"ContentIn");
		}
		catch (Exception e)
		{
			SessionLog.log("EXCEPTION (Unzipping): "  + e.getMessage(), -2, session,"ContentIn");
			return -1;
		}
		return totalFiles;
	}

	/**
	 * A root ending in a separator is the folder itself; otherwise it is treated as a filename
	 * prefix and its parent folder is the boundary. Example: root "/srv/up/" with entry "../a"
	 * resolves to "/srv/a", which does not start with "/srv/up/", so it returns false.
	 */
	private static boolean isInsideRoot(String serverPathRoot, String entryName) throws IOException
	{
		File root;
		if (serverPathRoot.length() == 0)
		{
			root = new File(".");
		}
		else if (serverPathRoot.endsWith("/") || serverPathRoot.endsWith("\\"))
		{
			root = new File(serverPathRoot);
		}
		else
		{
			root = new File(serverPathRoot).getAbsoluteFile().getParentFile();
			if (root == null)
			{
				root = new File(serverPathRoot);
			}
		}
		String rootPath = root.getCanonicalPath();
		// Adding the separator stops "/srv/up" from matching a sibling like "/srv/upload".
		if (!rootPath.endsWith(File.separator))
		{
			rootPath += File.separator;
		}
		String targetPath = new File(serverPathRoot + entryName).getCanonicalPath();
		return targetPath.startsWith(rootPath);
	}

	/**
	 * Files are equal only when every byte matches and both streams end together; a shorter file
	 * returns false at its end.
	 */
	public static boolean byteForByte(File fileA, File fileB) throws IOException
	{
		FileInputStream inA = null;
		FileInputStream inB = null;
		try
		{

			inA = new FileInputStream(fileA);
			inB = new FileInputStream(fileB);

			while (true)
			{
				int aByte = inA.read();
				if (aByte == -1)
				{
					int extraByte = inB.read();
					if (extraByte != -1)
						return false;
					else
						return true;
				}
				else
				{
					int bByte = inB.read();
					if (bByte == -1)
						return false;
					else
					{
						if (aByte != bByte)
							return false;
					}
				}
			}
		}
		finally
		{
			if (inA != null)
			{
				inA.close();
			}
			if (inB != null)
			{
				inB.close();
			}
		}
	}


	/**
	 * Compares two integer arrays.
	 */
	public static boolean compareIntArrays(int[] sa1, int[] sa2)
	{
		// if they are both null return true
		if (sa1 == null && sa2 == null)
			return (true);

		// if the first is null and the second is empty assume equal.
		if (sa1 == null && sa2.length < 1)
			return (true);

		// if the second is null and the first is empty assume equal.
		if (sa2 == null && sa1.length < 1)
			return (true);

		// Reaching here with a null means the other array is non-empty, so they differ.
		if (sa1 == null || sa2 == null || sa1.length != sa2.length)
			return (false);

		for (int i = 0; i < sa1.length; i++)
			if (sa1[i] != sa2[i])
				return (false);

		return (true);
	}

	/**
	 * Compares two boolean arrays.
	 */
	public static boolean compareBooleanArrays(boolean[] sa1, boolean[] sa2)
	{
		// if they are both null return true
		if (sa1 == null && sa2 == null)
			return (true);

		// if the first is null and the second is empty assume equal.
		if (sa1 == null && sa2.length < 1)
			return (true);

		// if the second is null and the first is empty assume equal.
		if (sa2 == null && sa1.length < 1)
			return (true);

		// Same null handling as compareIntArrays: null equals an empty array.
		if (sa1 == null || sa2 == null || sa1.length != sa2.length)
			return (false);

		for (int i = 0; i < sa1.length; i++)
			if (sa1[i] != sa2[i])
				return (false);

		return (true);
	}

	/**
	 * Calculate an MD5 string of the given string.
	 *
	 * @param session  session used for logging
	 * @param concat   String to run through MD5
	 * @return the MD5 String.
	 * @throws DmRepositoryException
	 */
	public static String getMD5String(ConcentraSession session,String concat)
			throws DmRepositoryException {
		byte[] md5Value = null;

		try {
			// Calculate the MD5 value of the string
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so non-ASCII input can hash differently
			// across servers.
			md.update(concat.getBytes());
			// Digesting a clone leaves md reusable, and the reset then clears it.
			MessageDigest clonedDigest = (MessageDigest) md.clone();
			md5Value = clonedDigest.digest();
			md.reset();
		} catch (Exception e) {
			throw new DmRepositoryException(SessionLog.log("Failed to generate an MD5 - source = [" + concat + "]", -2,session, "GeneralUtils"));
		}

		return ConvertMD5ToString(md5Value);
	}

	// convert a md5 hashed byte array to a string.
	private static String ConvertMD5ToString(byte[] md5Value){
		// Sized for the 16-byte MD5 output, two hex characters per byte.
		char[] buffer = new char[32];
		int low, high;

		for (int i = 0; i < md5Value.length; i++) {
			low = md5Value[i] & 0x0f;
			// Masking before the shift avoids sign extension; byte 0xA3 gives high 10 and low 3,
			// written as "a3".
			high = (md5Value[i] & 0xf0) >> 4;

			// Most significant nibble first
			buffer[i * 2] = HEXADECIMAL[high];
			buffer[i * 2 + 1] = HEXADECIMAL[low];
		}

		return new String(buffer);
	}
	private  static final char[] HEXADECIMAL =
			{ '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	public static String getFileContentAsString(ConcentraSession session,File f) throws IOException
	{
		int size = (int) f.length();
		FileInputStream in = new FileInputStream(f);
		byte[] data = new byte[size];
		int sizeRead = 0;
		while (sizeRead < size)
		{
			// read may return fewer bytes than asked, so the loop continues from the current
			// offset until size bytes are in.
			sizeRead += in.read(data, sizeRead, size - sizeRead);
		}
		in.close();
		return new String(data, "utf-8");
	}

	public static String getUserCMGs(HttpServletRequest request) throws DfException,DmRepositoryException
	{
		SessionManagerBean sessionManager	= new SessionManagerBean(request);
		ConcentraSession session		= null;
		session	= sessionManager.getConcentraSession();
		// "order by 4" sorts on UPPER(name), giving a case-insensitive order by group name; rows
		// are limited to CMGs whose member group lists the current user.
		String dql =	"select r_object_id as val, "
				+ "name as label, "
				+ "acronym as label_suffix, "
				+ "UPPER(name) "
				+ " from c_cmg a, "
				+ "dm_group c "
				+ "where a.member_group = c.group_name "
				+ "and any i_all_users_names = USER order by 4 ";
				IDfCollection results =	null;
				try
				{
					results	= DocbaseUtils.executeQuery(session,dql,0,"Get the list of CMGs that the user is a member of");
					String cmgList = "";
					int cnt	= 0;
					while (results.next())
					{
						if (cnt	> 0)
						{
							cmgList+=",";
						}
						// Commas separate both fields and rows, e.g. two rows give "Alpha
						// (AL),id1,Beta (BE),id2", so consumers must read the items in pairs.
						cmgList	+=results.getString("label")+" ("+ results.getString("label_suffix")+ ")" + "," + results.getString("val");
						cnt++;
					}
					results.close();
					return cmgList;
				}
				catch (Exception e)
				{
					throw new DmRepositoryException(SessionLog.log(	"Failed to get the list of CMGs that the use is a member of due to error: " + e.getMessage(),-2,session,"getUserCMGs()"));
				}
				finally
				{
					// The session comes from this request's SessionManagerBean, so it is released
					// here on both success and failure.
					DocbaseUtils.closeCollection(results);
					if (session != null)
					{
						session.release();
					}
				}
	}
}
