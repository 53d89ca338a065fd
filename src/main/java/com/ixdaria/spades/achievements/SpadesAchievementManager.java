/*
 * Adds the Spades achievements and their observers on top of the generic manager. Each override
 * first calls the base version, then handles the ten Spades ids. setupAchievements gives each id a
 * type: Blazing is Elite, Nullifier and Sharpshooter are Mastery, and the other seven are Extra.
 * setupAchievementObservers attaches one new observer to each of those ten ids, plus a Spades
 * sharer observer on the inherited Socializer id.
 */
package com.ixdaria.spades.achievements;

import com.ixdaria.achievements.AchievementManager;
import com.ixdaria.achievements.AchievementType;
import com.ixdaria.spades.achievements.observer.SpadesBarfBagAchievementObserver;
import com.ixdaria.spades.achievements.observer.SpadesBlazingAchievementObserver;
import com.ixdaria.spades.achievements.observer.SpadesBlindAmbitionAchievementObserver;
import com.ixdaria.spades.achievements.observer.SpadesHighRollerAchievementObserver;
import com.ixdaria.spades.achievements.observer.SpadesLucky7AchievementObserver;
import com.ixdaria.spades.achievements.observer.SpadesNillionaireAchievementObserver;
import com.ixdaria.spades.achievements.observer.SpadesNullifierAchievementObserver;
import com.ixdaria.spades.achievements.observer.SpadesSharerAchievementObserver;
import com.ixdaria.spades.achievements.observer.SpadesSharpshooterAchievementObserver;
import com.ixdaria.spades.achievements.observer.SpadesSmackdownAchievementObserver;
import com.ixdaria.spades.achievements.observer.SpadesSpadeBreakerAchievementObserver;

public class SpadesAchievementManager extends AchievementManager {
    public void setupAchievements() {
        // Calling super first sets up the base achievements before the Spades ones are added.
        // Every id set up after it also gets an observer in setupAchievementObservers.
        super.setupAchievements();

        setupSingleAchievement(SpadesAchievementIds.Blazing,AchievementType.Elite);
        setupSingleAchievement(SpadesAchievementIds.Nullifier,AchievementType.Mastery);
        setupSingleAchievement(SpadesAchievementIds.Sharpshooter,AchievementType.Mastery);

        setupSingleAchievement(SpadesAchievementIds.BarfBag,AchievementType.Extra);
        setupSingleAchievement(SpadesAchievementIds.BlindAmbition,AchievementType.Extra);
        setupSingleAchievement(SpadesAchievementIds.HighRoller,AchievementType.Extra);
        setupSingleAchievement(SpadesAchievementIds.Lucky7,AchievementType.Extra);
        setupSingleAchievement(SpadesAchievementIds.Nillionaire,AchievementType.Extra);
        setupSingleAchievement(SpadesAchievementIds.Smackdown,AchievementType.Extra);
        setupSingleAchievement(SpadesAchievementIds.SpadeBreaker,AchievementType.Extra);
    }

    public void setupAchievementObservers() {
        // Calling super first attaches the base observers before the Spades ones, and each
        // observer below is a fresh instance bound to exactly one id.
        super.setupAchievementObservers();

        setupSingleAchievementObserver(new SpadesBlazingAchievementObserver(), SpadesAchievementIds.Blazing);
        setupSingleAchievementObserver(new SpadesNullifierAchievementObserver(), SpadesAchievementIds.Nullifier);
        setupSingleAchievementObserver(new SpadesSharpshooterAchievementObserver(),SpadesAchievementIds.Sharpshooter);

        setupSingleAchievementObserver(new SpadesBarfBagAchievementObserver(), SpadesAchievementIds.BarfBag);
        setupSingleAchievementObserver(new SpadesBlindAmbitionAchievementObserver(), SpadesAchievementIds.BlindAmbition);
        setupSingleAchievementObserver(new SpadesHighRollerAchievementObserver(), SpadesAchievementIds.HighRoller);
        setupSingleAchievementObserver(new SpadesLucky7AchievementObserver(), SpadesAchievementIds.Lucky7);
        setupSingleAchievementObserver(new SpadesNillionaireAchievementObserver(), SpadesAchievementIds.Nillionaire);
        setupSingleAchievementObserver(new SpadesSmackdownAchievementObserver(), SpadesAchievementIds.Smackdown);
        setupSingleAchievementObserver(new SpadesSpadeBreakerAchievementObserver(), SpadesAchievementIds.SpadeBreaker);

        // The base Socializer is earned by sharing, which the generic achievement action reports.
        setupSingleAchievementObserver(new SpadesSharerAchievementObserver(), SpadesAchievementIds.Socializer);
    }
}
