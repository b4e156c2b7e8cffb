/*
 * Holds the app's custom maps permission name as a constant.
 */
package com.belletia.firstcarrental;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.belletia.firstcarrental.permission.MAPS_RECEIVE";
    }
}
