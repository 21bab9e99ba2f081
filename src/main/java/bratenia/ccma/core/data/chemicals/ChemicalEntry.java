/*
 * One compound of the chemical registry: its CCID, its name and whether it ships with the system.
 */
package bratenia.ccma.core.data.chemicals;

public final class ChemicalEntry
{
    private final long id;
    private final String name;
    private final boolean system;

    public ChemicalEntry(long id, String name, boolean system)
    {
        this.id = id;
        this.name = name;
        this.system = system;
    }

    public long getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public boolean isSystem()
    {
        return system;
    }
}
