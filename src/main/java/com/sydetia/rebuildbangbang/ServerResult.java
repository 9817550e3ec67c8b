package com.sydetia.rebuildbangbang;

/** Body of the content server's lists: {"result": [...]}. */
public class ServerResult {
    /**
     * Gson fills this from the JSON body; it stays null when the body has no "result" field.
     */
    private String[] result;

    public String[] getResult() {
        return result;
    }
}
