package com.renralia.ayakoi.resources;

public final class Manifest {
    public static final class permission {
        /**
         * Same permission name as in com.renralia.ayakoi.Manifest.
         */
        public static final String C2D_MESSAGE="com.renralia.ayakoi.permission.C2D_MESSAGE";
    }
}
