/*
 * String helpers.
 */
package bratenia.utils;

import java.util.Objects;

public final class Strings
{
    private Strings()
    {
    }

    /** Whether the two strings are equal, two nulls included. */
    public static boolean areEqual(String a, String b)
    {
        return Objects.equals(a, b);
    }
}
