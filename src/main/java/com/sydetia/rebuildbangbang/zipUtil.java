/*
 * Extracts every entry of the zip file into the location folder, keeping each entry's relative
 * path, creating folders as needed and overwriting any existing file of the same name.
 */
package com.sydetia.rebuildbangbang;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Unpacks a zip file into a folder. */
public class zipUtil {
    public void unzip(String zipFile, String location) throws IOException {
        File dir = new File(location);
        // Try-with-resources closes the zip even when an entry fails; an IOException stops
        // extraction and leaves the entries written so far.
        try (ZipFile zip = new ZipFile(zipFile)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parents are created for each file because an archive need not list its folders
                // as entries before their files.
                out.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    // Copies in 8 KB chunks; read returns -1 at the end of the entry.
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        os.write(buffer, 0, read);
                    }
                }
            }
        }
    }
}
