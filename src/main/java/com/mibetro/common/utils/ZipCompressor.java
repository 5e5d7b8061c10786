/*
 * Packs a list of file paths into one zip archive, storing each entry under its bare file name.
 * The constructor only keeps the paths and the target file; zip does all the I/O and rethrows any
 * IOException wrapped in a RuntimeException.
 */
package com.mibetro.common.utils;

import com.mibetro.common.Tools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipCompressor {

    private String[] _files;
    private File _zipFile;

    public ZipCompressor(String[] files, File zipFile) {
        _files = files;
        _zipFile = zipFile;
    }

    /**
     * Compresses the files listed on the _files array and stores the results into the zip file
     * @throws RuntimeException if any errors happen (FileNotFoundException, IOException, etc.)
     */
    public void zip() {
        BufferedInputStream inputStream = null;
        ZipOutputStream out = null;

        try {
            out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(_zipFile)));

            byte data[] = new byte[BUFFER];

            for (String filePathToZip : _files) {
                inputStream = new BufferedInputStream(new FileInputStream(filePathToZip), BUFFER);

                // Keeps only the text after the last platform separator, so "dir/a.txt" becomes
                // "a.txt" where the separator is '/'. Two inputs with the same name make
                // ZipOutputStream throw a duplicate-entry exception.
                ZipEntry entry = new ZipEntry(filePathToZip.substring(filePathToZip.lastIndexOf(File.separatorChar) + 1));
                out.putNextEntry(entry);

                int count;
                while ((count = inputStream.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }

                out.closeEntry();
                // Each input is closed once it is copied; the finally block covers a stream left
                // open when an error stops the loop.
                Tools.closeSafe(inputStream);
            }

            // finish writes the archive's central directory, without which the zip cannot be read.
            out.finish();
            out.flush();
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            Tools.closeSafe(inputStream);
            Tools.closeSafe(out);
        }

    }

    /**
     * Size in bytes of both the copy array and each input stream's buffer.
     */
    private static final int BUFFER = 8024;
}
