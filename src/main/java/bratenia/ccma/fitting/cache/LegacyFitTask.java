/*
 * Runs a full legacy fitting pass over every compound in the workspace's analysis. It logs the
 * calibration parameters and scores all compounds, then runs the legacy fitter over the whole set.
 * Next it snaps each compound on its own, in score order, and refreshes the fits. Transforms the
 * fitter marks as fitted are locked while snapping; afterwards every transform that was not locked
 * beforehand is unlocked. A second round then rescores, legacy-fits one compound at a time and
 * runs two snapping sweeps. The analysis's transform map is the shared state: each phase filters
 * its entry set, changes lock flags and writes the result back with setTransforms.
 */
package bratenia.ccma.fitting.cache;

import bratenia.ccma.app.Workspace;
import bratenia.ccma.app.analysis.Analysis;
import bratenia.ccma.app.tools.fitting.algorithms.FitUpdater;
import bratenia.ccma.app.tools.fitting.algorithms.LegacyFitter;
import bratenia.ccma.app.tools.fitting.algorithms.ScoreCalculator;
import bratenia.ccma.app.tools.fitting.algorithms.Snapper;
import bratenia.ccma.core.data.Transform;
import bratenia.ccma.core.model.compounds.CompoundFit;
import bratenia.ccma.core.model.compounds.refs.CompoundId;
import bratenia.ccma.core.model.compounds.refs.CompoundRef;
import bratenia.ccma.core.model.spectrum.SpectrumParameters;
import bratenia.ccma.core.model.spectrum.scoring.results.entries.ScoreEntry;
import bratenia.ccma.core.model.transforms.TransformMap;
import bratenia.ccma.core.ui.dialogs.progress.ProgressDialog;
import bratenia.utils.logging.Log;
import bratenia.utils.tasks.AbstractTask;

import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.stream.Collectors;

public final class LegacyFitTask extends AbstractTask
{
    private final Workspace workspace;

    public LegacyFitTask(Workspace workspace)
    {
        super(false, false);
        // A null workspace is rejected here because run dereferences it straight away.
        if (workspace == null)
        {
            throw new IllegalArgumentException();
        }
        this.workspace = workspace;
    }

    @Override
    public void run()
    {
        super.run();
        Analysis analysis = workspace.getAnalysis();
        SpectrumParameters params = analysis.getParameters();
        Log.debug("==================================");
        Log.debug("information about CSI:");
        Log.debug("CalibPeak origine Pts: " + params.getCsi().getPeakOrigin());
        Log.debug("wCalibPeak idth Pts: " + params.getCsi().getPeakWidth());
        Log.debug("CalibPeak height Pts: " + params.getCsi().getPeakHeight());
        Log.debug("concentration (mM): " + params.getCsi().getConcentration().getValue());
        Log.debug("getStandardWidth: " + params.getStandardWidth());
        Log.debug("getStandardIntensity: " + params.getStandardIntensity());
        Log.debug("getStandardArea: " + params.getStandardArea());
        Log.debug("getPtsPerHz: " + params.getPtsPerHz());
        Log.debug("getPtsPerNi: " + params.getPtsPerNi());
        Log.debug("getPtsPerSi: " + params.getPtsPerSi());
        Log.debug("getSpectralWidthHz: " + params.getSpectralWidthHz());
        Log.debug("CSI name: " + params.getCsi().getCompound().getName());
        Log.debug("==================================");

        // Marks the start of the task under the class name; the endTask call at the end must use
        // the same name to close it.
        analysis.beginTask(this.getClass().getName());

        //calculate initial scores
        TransformMap transformMap = analysis.getTransformMap();
        SortedSet<CompoundRef> compounds = transformMap.getCompounds();
        // Only transforms already locked remain in this set; their ids are kept so the later
        // unlock pass can restore their lock state.
        Set<Map.Entry<CompoundId, Transform>> lockedEntries = transformMap.getTransforms().entrySet();
        lockedEntries.removeIf(entry -> !entry.getValue().isLocked());
        // don't mess with these compounds
        Set<CompoundId> lockedIds = lockedEntries.stream().map(Map.Entry::getKey).collect(Collectors.toSet());
        // The dialog's progress and cancel state are handed to the legacy fitter, so cancelling
        // reaches the fit itself.
        ProgressDialog progress = ProgressDialog.create("calculating scores", workspace.getWindow(), ProgressDialog.Buttons.CANCEL, false);
        // The iteration order of this sorted map sets the order in which the first sweep snaps
        // compounds.
        SortedMap<ScoreEntry, CompoundFit> scores = ScoreCalculator.computeScores(compounds, params, null);
        scores.forEach((entry, fit) ->
        {
            Log.debug(entry.compound.toString() + "\t" + entry.score);
        });
        progress.getProgress().setValue(0.0);
        progress.setMessage("fitting compounds with Legacy Algorithm");
        LegacyFitter.Context fitContext = new LegacyFitter.Context(progress.getProgress(), progress.getCancelState(), null, null, null, null, null, null);

        LegacyFitter.fit(compounds, params, fitContext, transformMap);
        // lock the transforms that the legacy fit produced
        Set<Map.Entry<CompoundId, Transform>> fittedEntries = transformMap.getTransforms().entrySet();
        // Every entry the legacy fit did not mark as fitted is dropped, and the remaining ones are
        // locked. The map passed to setTransforms therefore holds only the fitted entries.
        fittedEntries.removeIf(entry -> !entry.getValue().isFitted());
        fittedEntries.forEach(entry -> entry.setValue(Transform.withLocked(entry.getValue(), true)));
        transformMap.setTransforms(fittedEntries.stream().collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)));
        progress.setMessage("Updating cache");
        // Each compound's cache entry is refreshed from the new map, so the snapping below sees
        // the locked transforms.
        compounds.forEach(ref -> workspace.getAnalysis().getCompoundCache().get(ref).update(transformMap));

        progress.getProgress().setValue(0.0);
        // Each snapped compound advances the bar by an equal share; with 4 scores the step is
        // 0.25, so one sweep moves it from 0.0 to 1.0. An empty score map gives an infinite step,
        // but then no sweep iterates.
        double step = 1.0 / scores.size();
        scores.forEach((entry, fit) ->
        {
            progress.setMessage("Snapping " + fit.getName());
            // Making only this compound active limits the snap to it; the full set is restored
            // after the loop, before FitUpdater runs.
            workspace.getAnalysis().setActiveCompounds(Set.of(entry.compound));
            workspace.applyResult(Snapper.snap(workspace, true));
            progress.getProgress().setValue(progress.getProgress().getValue() + step);
        });
        workspace.getAnalysis().setActiveCompounds(compounds);
        workspace.applyResult(FitUpdater.update(workspace));

        // unlock every transform that was not locked before the fit
        Set<Map.Entry<CompoundId, Transform>> entries = transformMap.getTransforms().entrySet();
        Log.debug("total number of transforms in mp= " + entries.size());
        entries.forEach(entry ->
        {
            Transform value = entry.getValue();
            // Transforms locked before the fit keep their lock. All others are unlocked, including
            // those locked after the legacy fit above.
            if (!lockedIds.contains(entry.getKey()))
            {
                entry.setValue(Transform.withLocked(value, false));
            }
            else
                Log.debug("keep transformed locked on " + entry.getKey().toString());
        });
        transformMap.setTransforms(entries.stream().collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)));
        progress.setMessage("Updating cache");
        compounds.forEach(ref -> workspace.getAnalysis().getCompoundCache().get(ref).update(transformMap));

        progress.setMessage("Getting new scores");
        // Rescoring after the unlock gives a new order, and each compound is legacy-fitted alone
        // in that order.
        SortedMap<ScoreEntry, CompoundFit> newScores = ScoreCalculator.computeScores(compounds, params, null);
        newScores.forEach((entry, fit) ->
        {
            Log.debug(entry.compound.toString() + "\t" + entry.score);
            progress.setMessage("Legacy fitting " + fit.getName());
            progress.getProgress().setValue(0.0);
            LegacyFitter.fit(Set.of(fit.getCompound()), params, fitContext, transformMap);
        });
        // iterate twice on snapping
        for (int i = 0; i < 2; i++)
        {
            progress.getProgress().setValue(0.0);
            newScores.forEach((entry, fit) ->
            {
                progress.setMessage("Snapping " + fit.getName());
                workspace.getAnalysis().setActiveCompounds(Set.of(entry.compound));
                workspace.applyResult(Snapper.snap(workspace, true));
                progress.getProgress().setValue(progress.getProgress().getValue() + step);
            });
            workspace.getAnalysis().setActiveCompounds(compounds);
            workspace.applyResult(FitUpdater.update(workspace));
        }
        // Closes the task opened before scoring began.
        analysis.endTask(this.getClass().getName());

    }

}
