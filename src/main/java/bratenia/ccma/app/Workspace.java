/*
 * The analysis being worked on and the window that shows it. applyResult stores new transforms
 * and brings every cached fit up to date with them.
 */
package bratenia.ccma.app;

import bratenia.ccma.app.analysis.Analysis;
import bratenia.ccma.core.data.Transform;
import bratenia.ccma.core.model.compounds.refs.CompoundId;

import java.util.Map;

import javafx.stage.Window;

public final class Workspace
{
    private final Analysis analysis;
    private final Window window;

    public Workspace(Analysis analysis, Window window)
    {
        this.analysis = analysis;
        this.window = window;
    }

    public Analysis getAnalysis()
    {
        return analysis;
    }

    public Window getWindow()
    {
        return window;
    }

    public void applyResult(Map<CompoundId, Transform> transforms)
    {
        analysis.getTransformMap().setTransforms(transforms);
        analysis.getCompoundCache().values().forEach(fit -> fit.update(analysis.getTransformMap()));
    }
}
