/*
 * Holds the custom C2D_MESSAGE permission name as a constant.
 */
package com.Dorsanex.driver;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.Dorsanex.driver.permission.C2D_MESSAGE";
    }
}
