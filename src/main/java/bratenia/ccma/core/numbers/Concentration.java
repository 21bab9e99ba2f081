/*
 * A concentration in mM.
 */
package bratenia.ccma.core.numbers;

public final class Concentration
{
    /**
     * Held in mM with no check, so zero or negative values are kept as given.
     */
    private final double value;

    public Concentration(double value)
    {
        this.value = value;
    }

    public double getValue()
    {
        return value;
    }
}
