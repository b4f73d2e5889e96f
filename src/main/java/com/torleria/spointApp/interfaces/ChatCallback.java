package com.torleria.spointApp.interfaces;

import com.torleria.spointApp.data.model.ChatMessage;

/**
 * Actions on a chat message row.
 */
public interface ChatCallback {
    void delete(ChatMessage chatMessage);
}
