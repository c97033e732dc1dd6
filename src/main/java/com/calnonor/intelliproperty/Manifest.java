package com.calnonor.intelliproperty;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * This must match the permission declared in the app manifest.
         */
        public static final String JPUSH_MESSAGE="com.calnonor.intelliproperty.permission.JPUSH_MESSAGE";
    }
}
