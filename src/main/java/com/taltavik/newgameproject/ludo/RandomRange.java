/*
 * Holds an integer range, with min set to 1 when only max is given, and draws values by passing
 * max + 1 as randomIntInRange's upper argument.
 */
package com.taltavik.newgameproject.ludo;

import com.taltavik.platform.PlatformService;

public class RandomRange{
    public int min, max;
    public RandomRange(int max){
        min=1;
        this.max=max;
    }
    public RandomRange(int min, int max){
        this.min= min;
        this.max= max;
    }
    public int next(){
        return PlatformService.randomIntInRange(min, max+1);
    }
}
