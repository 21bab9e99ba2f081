/*
 * Refits the concentration of each active compound whose cached fit is not locked, at its current
 * shift, against the spectrum less the other cached fits.
 */
package bratenia.ccma.app.tools.fitting.algorithms;

import bratenia.ccma.app.Workspace;
import bratenia.ccma.app.analysis.Analysis;
import bratenia.ccma.core.data.Transform;
import bratenia.ccma.core.model.compounds.refs.CompoundId;
import bratenia.ccma.core.model.compounds.refs.CompoundRef;

import java.util.HashMap;
import java.util.Map;

public final class FitUpdater
{
    public static Map<CompoundId, Transform> update(Workspace workspace)
    {
        Analysis analysis = workspace.getAnalysis();
        Map<CompoundId, Transform> result = new HashMap<>();
        for (CompoundRef compound : analysis.getActiveCompounds())
        {
            Transform current = analysis.getCompoundCache().get(compound).getTransform();
            if (!current.isLocked())
            {
                double[] residual = LeastSquares.residual(analysis.getParameters(), analysis.getCompoundCache().values().stream().filter(fit -> fit.getCompound() != compound));
                result.put(compound.getId(), LeastSquares.fitAt(compound, current.getShift(), residual, analysis.getParameters()));
            }
        }
        return result;
    }
}
