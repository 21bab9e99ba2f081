/*
 * The maths the fitting algorithms share: the spectrum less other compounds' signals, a
 * compound's signal at 1 mM, and its least-squares concentration (never below 0) at a shift.
 */
package bratenia.ccma.app.tools.fitting.algorithms;

import bratenia.ccma.core.data.Transform;
import bratenia.ccma.core.model.compounds.CompoundFit;
import bratenia.ccma.core.model.compounds.refs.CompoundRef;
import bratenia.ccma.core.model.spectrum.SpectrumParameters;

import java.util.stream.Stream;

final class LeastSquares
{
    static double[] residual(SpectrumParameters params, Stream<CompoundFit> others)
    {
        double[] residual = params.getIntensities().clone();
        others.forEach(fit ->
        {
            double[] signal = fit.signal();
            for (int x = 0; x < residual.length; x++)
            {
                residual[x] -= signal[x];
            }
        });
        return residual;
    }

    static double[] unit(CompoundRef compound, double shift, SpectrumParameters params)
    {
        return new CompoundFit(compound, new Transform(shift, 1, false, false), params).signal();
    }

    static double dot(double[] a, double[] b)
    {
        double sum = 0;
        for (int x = 0; x < a.length; x++)
        {
            sum += a[x] * b[x];
        }
        return sum;
    }

    // The transform is marked fitted when the concentration is above 0.
    static Transform fitAt(CompoundRef compound, double shift, double[] target, SpectrumParameters params)
    {
        double[] unit = unit(compound, shift, params);
        double concentration = Math.max(0, dot(target, unit) / dot(unit, unit));
        return new Transform(shift, concentration, concentration > 0, false);
    }
}
