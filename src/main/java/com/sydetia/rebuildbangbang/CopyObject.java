/*
 * Holds one copy job as four values fixed at construction: the input path, the DocumentFile folder
 * to write into, and the outSubstring and outName strings; it has only getters, so a job never
 * changes once built.
 */
package com.sydetia.rebuildbangbang;

import androidx.documentfile.provider.DocumentFile;

/** One file to copy into a document tree folder. */
public class CopyObject {
    private final String inputPath;
    private final DocumentFile outDF;
    private final String outSubstring;
    private final String outName;

    /**
     * Values are stored as given, with no null or format checks.
     */
    public CopyObject(String inputPath, DocumentFile outDF, String outSubstring, String outName) {
        this.inputPath = inputPath;
        this.outDF = outDF;
        this.outSubstring = outSubstring;
        this.outName = outName;
    }

    public String getInputPath() {
        return inputPath;
    }

    public DocumentFile getOutDF() {
        return outDF;
    }

    public String getOutSubstring() {
        return outSubstring;
    }

    public String getOutName() {
        return outName;
    }
}
