/*
 * The calibration standard (CSI) of a spectrum: where its line lies, how wide and how high it is
 * (all in points), its concentration and its compound, whose lines give its protons.
 */
package bratenia.ccma.core.model.spectrum;

import bratenia.ccma.core.model.compounds.refs.CompoundRef;
import bratenia.ccma.core.numbers.Concentration;

public final class Csi
{
    private final double peakOrigin;
    private final double peakWidth;
    private final double peakHeight;
    private final Concentration concentration;
    private final CompoundRef compound;

    public Csi(double peakOrigin, double peakWidth, double peakHeight, Concentration concentration, CompoundRef compound)
    {
        this.peakOrigin = peakOrigin;
        this.peakWidth = peakWidth;
        this.peakHeight = peakHeight;
        this.concentration = concentration;
        this.compound = compound;
    }

    public double getPeakOrigin()
    {
        return peakOrigin;
    }

    public double getPeakWidth()
    {
        return peakWidth;
    }

    public double getPeakHeight()
    {
        return peakHeight;
    }

    public Concentration getConcentration()
    {
        return concentration;
    }

    public CompoundRef getCompound()
    {
        return compound;
    }
}
