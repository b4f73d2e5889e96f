package com.torleria.spointApp.data.model;

/**
 * Firestore document of a ID; property names follow the accessors.
 */
public class ID {

    private String id;
    private int movedAfter8hr;

    public ID() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getMovedAfter8hr() {
        return movedAfter8hr;
    }

    public void setMovedAfter8hr(int movedAfter8hr) {
        this.movedAfter8hr = movedAfter8hr;
    }
}
