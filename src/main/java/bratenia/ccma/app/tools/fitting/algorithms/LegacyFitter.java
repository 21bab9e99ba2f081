/*
 * The legacy fitter: each given compound not locked, in order, gets the least-squares
 * concentration at its shift against the spectrum less all other compounds of the map.
 */
package bratenia.ccma.app.tools.fitting.algorithms;

import bratenia.ccma.core.data.Transform;
import bratenia.ccma.core.model.compounds.CompoundFit;
import bratenia.ccma.core.model.compounds.refs.CompoundId;
import bratenia.ccma.core.model.compounds.refs.CompoundRef;
import bratenia.ccma.core.model.spectrum.SpectrumParameters;
import bratenia.ccma.core.model.transforms.TransformMap;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.beans.property.DoubleProperty;

public final class LegacyFitter
{
    // The six optional inputs after the cancel state mean the default when null; this fitter
    // reads none of them.
    public record Context(DoubleProperty progress, AtomicBoolean cancelState, Double shiftRangeHz, Double shiftStepHz,
                          Double minConcentration, Double maxConcentration, Integer maxIterations, Double tolerance)
    {
    }

    public static void fit(Set<CompoundRef> compounds, SpectrumParameters params, Context context, TransformMap transformMap)
    {
        for (CompoundRef compound : compounds)
        {
            if (context.cancelState().get())
            {
                return;
            }
            Map<CompoundId, Transform> transforms = transformMap.getTransforms();
            Transform current = transforms.get(compound.getId());
            if (!current.isLocked())
            {
                double[] residual = LeastSquares.residual(params, transformMap.getCompounds().stream()
                        .filter(other -> other != compound)
                        .map(other -> new CompoundFit(other, transforms.get(other.getId()), params)));
                transformMap.setTransforms(Map.of(compound.getId(), LeastSquares.fitAt(compound, current.getShift(), residual, params)));
            }
            context.progress().set(context.progress().get() + 1.0 / compounds.size());
        }
    }
}
