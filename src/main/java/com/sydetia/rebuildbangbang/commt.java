package com.sydetia.rebuildbangbang;

import java.util.Date;

/** A comment document of the "commt" collection. */
public class commt {
    /**
     * The getter names give the document's field names (text, userId, timestamp), so renaming one
     * changes the stored field.
     */
    private String text;
    private String userId;
    private Date timestamp;

    public commt() {
        // Needed by Firestore's object mapping
    }

    public commt(String text, String userId, Date timestamp) {
        this.text = text;
        this.userId = userId;
        this.timestamp = timestamp;
    }

    public String getText() {
        return text;
    }

    public String getUserId() {
        return userId;
    }

    public Date getTimestamp() {
        return timestamp;
    }
}
