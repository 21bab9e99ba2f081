/*
 * Hears the changes of the chemical registry. The boolean tells whether more changes of the same
 * batch follow.
 */
package bratenia.ccma.core.data.chemicals;

public interface ChemicalListener
{
    void entryAdded(ChemicalEntry entry, String name, boolean value);

    void entryRemoved(ChemicalEntry entry, String name, boolean value);

    void registryChanged(boolean value);
}
