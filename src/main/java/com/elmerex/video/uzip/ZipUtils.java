/*
 * Packs files and folders into a zip archive and unpacks an archive into a folder with
 * java.util.zip, streaming every entry through one 64 KiB copy loop. zipFiles walks each listed
 * item recursively through zipFile, which names every entry by its path below the listed item.
 * upZipFile creates each entry's folders before writing its bytes.
 */
package com.elmerex.video.uzip;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
	private static final int BUFF_SIZE = 64 * 1024;

	/**
	 * Writes the files (folders with their contents) into zipFile, each under its own name.
	 */
	public static void zipFiles(Collection<File> resFileList, File zipFile) throws IOException {
		try (ZipOutputStream zipout = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile), BUFF_SIZE))) {
			for (File resFile : resFileList) {
				zipFile(resFile, zipout, "");
			}
		}
	}

	private static void zipFile(File resFile, ZipOutputStream zipout, String rootpath) throws IOException {
		// A file b.txt inside the listed folder a becomes entry a/b.txt. Folders get no entry of
		// their own, so an empty folder is left out of the archive.
		String name = rootpath + resFile.getName();
		if (resFile.isDirectory()) {
			for (File file : resFile.listFiles()) {
				zipFile(file, zipout, name + "/");
			}
			return;
		}
		zipout.putNextEntry(new ZipEntry(name));
		try (InputStream in = new FileInputStream(resFile)) {
			copy(in, zipout);
		}
		zipout.closeEntry();
	}

	/**
	 * Extracts zipFile into the folder folderPath.
	 */
	public static void upZipFile(File zipFile, String folderPath) throws ZipException, IOException {
		try (ZipFile zf = new ZipFile(zipFile)) {
			for (Enumeration<? extends ZipEntry> entries = zf.entries(); entries.hasMoreElements();) {
				ZipEntry entry = entries.nextElement();
				File desFile = new File(folderPath, entry.getName());
				if (entry.isDirectory()) {
					desFile.mkdirs();
					continue;
				}
				// An archive may list a file without first listing its folder, so the parent is
				// created for each file.
				desFile.getParentFile().mkdirs();
				try (InputStream in = zf.getInputStream(entry); OutputStream out = new FileOutputStream(desFile)) {
					copy(in, out);
				}
			}
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[BUFF_SIZE];
		int realLength;
		while ((realLength = in.read(buffer)) > 0) {
			out.write(buffer, 0, realLength);
		}
	}
}
