/*
 * Holds, in a static field, the carrom location chosen for the current session.
 */
package com.taltavik.newgameproject.carrom;

public class CarromSessionData
{
    public static CarromLocation currentLocation;
}
