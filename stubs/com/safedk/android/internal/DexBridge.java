/* Replacement for SafeDK's DexBridge (not available here). */
package com.safedk.android.internal;

public class DexBridge {
    /**
     * Makes an empty instance of the class named by a type descriptor such as
     * "Landroid/content/Intent;", or null when it has no public no-argument constructor.
     */
    public static Object generateEmptyObject(String descriptor) {
        String name = descriptor.substring(1, descriptor.length() - 1).replace('/', '.');
        try {
            return Class.forName(name).getConstructor().newInstance();
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
