/*
 * Holds one team's points, bonus, players and potted pucks, along with its id, colour index and
 * active flag. addPlayer also links the player back to this team. removePoints stops at zero,
 * while removeBonus has no such floor.
 */
package com.taltavik.newgameproject.carrom;

import com.taltavik.platform.ArrayList;

public class CarromTeamInfo
{
    public int points;
    public int bonus;
    public ArrayList players;
    public ArrayList pottedPucks;
    public int teamId;
    public boolean active;
    public int colorIndex;

    public CarromTeamInfo(int teamId, int color)
    {
        colorIndex = color;
        this.teamId = teamId;
        players = new ArrayList();
        pottedPucks = new ArrayList();
    }

    public void addPlayer(CarromPlayerInfo player)
    {
        player.teamInfo = this;
        players.add(player);
    }

    public void addPoints(int player)
    {
        points += player;
    }

    public void addBonus(int bonus)
    {
        this.bonus += bonus;
    }

    public int getPoints()
    {
        return points;
    }
    public int getBonus()
    {
        return bonus;
    }

    public ArrayList getPlayers()
    {
        return players;
    }
    public int getTeamId()
    {
        return teamId;
    }
    public boolean isActive()
    {
        return active;
    }

    public void removePoints(int point)
    {
        points -= point;
        // e.g. 3 points minus 5 leaves 0.
        if(points < 0)points = 0;
    }

    public void removeBonus(int bonus)
    {
        this.bonus -= bonus;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }
}
