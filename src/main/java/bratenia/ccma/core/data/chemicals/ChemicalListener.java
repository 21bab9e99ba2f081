/*
 * Hears the changes of the chemical registry. adjusting tells whether more changes of the same
 * batch follow.
 */
package bratenia.ccma.core.data.chemicals;

public interface ChemicalListener
{
    void entryAdded(ChemicalEntry entry, String name, boolean adjusting);

    void entryRemoved(ChemicalEntry entry, String name, boolean adjusting);

    void registryChanged(boolean adjusting);
}
