/*
 * Snaps compounds onto the spectrum: each one whose cached fit is not locked tries every shift
 * within five standard widths of its own, one point apart, against the spectrum less the other
 * cached fits, and keeps the shift whose least-squares concentration explains most of it.
 */
package bratenia.ccma.app.tools.fitting.algorithms;

import bratenia.ccma.app.Workspace;
import bratenia.ccma.app.analysis.Analysis;
import bratenia.ccma.core.data.Transform;
import bratenia.ccma.core.model.compounds.refs.CompoundId;
import bratenia.ccma.core.model.compounds.refs.CompoundRef;
import bratenia.ccma.core.model.spectrum.SpectrumParameters;

import java.util.HashMap;
import java.util.Map;

public final class Snapper
{
    public static Map<CompoundId, Transform> snap(Workspace workspace, boolean activeOnly)
    {
        Analysis analysis = workspace.getAnalysis();
        SpectrumParameters params = analysis.getParameters();
        int reach = (int) (5 * params.getStandardWidth());
        Map<CompoundId, Transform> result = new HashMap<>();
        for (CompoundRef compound : activeOnly ? analysis.getActiveCompounds() : analysis.getTransformMap().getCompounds())
        {
            Transform current = analysis.getCompoundCache().get(compound).getTransform();
            if (current.isLocked())
            {
                continue;
            }
            double[] residual = LeastSquares.residual(params, analysis.getCompoundCache().values().stream().filter(fit -> fit.getCompound() != compound));
            Transform best = null;
            double most = -1;
            // Offsets go 0, -1, 1, -2, 2 ... so that on a tie the nearest shift is kept.
            for (int i = 0; i <= 2 * reach; i++)
            {
                double shift = current.getShift() + (i % 2 == 0 ? i / 2 : -(i + 1) / 2) / params.getPtsPerHz();
                Transform candidate = LeastSquares.fitAt(compound, shift, residual, params);
                double explained = candidate.getConcentration() * LeastSquares.dot(residual, LeastSquares.unit(compound, shift, params));
                if (explained > most)
                {
                    most = explained;
                    best = candidate;
                }
            }
            result.put(compound.getId(), best);
        }
        return result;
    }
}
