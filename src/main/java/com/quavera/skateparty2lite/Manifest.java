/*
 * Holds the fully qualified name of this package's C2D_MESSAGE permission.
 */
package com.quavera.skateparty2lite;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE=
                "com.quavera.skateparty2lite.permission.C2D_MESSAGE";
    }
}
