package com.garrilia.whatsapp;

/**
 * Holds the permission names declared by this app as string constants.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission that prevents other Android applications from registering and
         * receiving the Android C2D message for this app.
         */
        public static final String C2D_MESSAGE = "com.garrilia.whatsapp.permission.C2D_MESSAGE";
    }
}
