/*
 * Exposes the C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.calvevex.garudpuranaudio;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.androidgenieapps.garudpuranaudio.permission.C2D_MESSAGE";
    }
}
