/*
 * Declares four public compile-time int constants, a through d, readable by name.
 */
package b.q;

public final class j {
    public static final int a = 2131231079;
    public static final int b = 2131231080;
    public static final int c = 2131231179;
    public static final int d = 2131231180;
}
