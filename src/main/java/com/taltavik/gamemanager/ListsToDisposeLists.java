package com.taltavik.gamemanager;

import com.badlogic.gdx.utils.Disposable;
import com.taltavik.platform.ArrayList;

/**
 * Resources to free together when a view goes: while `enabled` is set, `lists` collects them, and
 * disposeAll frees and forgets them. A view that is being torn down sets `disposeRequested`;
 * disposeAll clears it again.
 */
public class ListsToDisposeLists {

    public static boolean enabled;
    public static boolean disposeRequested;
    public static ArrayList<Disposable> lists = new ArrayList<>();

    public static void disposeAll() {
        for (int i = 0; i < lists.size(); i++) {
            lists.get(i).dispose();
        }
        lists.clear();
        disposeRequested = false;
    }
}
