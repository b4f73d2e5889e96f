package com.torleria.spointApp.data.model;

/**
 * A phone contact of the user.
 */
public class Contact {

    public Contact() {
    }
}
