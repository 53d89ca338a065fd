package com.ixdaria.cardgame.notifications;

/**
 * User info keys of the game notifications. Each key's value equals its constant name.
 */
public class CardGameNotifications {

    public static final String UserInfoHandKey = "UserInfoHandKey";

    public static final String UserInfoHandStageKey = "UserInfoHandStageKey";

    public static final String UserInfoPlayerActionKey = "UserInfoPlayerActionKey";

    public static final String UserInfoPlayerKey = "UserInfoPlayerKey";

    public static final String UserInfoTrickKey = "UserInfoTrickKey";

    public static final String UserInfoTrickWinnerKey = "UserInfoTrickWinnerKey";

    public static final String UserInfoTricksLeftInHandKey = "UserInfoTricksLeftInHandKey";
}
