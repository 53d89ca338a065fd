package com.ixdaria.multiplayer;

/**
 * A login failure with a title and a message fit to show.
 */
public class MultiplayerLoginControllerError extends Exception {
    private final String title;

    public MultiplayerLoginControllerError(String title, String message) {
        super(message);
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
