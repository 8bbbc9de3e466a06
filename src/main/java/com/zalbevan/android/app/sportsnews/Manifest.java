/*
 * Exposes one permission name, built from the application id, as a string constant.
 */
package com.zalbevan.android.app.sportsnews;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.zalbevan.android.app.nfl.patriotsnews.permission.C2D_MESSAGE";
    }
}
