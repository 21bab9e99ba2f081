/*
 * A closed range of whole numbers.
 */
package bratenia.ccma.core.numbers;

public final class NumericRange
{
    private final long min;
    private final long max;

    private NumericRange(long min, long max)
    {
        this.min = min;
        this.max = max;
    }

    public static NumericRange of(long min, long max)
    {
        return new NumericRange(min, max);
    }

    /** Whether the number lies within the range, both ends included. */
    public boolean contains(Number number)
    {
        return number.doubleValue() >= min && number.doubleValue() <= max;
    }

    @Override
    public String toString()
    {
        return min + " to " + max;
    }
}
