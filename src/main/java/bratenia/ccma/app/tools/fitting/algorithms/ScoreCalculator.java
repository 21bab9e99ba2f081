/*
 * Scores compounds against the spectrum: the cosine between the spectrum and the compound's
 * signal at 1 mM and shift 0. Each score comes with a fit at the least-squares concentration.
 */
package bratenia.ccma.app.tools.fitting.algorithms;

import bratenia.ccma.core.model.compounds.CompoundFit;
import bratenia.ccma.core.model.compounds.refs.CompoundRef;
import bratenia.ccma.core.model.spectrum.SpectrumParameters;
import bratenia.ccma.core.model.spectrum.scoring.results.entries.ScoreEntry;

import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;

import javafx.beans.property.DoubleProperty;

public final class ScoreCalculator
{
    // progress, when not null, advances by an equal share per compound.
    public static SortedMap<ScoreEntry, CompoundFit> computeScores(SortedSet<CompoundRef> compounds, SpectrumParameters params, DoubleProperty progress)
    {
        SortedMap<ScoreEntry, CompoundFit> scores = new TreeMap<>();
        double[] spectrum = params.getIntensities();
        for (CompoundRef compound : compounds)
        {
            double[] unit = LeastSquares.unit(compound, 0, params);
            double score = LeastSquares.dot(unit, spectrum) / Math.sqrt(LeastSquares.dot(unit, unit) * LeastSquares.dot(spectrum, spectrum));
            scores.put(new ScoreEntry(compound, score), new CompoundFit(compound, LeastSquares.fitAt(compound, 0, spectrum, params), params));
            if (progress != null)
            {
                progress.set(progress.get() + 1.0 / compounds.size());
            }
        }
        return scores;
    }
}
