/*
 * Command-line tool that reports, installs or removes one license entry inside product jar
 * archives, choosing what to do from the first argument. main hands the arguments through execute
 * to runCommand, which prints one message, lists loaded licenses, or calls installEntry or
 * rebuildJarWithoutEntry for a named archive or for two fixed ones in turn. Archive edits are
 * written to a work archive beside the original, which copyFile then copies over the original and
 * deletes. Two further methods edit plain-text license files line by line through a temporary file
 * that replaces the original. Many failure paths print a message and end the process with
 * System.exit(0).
 */
package com.dorrotor.license;

import com.lantelio.jintegra.Version;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipException;

/**
 * The instance itself is passed to every SecureVector size and element call in runCommand.
 */
public class JintegraLicenseTool implements SecureAccess {

	protected static final String keyPartA = "";
	protected static final String keyPartB = "";
	protected static final String keyPartC = "";
	protected static final String keyPartD = "";
	protected static final String keyPartE = "";
	protected static final String keyPartF = "";
	protected static final String keyPartG = "";
	protected static final String keyPartH = "";
	protected static final String keyPartI = "";
	protected static final String keyPartJ = "";
	protected static final String keyPartK = "";
	protected static final String keyPartL = "";
	protected static final String keyPartM = "";
	protected static final String keyPartN = "";
	protected static final String keyPartO = "";
	protected static final String keyPartP = "";
	protected static final String keyPartQ = "";
	protected static final String keyPartR = "";
	protected static final String keyPartS = "";
	protected static final String keyPartT = "";
	protected static final String keyPartU = "";
	protected static final String keyPartV = "";
	protected static final String keyPartW = "";
	protected static final String keyPartX = "";

	/**
	 * Holds the five lines of one product block collected from the source license file in
	 * updateLicenses; written marks a block already emitted in place of a matching key, so the
	 * append step skips it.
	 */
	class ProdSnippetInfo {
		public String headerLine;
		public String secondLine;
		public String thirdLine;
		public String fourthLine;
		public String endLine;
		public boolean written = false;
	}

	/**
	 * Used by extractEntry to place its output file; removeLicenseEntry and updateLicenses declare
	 * local variables of the same name, so they do not use this field.
	 */
	protected String baseDir = System.getProperty(decode(""));

	protected JintegraLicenseTool() {
	}

	protected void execute(String[] args) {
		runCommand(args);
	}

	/**
	 * Each recognised command word ends in a return, so at most one branch runs; a first argument
	 * matching none of them falls through to the error lines at the end.
	 */
	private void runCommand(String[] args) {

		boolean usage = (args.length == 0);

		if (usage) {
			System.err.println(decode(""));
			return;
		}

		// With exactly two arguments only the named archive is checked; with one or with three or
		// more, both fixed archives must carry the entry, and the first one lacking it ends the
		// branch before any license is loaded.
		boolean verHelp = args[0].equals(decode(""));
		if (verHelp) {
			printVersion();
			if (args.length == 2) {
				// print ver info for the specific product
				System.err.println(decode("") + args[1] + decode(""));
				if (!hasEntry(args[1])) {
					System.err.println(decode("") + args[1] + "");
					System.err.println(decode(""));
					return;
				}
			}
			else {
				// both jars must carry the entry
				System.err.println(decode(""));
				if (!hasEntry(decode(""))) {
					System.err.println(decode(""));
					System.err.println(decode(""));
					return;
				}
				System.err.println(decode(""));
				if (!hasEntry(decode(""))) {
					System.err.println(decode(""));
					System.err.println(decode(""));
					return;
				}
			}

			try {

				// loadLicenses must run before the Container lookup, since the list read next is
				// the one this call fills.
				JintegraLicenseManager lm = new JintegraLicenseManager();
				lm.loadLicenses();

				SecureVector licenses =
					(SecureVector) Container.getValue(decode(""));
				System.err.println();
				System.err.println(decode(""));
				System.err.println(decode(""));

				// Walks every license by index, re-reading the size on each pass; a failed cast or
				// a failed date parse inside printLicense lands in the catch below, which prints
				// two lines and exits with status 0.
				boolean done = false;
				int ix = 0;
				while (!done) {
					if (ix < licenses.size(this)) {
						printLicense((JintegraProductSpecificLicenseImpl) licenses.elementAt(this, ix));
						System.err.println(decode(""));
						ix++;
					}
					else {
						done = true;
					}
				}
			}
			catch (Exception e) {
				System.err.println(decode(""));
				System.err.println(decode(""));
				System.exit(0);
			}

			return;
		}

		// Only prints two lines and returns; nothing on disk is changed by this branch.
		boolean removeLicense = args[0].equals(decode(""));
		if (removeLicense) {
			System.err.println(decode(""));
			System.err.println(decode(""));
			return;
		}

		// Like the branch above, this prints two lines and returns without touching any file.
		boolean updateLicense = args[0].equals(decode(""));
		if (updateLicense) {
			System.err.println(decode(""));
			System.err.println(decode(""));
			return;
		}

		boolean add = args[0].equals(decode(""));
		// Installs into the named archive when exactly two arguments are given, otherwise into
		// both fixed archives in sequence; an exception in the first install skips the second and
		// the temp-file cleanup, and is printed with its stack trace before the method returns
		// normally.
		if (add) {
			try {
				printVersion();
				System.err.println(decode(""));
				if (args.length == 2) {
					// install the key for the specific product
					System.err.println(decode("") + args[1] + decode(""));
					installEntry(args[1]);
					deleteTempFile();
					System.err.println(decode(""));
					return;
				}
				// no product given: install the key into both jars
				System.err.println(decode(""));
				installEntry(decode(""));
				System.err.println(decode(""));
				installEntry(decode(""));
				deleteTempFile();
				System.err.println(decode(""));
			}
			catch (Exception e) {
				System.err.println(decode("") + e.getMessage());
				e.printStackTrace();

			}
			return;
		}

		boolean remove = args[0].equals(decode(""));
		// Mirrors the add branch with rebuildJarWithoutEntry; no temp-file cleanup runs here.
		if (remove) {
			try {
				printVersion();
				System.err.println(decode(""));
				if (args.length == 2) {
					// remove the key for the specific product
					System.err.println(decode("") + args[1] + decode(""));
					rebuildJarWithoutEntry(args[1]);
					return;
				}
				// no product given: remove the key from both jars
				System.err.println(decode(""));
				rebuildJarWithoutEntry(decode(""));
				System.err.println(decode(""));
				rebuildJarWithoutEntry(decode(""));
			}
			catch (Exception e) {
				System.err.println(decode("") + e.getMessage());
				e.printStackTrace();
			}
			return;
		}

		System.err.println(decode("") + args[0]);
		System.err.println(decode(""));

	}

	/**
	 * creationTime is parsed as epoch milliseconds; a non-numeric value throws
	 * NumberFormatException from the date line at the end, which isExpired's own catch does not
	 * cover.
	 */
	private void printLicense(JintegraProductSpecificLicenseImpl ik) {
		System.err.println(decode("") + ik.productName);
		System.err.println(decode("") + ik.details.edition);
		System.err.println(decode("") + Version.getVersion());
		System.err.println(decode("") + ik.licensee);
		System.err.println(decode("") + ik.serialNumber);
		System.err.println(decode("") + ik.details.licenseType);

		// Only a license whose type equals this decoded word gets the day count and the expiry
		// check.
		if (ik.details.licenseType.equals(decode(""))) {
			System.err.println(decode("") + ik.evaluationDays + decode(""));
			if (isExpired(ik.details.creationTime, ik.evaluationDays))
				System.err.println(decode(""));
		}

		Date d = new Date(Long.parseLong(ik.details.creationTime));
		System.err.println(decode("") + DateFormat.getDateInstance(DateFormat.LONG).format(d));
	}

	private void printVersion() {
		System.err.println(decode("") + Version.getVersion() + decode(""));
	}

	/**
	 * The limit is a count of days: it is scaled to seconds and compared strictly with the elapsed
	 * seconds. With 30 days the limit is 2,592,000; a license created 31 days ago gives 2,678,400
	 * and counts as expired, while exactly 30 days does not. An unparseable date also counts as
	 * expired.
	 */
	private boolean isExpired(String dateString, int msExpire) {
		try {
			Date d = new Date(Long.parseLong(dateString));
			long curTime = new Date().getTime();
			long oldTime = d.getTime();
			long diff = (curTime - oldTime)/1000;
			if (diff > (msExpire*24*60*60))
				return true;
		}
		catch (NumberFormatException e) {
			return true;
		}
		return false;
	}

	/**
	 * Anything thrown out of execute is printed with its stack trace rather than ending the
	 * process with an uncaught exception.
	 */
	public static void main(String args[]) {
		try {
			new JintegraLicenseTool().execute(args);
		}
		catch (Exception e) {
			System.err.println(decode(""));
			System.err.println(decode("") + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Copies the license file to a temporary file, dropping every block that starts at a line
	 * equal to the product tag and ends at the end-marker line, then deletes the original and
	 * renames the copy into its place.
	 */
	private void removeLicenseEntry(String productName) throws FileNotFoundException, IOException {
		String baseDir = JintegraHelpers.getDirectoryPath(decode(""));
		if (null == baseDir) {
			System.err.println(decode(""));
			System.err.println(decode(""));
			System.exit(0);
		}

		String tag = decode("") + productName + "" + decode("");
		File f = new File(baseDir + JintegraHelpers.fileSeparator + decode(""));
		FileInputStream fis = new FileInputStream(f);
		BufferedInputStream bis = new BufferedInputStream(fis);
		BufferedReader reader = new BufferedReader(new InputStreamReader(bis));

		// A leftover destination from an earlier run is deleted and recreated, so the output
		// starts empty.
		File destF = new File(baseDir + JintegraHelpers.fileSeparator + decode(""));
		if (destF.exists()) {
			destF.delete();
		}
		destF.createNewFile();
		FileOutputStream fos = new FileOutputStream(destF);
		BufferedOutputStream bos = new BufferedOutputStream(fos);
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(bos));

		String s;
		// The flag is true while lines are being copied. With lines H, TAG, a, END, X the output
		// is H, X: the tag line switches copying off, and the end line switches it back on in the
		// same pass, so that line is not written either.
		boolean stripping = true;
		boolean hasLicense = false;
		while ((s = reader.readLine()) != null) {
			if (s.equals(tag)) {
				// need to strip out for this product
				stripping = false;
				hasLicense = true;
			}
			if (!stripping) {
				if (s.equals(decode("")))
					stripping = true;
			}
			else {
				s += "\n";
				writer.write(s, 0, s.length());
			}
		}
		writer.flush();
		reader.close();
		reader = null;
		bis.close();
		bis = null;
		fis.close();
		fis = null;
		fos.close();
		fos = null;
		bos.close();
		bos = null;
		writer.close();
		writer = null;

		System.gc();
		f.delete();
		destF.renameTo(f);

		// When no block matched, the rewritten file has already replaced the original with the
		// same lines before the process exits.
		if (hasLicense)
			System.err.println(decode("") + productName + decode(""));
		else {
			System.err.println(decode("") + productName + decode(""));
			System.err.println(decode(""));
			System.exit(0);
		}
	}

	/**
	 * Works in two passes: it collects product blocks from a source license file in one directory,
	 * then copies a target license file from another directory, replacing or adding those blocks,
	 * and finally swaps the copy in for the target.
	 */
	private void updateLicenses() throws FileNotFoundException, IOException {
		String baseDir = JintegraHelpers.getDirectoryPath(decode(""));
		if (null == baseDir) {
			System.err.println(decode(""));
			System.err.println(decode(""));
			System.exit(0);
		}

		Vector prodSnippets = new Vector();
		ProdSnippetInfo snippet = new ProdSnippetInfo();
		FileInputStream fis = null;

		String blanketProductName = null;

		File f = new File(baseDir + JintegraHelpers.fileSeparator + decode(""));
		boolean initialLicense = true;
		if (!f.exists()) {
			System.err.println(decode(""));
			System.err.println(decode(""));
			System.err.println(decode(""));
			System.exit(0);
		}
		fis = new FileInputStream(f);
		BufferedInputStream bis = new BufferedInputStream(fis);
		BufferedReader reader = new BufferedReader(new InputStreamReader(bis));

		// collect the snippets of the source file
		int lineNo = 1;
		String s;
		while ((s = reader.readLine()) != null) {
			// The third line of the source file is kept as the product name that the target file
			// must match in the second pass.
			if (lineNo == 3) {
				blanketProductName = s;
			}
			// Each recognised line is stored with decoded text placed in front of it; a block is
			// complete and stored only when its end-marker line is reached, and a fresh holder
			// then starts the next block.
			if (hasPrefix(decode(""), s)) {
				snippet.headerLine = decode("") + s;
				initialLicense = false;
			}
			if (hasPrefix(decode(""), s)) {
				snippet.secondLine = decode("") + s;
			}
			if (hasPrefix(decode(""), s)) {
				snippet.thirdLine = decode("") + s;
			}
			if (hasPrefix(decode(""), s)) {
				snippet.fourthLine = decode("") + s;
			}
			if (s.equals(decode(""))) {
				snippet.endLine = decode("") + s;
				prodSnippets.addElement(snippet);
				snippet = new ProdSnippetInfo();
			}
			lineNo++;
		}
		// A source file with no header-prefixed line has no block to merge, so the method exits
		// before touching the target.
		if (initialLicense) {
			System.err.println(decode(""));
			System.err.println(decode(""));
			System.err.println(decode(""));
			System.exit(0);
		}

		baseDir = JintegraHelpers.getDirectoryPath(decode(""));
		if (null == baseDir) {
			System.err.println(decode(""));
			System.err.println(decode(""));
			System.exit(0);
		}

		File targetFile = new File(baseDir + JintegraHelpers.fileSeparator + decode(""));
		FileInputStream targetFis = new FileInputStream(targetFile);
		BufferedInputStream targetBis = new BufferedInputStream(targetFis);
		BufferedReader targetReader = new BufferedReader(new InputStreamReader(targetBis));

		File destF = new File(baseDir + JintegraHelpers.fileSeparator + decode(""));
		if (destF.exists()) {
			destF.delete();
		}
		destF.createNewFile();
		FileOutputStream fos = new FileOutputStream(destF);
		BufferedOutputStream bos = new BufferedOutputStream(fos);
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(bos));

		boolean keyDone = true;
		boolean atLeastOneKeyDone = false;
		lineNo = 1;

		// now copy the target file, merging in the collected snippets
		while ((s = targetReader.readLine()) != null) {
			boolean inSection = false;
			// The target's ninth line must equal the source's third line; on a mismatch the
			// partial output file is closed and deleted and the process exits, leaving the target
			// unchanged.
			if (lineNo == 9) {
				if (!s.equals(blanketProductName)) {
					System.err.println(decode(""));
					System.err.println(decode(""));
					System.err.println(decode(""));
					System.err.println(decode(""));
					System.err.println(decode(""));

					writer.flush();
					fos.close();
					bos.close();
					writer.close();
					writer = null;
					bos = null;
					fos = null;

					System.gc();
					destF.delete();
					System.exit(0);
				}
			}
			// are we in a new key or are we in the same key?
			if (hasPrefix(decode(""), s)) {
				inSection = true;
			}

			// The stored header, including the text put in front of it, is compared with the whole
			// target line; on a match the five stored lines are written and keyDone goes false, so
			// the target's own lines are skipped through its end marker.
			if (inSection) {
				// a key that is already present is replaced by the collected snippet
				for (int i = 0; i < prodSnippets.size(); i++) {
					snippet = (ProdSnippetInfo) prodSnippets.elementAt(i);
					if (snippet.headerLine.equals(s)) {
						atLeastOneKeyDone = true;
						keyDone = false;
						snippet.headerLine += "\n";
						snippet.secondLine += "\n";
						snippet.thirdLine += "\n";
						snippet.fourthLine += "\n";
						snippet.endLine += "\n";
						writer.write(snippet.headerLine, 0, snippet.headerLine.length());
						writer.write(snippet.secondLine, 0, snippet.secondLine.length());
						writer.write(snippet.thirdLine, 0, snippet.thirdLine.length());
						writer.write(snippet.fourthLine, 0, snippet.fourthLine.length());
						writer.write(snippet.endLine, 0, snippet.endLine.length());
						snippet.written = true;
					}
				}
			}
			// When no key has been replaced yet, every block not marked written is emitted just
			// before this line, which is then copied normally if copying is on.
			if (s.equals(decode(""))) {
				if (!atLeastOneKeyDone) {
					for (int i = 0; i < prodSnippets.size(); i++) {
						snippet = (ProdSnippetInfo) prodSnippets.elementAt(i);
						if (!snippet.written) {
							snippet.headerLine += "\n";
							snippet.secondLine += "\n";
							snippet.thirdLine += "\n";
							snippet.fourthLine += "\n";
							snippet.endLine += "\n";
							writer.write(snippet.headerLine, 0, snippet.headerLine.length());
							writer.write(snippet.secondLine, 0, snippet.secondLine.length());
							writer.write(snippet.thirdLine, 0, snippet.thirdLine.length());
							writer.write(snippet.fourthLine, 0, snippet.fourthLine.length());
							writer.write(snippet.endLine, 0, snippet.endLine.length());
						}
					}
				}
			}
			if (keyDone) {
				s += "\n";
				writer.write(s, 0, s.length());
			}
			// This check runs after the copy step, so the end-marker line of a replaced block is
			// skipped as well; the stored block already carries its own end line.
			if (!keyDone) {
				if (s.equals(decode("")))
					keyDone = true;
			}
			lineNo++;
		}
		writer.flush();
		targetReader.close();
		targetBis.close();
		targetFis.close();
		fos.close();
		bos.close();
		writer.close();
		reader.close();
		bis.close();
		fis.close();
		targetReader = null;
		targetBis = null;
		targetFis = null;
		fos = null;
		bos = null;
		writer = null;
		reader = null;
		bis = null;
		fis = null;

		// The target is deleted and the finished copy renamed in its place only after every stream
		// has been closed.
		System.gc();
		targetFile.delete();
		destF.renameTo(targetFile);
	}

	/**
	 * Returns true only when instr is strictly longer than pref and starts with it: with pref
	 * "ab", "abc" gives true, while "ab" and "a" give false.
	 */
	private boolean hasPrefix(String pref, String instr) {
		if (pref.length() >= instr.length())
			return false;
		if (instr.substring(0, pref.length()).equals(pref))
			return true;
		return false;
	}

	/**
	 * Copies one named entry out of the archive into a file under baseDir in 1 KB chunks,
	 * overwriting that file; an unresolved archive path or a missing entry ends the process.
	 */
	private void extractEntry(String fn) throws Exception {
		try {

			String jarFilename = JintegraHelpers.getFilePath(fn);
			if (jarFilename == null) {
				System.err.println(decode("") + fn + decode(""));
				System.err.println(decode("") + fn + decode(""));
				System.err.println(decode(""));
				System.err.println(decode(""));
				System.exit(0);
			}

			File jarFile = new File(jarFilename);

			JarFile jf = new JarFile(jarFile);
			JarEntry je = jf.getJarEntry(decode(""));

			if (je == null) {
				System.err.println(decode("") + fn);
				System.err.println(decode(""));
				System.err.println(decode(""));
				System.exit(0);
			}

			File openJar = new File(baseDir + JintegraHelpers.fileSeparator + decode(""));
			FileOutputStream fos = new FileOutputStream(openJar);
			InputStream is = jf.getInputStream(je);
			byte buf[] = new byte[1024];
			int len;
			while((len = is.read(buf)) != -1) {
				fos.write(buf, 0, len);
			}
			jf.close();
			jf = null;
			is.close();
			is = null;
			fos.flush();
			fos.close();
			fos = null;
		}
		catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Deletes two fixed files resolved by the helper, skipping any whose path is null or that does
	 * not exist.
	 */
	private void deleteTempFiles() {
		String jarFilename = JintegraHelpers.getFilePath(decode(""));
		if (jarFilename != null) {
			File jarFile = new File(jarFilename);
			if (jarFile.exists())
				jarFile.delete();
		}
		jarFilename = JintegraHelpers.getFilePath(decode(""));
		if (jarFilename != null) {
			File jarFile = new File(jarFilename);
			if (jarFile.exists())
				jarFile.delete();
		}
	}

	/**
	 * Same as deleteTempFiles for a single fixed file.
	 */
	private void deleteTempFile() {
		String jarFilename = JintegraHelpers.getFilePath(decode(""));
		if (jarFilename != null) {
			File jarFile = new File(jarFilename);
			if (jarFile.exists())
				jarFile.delete();
		}
	}

	/**
	 * An archive that already has the entry ends the process, so installs never add a second copy.
	 * hasEntry returns false for an unreadable archive, so such an archive reaches addEntry, and
	 * the ZipException it raises is reported here and then rethrown.
	 */
	private void installEntry(String fn) throws Exception {
		try {
			if (hasEntry(fn)) {
				System.err.println(decode("") + fn);
				System.err.println(decode(""));
				System.exit(0);
			}

			addEntry(fn);
		}
		catch (ZipException e) {
			System.err.print(decode("") + fn + decode(""));
			System.err.println(decode(""));
			throw e;
		}
		catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Any exception while opening or reading the archive yields false; only an unresolved path
	 * ends the process.
	 */
	private boolean hasEntry(String fn) {
		boolean hasEntry = false;
		try {
			String jarFilename = JintegraHelpers.getFilePath(fn);
			if (jarFilename == null) {
				System.err.println(decode("") + fn + decode(""));
				System.err.println(decode("") + fn + decode(""));
				System.exit(0);
			}
			File jarFile = new File(jarFilename);
			JarFile newJar = new JarFile(jarFile);
			JarEntry je = newJar.getJarEntry(decode(""));
			if (je != null)
				hasEntry = true;
		}
		catch (Exception e) {
		}
		return hasEntry;
	}

	/**
	 * Builds a work archive whose first entry is the content of a separately resolved file,
	 * followed by every original entry except any of that same name, so the result holds exactly
	 * one copy; copyFile then copies it over the original.
	 */
	private void addEntry(String fn) throws Exception {
		try {
			System.gc();

			String jarFileName = JintegraHelpers.getFilePath(fn);
			if (jarFileName == null) {
				System.err.println(decode("") + fn + decode(""));
				System.err.println(decode("") + fn + decode(""));
				System.exit(0);
			}
			File jarFileF = new File(jarFileName);
			// copyFile finds this work archive by resolving the product name with a suffix, so the
			// suffix here and the one there must lead to the same file.
			File newJarFileF = new File(jarFileName + decode(""));

			String openFileName = JintegraHelpers.getFilePath(decode(""));
			if (null == openFileName)
			{
				System.err.println(decode(""));
				System.err.println(decode(""));
				System.exit(0);
			}
			File openFileF = new File(openFileName);
			JarFile jarFile = new JarFile(jarFileF);
			jarFile.getManifest();
			JarOutputStream jos = new JarOutputStream(new FileOutputStream(newJarFileF));
			byte buf[] = new byte[1024];
			int len;
			FileInputStream fis = new FileInputStream(openFileF);
			jos.putNextEntry(new JarEntry(decode("")));
			while((len = fis.read(buf)) != -1) {
				jos.write(buf, 0, len);
			}
			fis.close();
			fis = null;

			// copy all other entries, skipping the old copy of the added one
			for (Enumeration e = jarFile.entries(); e.hasMoreElements(); ) {
				JarEntry je = (JarEntry) e.nextElement();
				if (!je.getName().equals(decode(""))) {
					InputStream is = jarFile.getInputStream(je);
					jos.putNextEntry(je);
					while((len = is.read(buf)) != -1) {
						jos.write(buf, 0, len);
					}
				}
			}
			jos.close();
			jos = null;
			jarFile.close();
			jarFile = null;

			copyFile(fn);
		}
		catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Copies the work archive byte by byte over the original, truncating it, then deletes the work
	 * archive; callers have already checked that the original path resolves.
	 */
	private void copyFile(String jn) throws Exception {
		try {
			System.gc();
			String jarFilename = JintegraHelpers.getFilePath(jn);
			String workName = JintegraHelpers.getFilePath(jn + decode(""));
			FileInputStream fis = new FileInputStream(workName);
			FileOutputStream fos = new FileOutputStream(jarFilename);
			byte buf[] = new byte[1024];
			int len;
			while((len = fis.read(buf)) != -1) {
				fos.write(buf, 0, len);
			}
			fis.close();
			fis = null;
			fos.close();
			fos = null;
			File destFile = new File(workName);
			System.gc();
			destFile.delete();
		}
		catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Rewrites the archive with every entry except the license entry; an archive without that
	 * entry is rewritten with the same entries.
	 */
	private void rebuildJarWithoutEntry(String jn) throws Exception {
		try {
			System.gc();

			String jarFileName = JintegraHelpers.getFilePath(jn);
			if (jarFileName == null) {
				System.err.println(decode("") + jn + decode(""));
				System.err.println(decode("") + jn + decode(""));
				System.exit(0);
			}
			File jarFileF = new File(jarFileName);
			JarFile jarFile = new JarFile(jarFileF);

			File newJarFileF = new File(jarFileName + decode(""));
			jarFile.getManifest();
			JarOutputStream jos = new JarOutputStream(new FileOutputStream(newJarFileF));
			byte buf[] = new byte[1024];
			int len;
			for (Enumeration e = jarFile.entries(); e.hasMoreElements(); ) {
				JarEntry je = (JarEntry) e.nextElement();
				if (!je.getName().equals(decode(""))) {
					InputStream is = jarFile.getInputStream(je);
					jos.putNextEntry(je);
					while((len = is.read(buf)) != -1) {
						jos.write(buf, 0, len);
					}
				}
			}
			jos.close();
			jos = null;
			jarFile.close();
			jarFile = null;

			copyFile(jn);
		}
		catch (Exception e) {
			throw e;
		}
	}

	// strings are stored XOR-ed with a repeating five-value key
	private static String decode(String s) {

		int n;
		// XOR is its own inverse, so this one routine both encodes and decodes; the result has the
		// same length as the input.
		char array[] = s.toCharArray();
		int length = array.length;
		for (int i = 0; i < length; i++) {

			// The key position restarts at zero for each string, so characters 0, 5, 10 and so on
			// share one value.
			switch (i % 5) {
			case 0:
				n = 67;
				break;

			case 1:
				n = 27;
				break;

			case 2:
				n = 60;
				break;

			case 3:
				n = 119;
				break;

			default:
				n = 15;
				break;
			}
			array[i] ^= n;
		}

		return new String(array);
	}
}
