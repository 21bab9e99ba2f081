/*
 * A molecular weight that may be absent.
 */
package bratenia.ccma.core.numbers;

public final class OptionalWeight
{
    /** No weight. */
    public static final OptionalWeight EMPTY = new OptionalWeight(null);

    private final Number value;

    public OptionalWeight(Number value)
    {
        this.value = value;
    }

    public boolean isEmpty()
    {
        return value == null;
    }

    public Number getValue()
    {
        return value;
    }
}
