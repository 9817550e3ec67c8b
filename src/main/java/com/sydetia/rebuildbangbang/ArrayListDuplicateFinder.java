package com.sydetia.rebuildbangbang;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Finds the documents of a folder whose names match the files about to be copied into it. */
public class ArrayListDuplicateFinder {
    /**
     * Matches by file name only, not by path or content. Each document whose name is among the
     * files' names is returned in the order of documents, and the result is empty when either list
     * is empty.
     */
    public List<DocumentFile> findDuplicatesById(List<File> files, List<DocumentFile> documents) {
        Set<String> names = new HashSet<>();
        for (File file : files) {
            names.add(file.getName());
        }
        List<DocumentFile> duplicates = new ArrayList<>();
        for (DocumentFile document : documents) {
            if (names.contains(document.getName())) {
                duplicates.add(document);
            }
        }
        return duplicates;
    }
}
