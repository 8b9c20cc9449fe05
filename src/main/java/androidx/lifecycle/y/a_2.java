/*
 * Declares one public compile-time int constant, a, readable by name.
 */
package androidx.lifecycle.y;

public final class a_2 {
    public static final int a = 2131231201;
}
