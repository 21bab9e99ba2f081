/*
 * One compound under its transform. Its signal at point x is the sum over its lines of
 * concentration x protons x standard intensity x a Lorentzian of half width the standard width,
 * centred at the CSI origin + (line Hz + shift Hz) x points per Hz.
 */
package bratenia.ccma.core.model.compounds;

import bratenia.ccma.core.data.Transform;
import bratenia.ccma.core.model.compounds.refs.CompoundRef;
import bratenia.ccma.core.model.spectrum.SpectrumParameters;
import bratenia.ccma.core.model.transforms.TransformMap;

public final class CompoundFit
{
    private final CompoundRef compound;
    private final SpectrumParameters params;
    private Transform transform;

    public CompoundFit(CompoundRef compound, Transform transform, SpectrumParameters params)
    {
        this.compound = compound;
        this.transform = transform;
        this.params = params;
    }

    public String getName()
    {
        return compound.getName();
    }

    public CompoundRef getCompound()
    {
        return compound;
    }

    public Transform getTransform()
    {
        return transform;
    }

    public void update(TransformMap transformMap)
    {
        transform = transformMap.getTransforms().get(compound.getId());
    }

    public double[] signal()
    {
        double[] signal = new double[params.getIntensities().length];
        double width = params.getStandardWidth();
        for (CompoundRef.Line line : compound.getLines())
        {
            double centre = params.getCsi().getPeakOrigin() + (line.hz() + transform.getShift()) * params.getPtsPerHz();
            double height = transform.getConcentration() * line.protons() * params.getStandardIntensity();
            for (int x = 0; x < signal.length; x++)
            {
                signal[x] += height * width * width / ((x - centre) * (x - centre) + width * width);
            }
        }
        return signal;
    }
}
