package com.taltavik.newgameproject.carrom;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.ArrayList;

/**
 * Per-turn state. reset() also drops playerInfo, and resetState() keeps it. Neither clears
 * slowWarning or tickSoundPlayed; only startTurnTimer re-arms those two.
 */
public class TurnInfo {

    public CarromPlayerInfo playerInfo;
    public boolean turnEnded;
    public int turnIndex;
    public ArrayList entities = new ArrayList();
    public int currentPlayer;
    public Timer turnTimer = new Timer(1.0f);
    public boolean slowWarning;
    public int shotCount;

    public Timer delayTimer = new Timer(1.0f); //A timer used to give delay between events in a turn.
    public CarromDirectorBasic director;
    public boolean tickSoundPlayed;

    public TurnInfo() {
        reset();
    }

    public void reset() {
        resetState();
        playerInfo = null;
    }

    //This method resets all the info except player info
    public void resetState() {
        turnEnded = false;
        turnIndex = 0;
        entities.clear();
        currentPlayer = 1;
        shotCount = 0;
        turnTimer.stop();
        delayTimer.stop();
    }

    //This method checks if there is any entity in the turn that has this ID.
    public boolean hasEntityWithId(int entityId) {
        for (int i = 0; i < entities.size(); i++)
            if (((Entity) entities.get(i)).ID == entityId)
                return true;
        return false;
    }

    //This method checks if there is any entity in the turn that has either of these 2 IDs.
    public boolean hasEntityWithAnyId(int entityId, int otherId) {
        for (int i = 0; i < entities.size(); i++) {
            int ID = ((Entity) entities.get(i)).ID;

            if (ID == entityId || ID == otherId)
                return true;
        }
        return false;
    }

    public Timer getTurnTimer() {
        return turnTimer;
    }

    /**
     * Starts sound 160 at most once per turn timer. startTurnTimer clears the flag, and
     * updateTurnTimer stops the sound when the timer runs out.
     */
    public final void playTickSoundOnce() {
        if (!tickSoundPlayed) {
            SoundManager.playSoundLooped(160, true);
            tickSoundPlayed = true;
        }
    }

    public boolean hasSpecialEntity() {
        for (int i = 0; i < entities.size(); i++) {
            Entity e = (Entity) entities.get(i);
            if (e.ID == 384)
                return true;
        }
        return false;
    }

    /**
     * Only the first entity with this ID is removed. Any duplicates stay in the list.
     */
    public void removeEntity(int entityId) {
        for (int i = 0; i < entities.size(); i++) {
            Entity e = (Entity) entities.get(i);
            if (e.ID == entityId) {
                entities.remove(e);
                return;
            }
        }
    }

    public void setDirector(CarromDirectorBasic director) {
        this.director = director;
    }

    //Start timer to give delay between different events in turn
    public void startDelay(float duration) {
        delayTimer.setDuration(duration);
        delayTimer.start();
    }

    //Start turn timer & reset the warning flags
    public void startTurnTimer(float duration) {
        // Reset comes before setDuration and activate so each turn starts from a full duration.
        turnTimer.reset();
        turnTimer.setDuration(duration);
        turnTimer.start();
        slowWarning = true;
        tickSoundPlayed = false;
    }

    //Returns true once the delay between events in the turn has expired
    public boolean isDelayFinished() {
        // Deactivating on expiry makes this return true only once per startDelay call.
        if (delayTimer.update()) {
            delayTimer.stop();
            return true;
        }
        return false;
    }

    //Uses turn timer to generate different effects during last few seconds of the turn.
    //Returns true when the timer runs out.
    public boolean updateTurnTimer() {
        // The warnings are checked before the timer update, so the frame on which it expires can
        // still start the tick sound.
        if (turnTimer.isRunning()) {
            int seconds = turnTimer.getRemainingSeconds();

            if (seconds <= 5)
                playTickSoundOnce();
            // startTurnTimer sets slowWarning, and it is cleared here so the "slow" message shows
            // at most once per turn. playerInfo and director must both be set while the timer is
            // active. Only a player without aiBehaviour gets the message.
            if (seconds <= 4 && slowWarning) {
                slowWarning = false;
                if (playerInfo.aiBehaviour == null)
                    director.getAiPlayer().showMessageForAction("slow", director.getHumanPlayer());
            }
        }

        // Sound 160 is stopped here so the ticking does not outlive the turn.
        if (turnTimer.update()) {
            SoundManager.pauseSound(160);
            turnTimer.stop();
            return true;
        }

        return false;
    }
}
