package com.sydetia.rebuildbangbang;

/** A name from a Firestore list document with the number that orders it. */
public class newObject {
    /**
     * Both fields are final, and equals and hashCode are Object's, so two objects with the same
     * name and count are still distinct.
     */
    private final String name;
    private final int count;

    public newObject(String name, int count) {
        this.name = name;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }
}
