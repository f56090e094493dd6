/*
 * Exposes one permission name string as a nested constant for code lookups.
 */
package com.com.lanrilix.brainbreak;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.lanrilix.brainbreak.permission.C2D_MESSAGE";
    }
}
