/*
 * Chooses each Ludo dice value through a fixed chain of stages, and the first stage that returns a
 * value wins. The stages are: a luck profile that steers toward or away from the values in the
 * player's pendingKills, scripted tutorial sequences, a per-player countdown that forces a 6, and
 * finally a weighted random pool. Static fields hold the scripted read positions, which all human
 * players share and all computer players share. rollCount and consecutiveRolls live on each
 * LudoPlayer. initializeRolls must run before generateRoll so the countdowns and scripted state
 * are set.
 */
package com.taltavik.newgameproject.ludo;

import com.taltavik.debug.Debug;
import com.taltavik.newgameproject.ludo.settings.GameModeSettings;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;

public class DiceNumberGenerator {
    public static RandomRange wallKillRange = new RandomRange(1, 3);
    public static RandomRange initialSixQuotaRange = new RandomRange(1, 4);
    public static RandomRange sixQuotaRange = new RandomRange(3, 8);
    public static RandomRange afterSixSpacingRange = new RandomRange(3, 5);

    /**
     * Scripted opening rolls for human players while the tutorial is incomplete; one array is
     * picked per game and read from its start.
     */
    public static final int[][] humanRollSequences = {
            {
                    6, 2, 1, 6, 1, 6, 2, 6, 3, 2, 2, 2, 4, 6,
                    2, 1, 3, 5, 6, 6, 5, 3, 6, 2, 5, 5, 6, 6,
                    2, 6, 4, 5, 2, 6, 3, 6, 6, 1, 5, 3, 6, 2,
                    6, 6, 1, 5, 3, 6, 2, 5, 6, 1, 6, 6, 5, 6, 5
            },
            {
                    6, 2, 3, 6, 1, 2, 3, 2, 6, 6, 2, 5,
                    1, 6, 2, 3, 4, 5, 6, 6, 2, 5, 1, 5,
                    4, 6, 6, 4, 5, 5, 6, 2, 3, 4, 6, 6,
                    4, 6, 6, 4, 5, 6, 6, 3, 5, 6, 4
            }
    };
    public static final int[][] aiRollSequences = {
            {
                    1, 2, 2, 6, 1, 1, 6, 2, 1, 2, 4, 6,
                    1, 2, 4, 3, 2, 6, 1, 3, 2, 1, 2, 6,
                    3, 1, 1, 4, 6, 1, 5, 4, 6, 1, 2, 4,
                    3, 2, 6, 1, 3, 1, 2, 6, 3, 1, 1, 4, 6
            },
            {
                    1, 3, 2, 3, 4, 1, 6, 1, 2, 1, 1, 2,
                    6, 1, 1, 6, 2, 1, 2, 1, 6, 3, 2, 6,
                    1, 2, 1, 4, 6, 3, 1, 2, 3, 1, 6, 1,
                    3, 2, 1, 3, 2, 6, 2, 3, 1, 1, 4, 6
            }
    };

    /**
     * Shared by every player of the same kind, so two human players consume a single sequence
     * between them.
     */
    public static int humanSequenceIndex = 0;
    public static int aiSequenceIndex = 0;
    public static int humanRollPosition = 0;
    public static int aiRollPosition = 0;

    /**
     * Set by initializeRolls from the tutorial state; while it is false the scripted arrays are
     * skipped.
     */
    public static boolean scriptedSequenceEnabled;

    public static int generateRoll(LudoPlayer player) {
        // When the local player's token check holds (hasTokenInHome in quick mode, allTokensInHome
        // otherwise), the luck stage is skipped and the fallback pool becomes uniform.
        boolean freezeTwoEnabled = (LudoGamePlayView.instance != null
                && LudoGamePlayView.instance.localPlayer != null
                && (LudoGamePlayView.isQuickMode()
                ? LudoGamePlayView.instance.localPlayer.hasTokenInHome()
                : LudoGamePlayView.instance.localPlayer.allTokensInHome()));

        LuckProfile luckProfile = player.luckProfile;

        // Luck profile logic — processed before sequences
        if (luckProfile != null && freezeTwoEnabled == false) {
            int luckValue = luckProfile.getProbability();
            // Positive luck: if a randomIndex(101) draw is at or below luckValue and a kill is
            // available, one of the pendingKills values is returned. For example, luckValue 30
            // with pendingKills {2, 5} returns 2 or 5 when the draw is 30 or less.
            if (luckValue > 0) {
                int luckRoll = PlatformService.randomIndex(101);
                if (luckRoll <= luckValue && player.pendingKills.size() > 0) {
                    player.luckProfile.advance();
                    int idx = PlatformService.randomIndex(player.pendingKills.size());
                    return (int) player.pendingKills.get(idx);
                }
            } else if (luckValue < 0) {
                if (player.pendingKills.size() > 0 && PlatformService.randomIndex(101) <= -luckValue) {
                    ArrayList<Integer> unkillable = new ArrayList<>(new Integer[]{1, 2, 3, 4, 5, 6});
                    for (int i = 0; i < player.pendingKills.size(); i++) {
                        unkillable.remove((Integer) player.pendingKills.get(i));
                    }
                    player.luckProfile.advance();
                    int idx = PlatformService.randomIndex(unkillable.size());
                    return (int) unkillable.get(idx);
                }
            }
        } else {
            Debug.log("No Luck profile found...");
        }
        // Scripted roll sequences for initial rolls
        if (scriptedSequenceEnabled) {
            // Falls through once the chosen array is used up, for example after all 57 entries of
            // the first human sequence.
            if (player.isHuman && humanRollPosition < humanRollSequences[humanSequenceIndex].length) {
                return humanRollSequences[humanSequenceIndex][humanRollPosition++];
            } else if (!player.isHuman && aiRollPosition < aiRollSequences[aiSequenceIndex].length) {
                return aiRollSequences[aiSequenceIndex][aiRollPosition++];
            }
        }

        //six has been generated forcefully.
        if (player.consecutiveRolls != -1 && ++player.rollCount == player.consecutiveRolls) {
            resetSixCountdown(player);
            return 6;
        }

        // Fallback weighted random system.
        Integer[] possibleRolls;
        if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.passAndPlay) {
            possibleRolls = new Integer[]{1, 2, 3, 4, 5, 6};
        } else if(player.isHuman){
            // Human pool of nine entries: 5 appears three times and 4 twice, so 6 is one entry in
            // nine.
            possibleRolls = new Integer[]{
                    1, 2, 3, 4, 4, 5, 5, 5,
                    6
            };
        }
        else{
            // Computer pool of eleven entries weighted toward low values: 2 and 3 each appear
            // three times, 1 twice, and 4, 5 and 6 once each.
            possibleRolls = new Integer[]{
                    1, 1, 2, 2, 2, 3, 3, 3,
                    4, 5, 6
            };
        }

        if (freezeTwoEnabled == true) {
            possibleRolls = new Integer[]{1, 2, 3, 4, 5, 6};
        }

        int roll = possibleRolls[PlatformService.randomIndex(possibleRolls.length)];
        // A six from the pool also restarts the countdown, so forced sixes are spaced after it.
        if (roll == 6) {
            resetSixCountdown(player);
        }
        return roll;
    }

    /**
     * Also gives every player a fresh countdown from initialSixQuotaRange.
     */
    public static void initializeRolls() {
        scriptedSequenceEnabled = !TutorialManagerLudoGame.tutorialComplete;
        humanSequenceIndex = PlatformService.randomIndex(humanRollSequences.length);
        aiSequenceIndex = PlatformService.randomIndex(aiRollSequences.length);
        humanRollPosition = 0;
        aiRollPosition = 0;

        for (int i = 0; i < LudoGamePlayView.instance.players.size(); i++) {
            LudoPlayer player = (LudoPlayer) LudoGamePlayView.instance.players.get(i);
            player.rollCount = 0;
            player.consecutiveRolls = initialSixQuotaRange.next();
        }
    }

    /**
     * Called after a forced six or a six from the pool; it starts a new gap drawn from
     * afterSixSpacingRange.
     */
    public static void resetSixCountdown(LudoPlayer player) {
        player.rollCount = 0;
        player.consecutiveRolls = afterSixSpacingRange.next();
    }
}
