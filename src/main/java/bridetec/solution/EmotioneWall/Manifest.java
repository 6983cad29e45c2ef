/*
 * Exposes a custom permission name as a compile-time string constant.
 */
package bridetec.solution.EmotioneWall;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.example.apppensiero.permission.C2D_MESSAGE";
    }
}
