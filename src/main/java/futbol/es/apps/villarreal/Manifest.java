/*
 * Exposes the app's C2D_MESSAGE permission name as a compile-time string constant.
 */
package futbol.es.apps.villarreal;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="futbol.es.apps.villarreal.permission.C2D_MESSAGE";
    }
}
