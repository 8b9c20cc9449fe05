/*
 * Declares three public compile-time int constants, a, b and c, readable by name.
 */
package b.k;

public final class b_2 {
    public static final int a = 2131230919;
    public static final int b = 2131231114;
    public static final int c = 2131231203;
}
