/*
 * Holds a single global debug switch, off by default.
 */
package unnamed;

public final class Debug
{
    public static boolean enabled = false;
}
