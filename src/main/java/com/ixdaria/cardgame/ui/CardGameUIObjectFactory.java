/*
 * Builds the app's shared UI helper objects in one call. The helpers registered here are added to
 * DependencyInjector explicitly, and CardTextureManager registers itself in its constructor.
 */
package com.ixdaria.cardgame.ui;

import com.ixdaria.android.PermissionsManager;
import com.ixdaria.cardgame.ui.ads.AdHelper;
import com.ixdaria.cardgame.ui.scenecontrollers.TableController;
import com.ixdaria.cardgame.ui.scenecontrollers.UISceneController;
import com.ixdaria.cardgame.ui.statistics.AppKeyValueStatisticsStore;
import com.ixdaria.cardgame.ui.util.AppsFlyerEventHelper;
import com.ixdaria.cardgame.ui.util.HelpContentPrefetcher;
import com.ixdaria.dependencies.DependencyInjector;

public class CardGameUIObjectFactory {

    public static void createObjects() {
        // The results of the bare constructor calls are dropped, so each object stays reachable
        // only through whatever its constructor registers. Calling createObjects twice would build
        // a second set.
        new CardTextureManager();

        new AdHelper();

        new AppKeyValueStatisticsStore();

        DependencyInjector.registerObject(new HelpContentPrefetcher());

        new CardGameMultiplayerUIDelegate();

        new TableController();

        new UISceneController();

        new PermissionsManager();

        new ObjectSpaceHelper();

        DependencyInjector.registerObject(new AppsFlyerEventHelper());
    }
}
