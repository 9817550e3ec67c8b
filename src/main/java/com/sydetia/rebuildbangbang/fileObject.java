package com.sydetia.rebuildbangbang;

/** One unzipped folder to copy: its path on disk and its '$'-encoded target folder name. */
public class fileObject {
    /**
     * source is package-private and not final, unlike des, so code in this package can replace it
     * after construction.
     */
    String source;
    private final String des;

    public fileObject(String source, String des) {
        this.source = source;
        this.des = des;
    }

    public String getSource() {
        return source;
    }

    public String getDes() {
        return des;
    }
}
