/*
 * A set of known compounds that can be searched.
 */
package bratenia.ccma.core.data.chemicals;

import java.util.Collection;

public interface ChemicalIndex
{
    Collection<ChemicalEntry> getEntries();
}
