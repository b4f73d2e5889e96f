package com.torleria.spointApp.data.model;

/**
 * Firestore document of a circle of users.
 */
public class NewGroup {

    public NewGroup() {
    }
}
