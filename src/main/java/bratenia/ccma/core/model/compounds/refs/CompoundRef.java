/*
 * A compound: its id, its name and its lines. A line lies hz Hz from the calibration line and
 * holds a number of protons. Compounds are ordered by id.
 */
package bratenia.ccma.core.model.compounds.refs;

import java.util.List;

public final class CompoundRef implements Comparable<CompoundRef>
{
    public record Line(double hz, int protons)
    {
    }

    private final CompoundId id;
    private final String name;
    private final List<Line> lines;

    public CompoundRef(CompoundId id, String name, List<Line> lines)
    {
        this.id = id;
        this.name = name;
        this.lines = lines;
    }

    public CompoundId getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public List<Line> getLines()
    {
        return lines;
    }

    @Override
    public int compareTo(CompoundRef other)
    {
        return id.compareTo(other.id);
    }

    @Override
    public String toString()
    {
        return name;
    }
}
