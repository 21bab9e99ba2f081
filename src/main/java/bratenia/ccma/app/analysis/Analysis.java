/*
 * An analysis: the spectrum's parameters, the transform map, a cached fit for each compound, the
 * compounds that are active (all at first) and the tasks open on it, by name.
 */
package bratenia.ccma.app.analysis;

import bratenia.ccma.core.data.Transform;
import bratenia.ccma.core.model.compounds.CompoundFit;
import bratenia.ccma.core.model.compounds.refs.CompoundId;
import bratenia.ccma.core.model.compounds.refs.CompoundRef;
import bratenia.ccma.core.model.spectrum.SpectrumParameters;
import bratenia.ccma.core.model.transforms.TransformMap;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Analysis
{
    private final SpectrumParameters parameters;
    private final TransformMap transformMap;
    /**
     * There is one fit per compound, built once in the constructor. Workspace.applyResult updates
     * these fits in place; nothing here adds or removes entries later.
     */
    private final Map<CompoundRef, CompoundFit> compoundCache = new HashMap<>();
    /**
     * Names are held in a set, so beginning the same task twice leaves one entry. A second endTask
     * for that name then throws.
     */
    private final Set<String> openTasks = new HashSet<>();
    private Set<CompoundRef> activeCompounds;

    public Analysis(SpectrumParameters parameters, TransformMap transformMap)
    {
        this.parameters = parameters;
        this.transformMap = transformMap;
        // No copy is made here, so the active set starts as the very set the transform map
        // returns.
        activeCompounds = transformMap.getCompounds();
        Map<CompoundId, Transform> transforms = transformMap.getTransforms();
        // Each fit is built from the compound's transform as it stands at construction.
        activeCompounds.forEach(ref -> compoundCache.put(ref, new CompoundFit(ref, transforms.get(ref.getId()), parameters)));
    }

    public SpectrumParameters getParameters()
    {
        return parameters;
    }

    public TransformMap getTransformMap()
    {
        return transformMap;
    }

    public Map<CompoundRef, CompoundFit> getCompoundCache()
    {
        return compoundCache;
    }

    public Set<CompoundRef> getActiveCompounds()
    {
        return activeCompounds;
    }

    public void setActiveCompounds(Set<CompoundRef> compounds)
    {
        // The cache is left alone, so it keeps fits for compounds that are no longer active.
        activeCompounds = compounds;
    }

    public void beginTask(String name)
    {
        openTasks.add(name);
    }

    public void endTask(String name)
    {
        // remove returns false when the name isn't open, and that case throws.
        if (!openTasks.remove(name))
        {
            throw new IllegalStateException("no open task " + name);
        }
    }
}
