/*
 * Holds one computer opponent's identity and the profile numbers shown for it. A new opponent gets
 * a name, avatar and country from PlayerDataCarromGame and PlatformService. setProfile rolls rank,
 * level, wins, win rate, games played, streaks and coins from a CarromAIProfilesInfo. registerWin,
 * registerLoss and the coin methods keep those numbers moving after matches. The copy constructor
 * copies every field and shares the profile object.
 */
package com.taltavik.newgameproject.ludo;

import com.taltavik.newgameproject.carrom.CarromAIProfilesInfo;
import com.taltavik.platform.PlatformService;

/**
 * A simulated opponent: name, avatar attachment, country and the profile stats shown on its
 * stats card. setProfile rolls the stats from the AI profile's ranges; the profile also drives
 * the carrom AI's shots.
 */
public class AIData {
    public String name;
    public String avatar;
    public String country;
    public CarromAIProfilesInfo profile;
    /**
     * Level and rank start at 1 until setProfile rolls them.
     */
    public int level = 1;
    public int rank = 1;
    public int gamesWon;
    public int gamesPlayed;
    public int winRate;
    public int currentStreak;
    public int bestStreak;
    public int coins;
    public int betAmount;

    /**
     * A random opponent with a name from the fake-name pools and a random avatar.
     */
    public AIData() {
        // A coin flip picks the male or female name pool; with randomIndex(12) used as an index
        // from 0 to 11, avatars run from "avatar/avatar1" to "avatar/avatar12".
        this(PlatformService.randomIndex(2) == 0 ? PlayerDataCarromGame.getRandomMaleName() : PlayerDataCarromGame.getRandomFemaleName(),
                "avatar/avatar" + (1 + PlatformService.randomIndex(12)));
    }

    public AIData(String name, String avatar) {
        this.name = name;
        this.avatar = avatar;
        this.country = PlayerDataCarromGame.getCountry();
    }

    public AIData(AIData other) {
        this.name = other.name;
        this.avatar = other.avatar;
        this.country = other.country;
        this.profile = other.profile;
        this.level = other.level;
        this.rank = other.rank;
        this.gamesWon = other.gamesWon;
        this.gamesPlayed = other.gamesPlayed;
        this.winRate = other.winRate;
        this.currentStreak = other.currentStreak;
        this.bestStreak = other.bestStreak;
        this.coins = other.coins;
        this.betAmount = other.betAmount;
    }

    public void setProfile(CarromAIProfilesInfo profile) {
        this.profile = profile;
        // A null profile is stored, but the stats keep their previous values.
        if (profile == null) {
            return;
        }
        rank = profile.randomRanks();
        // Level simply mirrors the rolled rank.
        level = rank;
        gamesWon = profile.randomGamesWon();
        // Kept at least 1, so the division on the next line never divides by zero.
        winRate = Math.max(1, profile.randomWinRate());
        // Games played is derived from wins and rate: 30 wins at 40 gives 75 games. The max keeps
        // it at or above gamesWon when the rate rolls above 100.
        gamesPlayed = Math.max(gamesWon, gamesWon * 100 / winRate);
        currentStreak = profile.randomWinStreak();
        // The best streak is never below the current one.
        bestStreak = Math.max(currentStreak, profile.randomBestWinStreak());
        coins = profile.randomCoins();
    }

    public void setBetAmount(int betAmount) {
        this.betAmount = betAmount;
    }

    public void registerWin() {
        gamesWon++;
        gamesPlayed++;
        currentStreak++;
        if (currentStreak > bestStreak) {
            bestStreak = currentStreak;
        }
        // Integer percent rounded down: 3 wins in 7 games gives 42. gamesPlayed was just raised,
        // so it is at least 1 here.
        winRate = gamesWon * 100 / gamesPlayed;
    }

    public void registerLoss() {
        gamesPlayed++;
        currentStreak = 0;
        // Same rounding as registerWin; the streak resets, but bestStreak is kept.
        winRate = gamesWon * 100 / gamesPlayed;
    }

    /**
     * The pot of a won match: the amount won is added to the coins.
     */
    public void addWinnings(int amount) {
        coins += amount;
    }

    public void addCoins(int amount) {
        coins += amount;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCountry() {
        return country;
    }

    public int getLevel() {
        return level;
    }

    public int getRank() {
        return rank;
    }

    public int getGamesWon() {
        return gamesWon;
    }

    public int getWinRate() {
        return winRate;
    }

    public int getCurrentStreak() {
        return currentStreak;
    }

    public int getBestStreak() {
        return bestStreak;
    }

    public int getCoins() {
        return coins;
    }
}
