/*
 * A ChemicalListener whose methods do nothing, for listeners that need only some of them.
 */
package bratenia.ccma.core.data.chemicals;

public abstract class ChemicalListenerAdapter implements ChemicalListener
{
    @Override
    public void entryAdded(ChemicalEntry entry, String name, boolean adjusting)
    {
    }

    @Override
    public void entryRemoved(ChemicalEntry entry, String name, boolean adjusting)
    {
    }

    @Override
    public void registryChanged(boolean adjusting)
    {
    }
}
