/*
 * The owners of CCID ranges: LOCAL owns every id that no reserved range holds.
 */
package bratenia.ccma.core.data.ids;

public enum IdOwner
{
    LOCAL("Local"),
    CORE_LIBRARY("Core Library"),
    PARTNER_LIBRARY("Partner Library");

    private final String name;

    IdOwner(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
