package com.taltavik.newgameproject.carrom;

import com.taltavik.newgameproject.ludo.Probability;
import com.taltavik.platform.PlatformService;

/**
 * AI behaviour for Carrom, built from an AI profile.
 * Holds the probability-based decisions of the profile.
 */
public class CarromAIBehaviour {

    public CarromAIProfilesInfo profile;
    /**
     * Reset to 0 by resetShotCount and raised by incrementShotCount.
     */
    public int shotsTaken;

    // Probability objects for all chance-based decisions
    public Probability potStrikerChance;           // Pot striker directly
    public Probability potOpponentChance;          // Pot opponent token
    public Probability angleVariationChance;       // Vary shooting angle
    public Probability forceVariationChance;       // Vary shooting force
    public Probability betterTokenChance;          // Choose better token selection
    public String skinName;
    public Probability noPlayChance;               // Probability that coin will be no play

    // Wrong angle chance
    public Probability wrongAngleChance;

    // Back-to-back target
    public int backToBackTarget;

    public CarromAIBehaviour(CarromAIProfilesInfo profile) {
        this.profile = profile;

        // Each chance is built from its profile's min/max pair.
        this.potStrikerChance = new Probability(profile.potStrikerProbMin, profile.potStrikerProbMax);
        this.potOpponentChance = new Probability(profile.potOpponentProbMin, profile.potOpponentProbMax);
        this.angleVariationChance = new Probability(profile.angleVariationProbMin, profile.angleVariationProbMax);
        this.forceVariationChance = new Probability(profile.forceVariationProbMin, profile.forceVariationProbMax);
        this.betterTokenChance = new Probability(profile.betterChoiceProbMin, profile.betterChoiceProbMax);
        this.noPlayChance = new Probability(profile.noPlayProbMin, profile.noPlayProbMax);
        this.wrongAngleChance = new Probability(profile.wrongAngleProbMin, profile.wrongAngleProbMax);
        // One skin is picked at random per behaviour. It is trimmed because the comma split keeps
        // spaces, e.g. "a, b" yields " b".
        String[] strikers = profile.strikerSkins;
        skinName = strikers[PlatformService.randomIndex(strikers.length)];
        skinName = skinName.trim();
        // Initialize back-to-back target
        this.backToBackTarget = PlatformService.randomIntInRange(profile.backToBackMin, profile.backToBackMax + 1);
    }

    // -------------------- Common Properties Access --------------------

    /**
     * Is indirect shot enabled for this profile
     */
    public boolean isIndirectShot() {
        return profile.indirectShot;
    }

    /**
     * Update probability decisions for upcoming shot
     */
    public void updateProbabilities() {
        // Only these five are reset per shot. noPlayChance and wrongAngleChance keep their state.
        potStrikerChance.resetHit();
        potOpponentChance.resetHit();
        angleVariationChance.resetHit();
        forceVariationChance.resetHit();
        betterTokenChance.resetHit();
    }

    // -------------------- Time Management --------------------

    /**
     * Get random time to take for this shot
     */
    public float getTimeToTake() {
        return PlatformService.randomFloatInRange(profile.timeToTakeMin, profile.timeToTakeMax);
    }

    // -------------------- Back-to-Back Shot Management --------------------

    /**
     * Reset shot counter and pick a new back-to-back target
     */
    public void resetShotCount() {
        shotsTaken = 0;
        // A new target is drawn on every reset, so each run of back-to-back shots can differ in
        // length.
        backToBackTarget = PlatformService.randomIntInRange(profile.backToBackMin, profile.backToBackMax + 1);
    }

    /**
     * Increment shot counter
     */
    public void incrementShotCount() {
        shotsTaken++;
    }
}
