/*
 * How a compound sits in a spectrum: its shift in Hz, its concentration in mM, whether a fit
 * produced it and whether it is locked against fitting. Immutable.
 */
package bratenia.ccma.core.data;

public final class Transform
{
    private final double shift;
    private final double concentration;
    private final boolean fitted;
    private final boolean locked;

    public Transform(double shift, double concentration, boolean fitted, boolean locked)
    {
        this.shift = shift;
        this.concentration = concentration;
        this.fitted = fitted;
        this.locked = locked;
    }

    public static Transform withLocked(Transform transform, boolean locked)
    {
        return new Transform(transform.shift, transform.concentration, transform.fitted, locked);
    }

    public double getShift()
    {
        return shift;
    }

    public double getConcentration()
    {
        return concentration;
    }

    public boolean isFitted()
    {
        return fitted;
    }

    public boolean isLocked()
    {
        return locked;
    }
}
