package com.torleria.spointApp.interfaces;

import com.torleria.spointApp.data.model.ContactRequest;

/**
 * Actions on a follower/following row.
 */
public interface ContactRequestInterface {
    void selectedUser(ContactRequest request);

    void follow(ContactRequest request);

    void remove(ContactRequest request);

    /** Answers or cancels the request: requestStatus is a Constants.CONTACT_REQUEST_* value. */
    void request(ContactRequest request, int requestStatus);
}
