/*
 * The CCID ranges reserved for named owners; every other id is LOCAL.
 */
package bratenia.ccma.core.data.ids;

import java.util.List;

public final class IdRanges
{
    /**
     * Both first and last belong to the range.
     */
    private record Range(long first, long last, IdOwner owner)
    {
    }

    private static final List<Range> RANGES = List.of(
        new Range(500_000L, 599_999L, IdOwner.CORE_LIBRARY),
        new Range(900_000L, 999_999L, IdOwner.PARTNER_LIBRARY));

    private IdRanges()
    {
    }

    public static IdOwner ownerOf(long id)
    {
        // The first range holding the id gives its owner, for example 550000 gives CORE_LIBRARY;
        // ids outside every range, such as 600000 or negatives, fall to LOCAL.
        return RANGES.stream().filter(range -> id >= range.first() && id <= range.last())
            .map(Range::owner).findFirst().orElse(IdOwner.LOCAL);
    }
}
