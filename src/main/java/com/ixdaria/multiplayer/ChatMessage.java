/*
 * Holds the sender's name, the text and the sender's id, each fixed in the constructor, plus a
 * sender image that can be attached later. toString gives "name: text", the form ChatController
 * uses for its recent lines.
 */
package com.ixdaria.multiplayer;

import android.graphics.Bitmap;

/**
 * One line of table chat: who sent it (name and account id) and the text.
 */
public class ChatMessage {
    private final String sender;
    private final String message;
    private final String senderId;
    /**
     * The only field that can change; it stays null until the setter is called.
     */
    private Bitmap senderUserImage;

    public ChatMessage(String sender, String message, String senderId) {
        this.sender = sender;
        this.message = message;
        this.senderId = senderId;
    }

    public String getSender() {
        return sender;
    }

    public String getMessage() {
        return message;
    }

    public String getSenderId() {
        return senderId;
    }

    public Bitmap getSenderUserImage() {
        return senderUserImage;
    }

    public void setSenderUserImage(Bitmap senderUserImage) {
        this.senderUserImage = senderUserImage;
    }

    @Override
    public String toString() {
        return sender + ": " + message;
    }
}
