/*
 * String constants whose values equal their names: one notification name for spades being broken,
 * and three user-info keys about dealer selection.
 */
package com.ixdaria.cardgame.spades.notifications;

public class SpadesNotifications {

    public static final String UserInfoDealerSelectDeckKey = "UserInfoDealerSelectDeckKey";

    public static final String UserInfoBlackJackDealerKey = "UserInfoBlackJackDealerKey";

    public static final String UserInfoInitialDealerKey = "UserInfoInitialDealerKey";

    public static final String SpadesWasBrokenNotification = "SpadesWasBrokenNotification";

}
