/*
 * Runs the legacy fitting pass on a small analysis made from the model, then tries the branches
 * of the fitting algorithms it calls: locked compounds, a cancel, a snap and the score order.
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
import bratenia.ccma.core.model.spectrum.Csi;
import bratenia.ccma.core.model.spectrum.SpectrumParameters;
import bratenia.ccma.core.model.spectrum.scoring.results.entries.ScoreEntry;
import bratenia.ccma.core.model.transforms.TransformMap;
import bratenia.ccma.core.numbers.Concentration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.control.ProgressBar;
import javafx.stage.Stage;
import javafx.stage.Window;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * Builds small spectra by adding up the signals of made-up compounds under known transforms, then
 * checks that the legacy fitting pass and the algorithms it uses recover those transforms.
 * analysis sums CompoundFit signals into a SpectrumParameters and pairs them with a TransformMap
 * that holds only the starting transforms. context builds a LegacyFitter.Context whose cancel flag
 * can be preset. Only the full-task test starts the JavaFX toolkit, because that test reads a
 * progress window; the other tests call the algorithms directly.
 */
class LegacyFitTaskTest
{
    // 200 points over 100 Hz; one proton at 1 mM is 100 high and 1.5 points wide.
    private static final Csi CSI = new Csi(10, 1.5, 100, new Concentration(1), compound(0, 0, 1));
    /**
     * The compounds sit at different places on the axis: A at 20 Hz with 3 protons, B at 45 Hz (1
     * proton) and 55 Hz (2 protons), and C at 75 Hz with 2 protons.
     */
    private static final CompoundRef A = compound(1, 20, 3);
    private static final CompoundRef B = compound(2, 45, 1, 55, 2);
    private static final CompoundRef C = compound(3, 75, 2);

    private static CompoundRef compound(int id, double... hzProtons)
    {
        List<CompoundRef.Line> lines = new ArrayList<>();
        // The arguments are read as (Hz, proton count) pairs, so an odd number of values throws on
        // the missing count. Counts are truncated to int.
        for (int i = 0; i < hzProtons.length; i += 2)
        {
            lines.add(new CompoundRef.Line(hzProtons[i], (int) hzProtons[i + 1]));
        }
        return new CompoundRef(new CompoundId(id), "c" + id, lines);
    }

    // The spectrum is the sum of the compounds' signals under the true transforms.
    private static Analysis analysis(Map<CompoundRef, Transform> truth, Map<CompoundId, Transform> start)
    {
        // The all-zero spectrum serves only for rendering each compound's signal. It uses the same
        // parameters as the analysis, so the rendered signals line up point for point.
        SpectrumParameters blank = new SpectrumParameters(new double[200], 100, 1, 1, CSI);
        double[] spectrum = new double[200];
        truth.forEach((compound, transform) ->
        {
            double[] signal = new CompoundFit(compound, transform, blank).signal();
            for (int x = 0; x < spectrum.length; x++)
            {
                spectrum[x] += signal[x];
            }
        });
        // truth only shapes the spectrum. The map starts from start alone, which here holds locked
        // transforms or nothing.
        return new Analysis(new SpectrumParameters(spectrum, 100, 1, 1, CSI), new TransformMap(new TreeSet<>(truth.keySet()), start));
    }

    private static LegacyFitter.Context context(boolean cancelled)
    {
        // The progress property is fresh, the cancel flag is preset, and the six remaining slots
        // are left null.
        return new LegacyFitter.Context(new SimpleDoubleProperty(), new AtomicBoolean(cancelled), null, null, null, null, null, null);
    }

    @Test
    void taskRecoversTheCompoundsAndKeepsTheLockedOne() throws Exception
    {
        try
        {
            Platform.startup(() -> { });
        }
        catch (IllegalStateException alreadyStarted)
        {
        }
        // The fourth constructor argument marks the transform as locked, which the later isLocked
        // checks confirm. C is both drawn in the spectrum and started with this same object.
        Transform locked = new Transform(-0.5, 1, false, true);
        Map<CompoundRef, Transform> truth = Map.of(A, new Transform(1.5, 2, true, false), B, new Transform(-1, 0.5, true, false), C, locked);
        Analysis analysis = analysis(truth, Map.of(C.getId(), locked));
        // The task runs on the test thread, so its results can be read as soon as run returns.
        new LegacyFitTask(new Workspace(analysis, null)).run();
        Map<CompoundId, Transform> result = analysis.getTransformMap().getTransforms();
        assertSame(locked, result.get(C.getId()));
        for (CompoundRef compound : List.of(A, B))
        {
            assertEquals(truth.get(compound).getShift(), result.get(compound.getId()).getShift(), 1e-9);
            assertEquals(truth.get(compound).getConcentration(), result.get(compound.getId()).getConcentration(), 1e-4);
            assertFalse(result.get(compound.getId()).isLocked());
        }
        // Once run returns, ending a task under this task's name is expected to throw.
        assertThrows(IllegalStateException.class, () -> analysis.endTask(LegacyFitTask.class.getName()));

        // each phase fills the progress bar from 0 to 1 and no further
        CompletableFuture<Double> shown = new CompletableFuture<>();
        // The window list is read on the FX thread. The "calculating scores" window is still there
        // after the run, and its bar shows exactly 1.
        Platform.runLater(() -> shown.complete(Window.getWindows().stream().filter(window -> window instanceof Stage stage
            && stage.getTitle().equals("calculating scores")).map(window -> (ProgressBar) window.getScene().lookup(".progress-bar"))
            .findFirst().orElseThrow().getProgress()));
        assertEquals(1.0, shown.get(10, TimeUnit.SECONDS), 1e-9);
    }

    @Test
    void lockedCompoundsAreLeftAlone()
    {
        Transform locked = new Transform(0, 0, false, true);
        // A is drawn at concentration 2 but starts locked at (0, 0). The fit must leave that exact
        // object in the map, and snap and update must return entries for B only.
        Analysis analysis = analysis(Map.of(A, new Transform(0, 2, true, false), B, new Transform(0, 1, true, false)), Map.of(A.getId(), locked));
        Workspace workspace = new Workspace(analysis, null);
        TransformMap map = analysis.getTransformMap();
        LegacyFitter.fit(map.getCompounds(), analysis.getParameters(), context(false), map);
        assertSame(locked, map.getTransforms().get(A.getId()));
        assertEquals(Set.of(B.getId()), Snapper.snap(workspace, false).keySet());
        assertEquals(Set.of(B.getId()), FitUpdater.update(workspace).keySet());
    }

    @Test
    void aSetCancelStateStopsTheFit()
    {
        Analysis analysis = analysis(Map.of(A, new Transform(0, 2, true, false)), Map.of());
        TransformMap map = analysis.getTransformMap();
        Map<CompoundId, Transform> before = map.getTransforms();
        // The cancel flag is already set when fit starts, so the transforms must match the copy
        // taken before.
        LegacyFitter.fit(map.getCompounds(), analysis.getParameters(), context(true), map);
        assertEquals(before, map.getTransforms());
    }

    @Test
    void snapFindsTheShiftAndConcentration()
    {
        // A single compound shifted by -2.5 Hz at concentration 0.5 is snapped back to those
        // values within 1e-9.
        Analysis analysis = analysis(Map.of(B, new Transform(-2.5, 0.5, true, false)), Map.of());
        Transform snapped = Snapper.snap(new Workspace(analysis, null), false).get(B.getId());
        assertEquals(-2.5, snapped.getShift(), 1e-9);
        assertEquals(0.5, snapped.getConcentration(), 1e-9);
    }

    @Test
    void scoresPutTheBestMatchFirst()
    {
        // C sits at shift 0, a little of A 1 Hz away and B is not in the spectrum.
        Analysis analysis = analysis(Map.of(C, new Transform(0, 2, true, false), A, new Transform(1, 0.2, true, false)), Map.of());
        SimpleDoubleProperty progress = new SimpleDoubleProperty();
        // B is absent from the spectrum, C carries most of the signal, and a little of A sits 1 Hz
        // off. The sorted keys put the best match first, giving C, A, B, and C's fit recovers a
        // concentration of about 2. Progress ends at exactly 1.
        SortedMap<ScoreEntry, CompoundFit> scores = ScoreCalculator.computeScores(new TreeSet<>(List.of(A, B, C)), analysis.getParameters(), progress);
        assertEquals(List.of(C, A, B), scores.keySet().stream().map(entry -> entry.compound).toList());
        assertEquals(2, scores.get(scores.firstKey()).getTransform().getConcentration(), 1e-2);
        assertEquals(1, progress.get(), 1e-9);
    }
}
