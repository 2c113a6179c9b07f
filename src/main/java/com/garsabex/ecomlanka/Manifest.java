/*
 * Holds the app's two custom permission names as string constants in a nested permission class.
 */
package com.garsabex.ecomlanka;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.garsabex.ecomlanka.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.garsabex.ecomlanka.permission.MAPS_RECEIVE";
    }
}
