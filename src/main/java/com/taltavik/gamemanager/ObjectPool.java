package com.taltavik.gamemanager;

import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

import java.lang.reflect.Constructor;

/**
 * Keeps ready-made objects per class so that they are reused instead of created during play.
 * createObjects fills the pool, getNewObject takes a free one out (null when none is left), and
 * returnObject puts it back, reset for the next use.
 */
public class ObjectPool {

    /** The free objects, one list per class. */
    public DictionaryKeyValue<Class, ArrayList> objectLists = new DictionaryKeyValue<>();

    /** Creates count objects of the class with its no-argument constructor (which may be protected). */
    public void createObjects(Class objectClass, int count) throws Exception {
        ArrayList list = objectLists.get(objectClass);
        if (list == null) {
            list = new ArrayList();
            objectLists.put(objectClass, list);
        }
        Constructor constructor = objectClass.getDeclaredConstructor();
        constructor.setAccessible(true);
        for (int i = 0; i < count; i++) {
            list.add(constructor.newInstance());
        }
    }

    public Object getNewObject(Class objectClass) {
        ArrayList list = objectLists.get(objectClass);
        if (list == null || list.size() == 0)
            return null;
        return list.removeLast();
    }

    public void returnObject(Object object) {
        if (object instanceof Entity)
            ((Entity) object).resetEntity();
        ArrayList list = objectLists.get(object.getClass());
        if (list == null) {
            list = new ArrayList();
            objectLists.put(object.getClass(), list);
        }
        if (!list.contains(object))
            list.add(object);
    }

    public void clear() {
        Object[] lists = objectLists.getAllValues();
        for (int i = 0; i < lists.length; i++) {
            ((ArrayList) lists[i]).clear();
        }
        objectLists.clear();
    }
}
