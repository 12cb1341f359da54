package com.taltavik.gamemanager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Lets go of everything an object (or a class's statics) refers to, so that the garbage collector
 * can take it: every reference field that is not final, not a String and not named in `keep` is
 * set to null. Nothing is disposed here (shared bitmaps and fonts stay usable; GPU resources are
 * freed by their owners, e.g. Bitmap.clearCache). With `includeSuperclasses` the fields declared
 * by the superclasses are cleared too.
 */
public class Deallocator {

    public static void deallocate(Object object, String[] keep, boolean includeSuperclasses) {
        clearFields(object.getClass(), object, keep, includeSuperclasses);
    }

    public static void deallocateClass(Class c, String[] keep, boolean includeSuperclasses) {
        clearFields(c, null, keep, includeSuperclasses);
    }

    private static void clearFields(Class c, Object object, String[] keep, boolean includeSuperclasses) {
        for (; c != null && c != Object.class; c = includeSuperclasses ? c.getSuperclass() : null) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Statics for a class, instance fields for an object.
                if (Modifier.isStatic(modifiers) != (object == null) || Modifier.isFinal(modifiers))
                    continue;
                Class type = field.getType();
                if (type.isPrimitive() || type == String.class || type.isEnum() || isKept(field.getName(), keep))
                    continue;
                try {
                    field.setAccessible(true);
                    field.set(object, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static boolean isKept(String name, String[] keep) {
        if (keep == null)
            return false;
        for (String k : keep) {
            if (k.equals(name))
                return true;
        }
        return false;
    }
}
