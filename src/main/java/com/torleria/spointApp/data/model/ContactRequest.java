package com.torleria.spointApp.data.model;

/**
 * Firestore document of a follow request between two users.
 */
public class ContactRequest {

    public ContactRequest() {
    }
}
