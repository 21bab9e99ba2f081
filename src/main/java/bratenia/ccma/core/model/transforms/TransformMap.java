/*
 * An analysis's compounds and one transform for each compound's id. getTransforms hands out a
 * copy; the stored transforms change only through setTransforms.
 */
package bratenia.ccma.core.model.transforms;

import bratenia.ccma.core.data.Transform;
import bratenia.ccma.core.model.compounds.refs.CompoundId;
import bratenia.ccma.core.model.compounds.refs.CompoundRef;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;

public final class TransformMap
{
    private final SortedSet<CompoundRef> compounds;
    private final Map<CompoundId, Transform> transforms = new HashMap<>();

    // A compound without a starting transform gets an unfitted, unlocked one at 0 Hz and 0 mM.
    public TransformMap(SortedSet<CompoundRef> compounds, Map<CompoundId, Transform> start)
    {
        this.compounds = compounds;
        compounds.forEach(ref -> transforms.put(ref.getId(), start.getOrDefault(ref.getId(), new Transform(0, 0, false, false))));
    }

    public SortedSet<CompoundRef> getCompounds()
    {
        return compounds;
    }

    public Map<CompoundId, Transform> getTransforms()
    {
        return new HashMap<>(transforms);
    }

    // Stores each given transform under its id; the others stay as they are.
    public void setTransforms(Map<CompoundId, Transform> given)
    {
        transforms.putAll(given);
    }
}
