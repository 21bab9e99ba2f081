/*
 * A compound's number, which identifies it and orders compounds.
 */
package bratenia.ccma.core.model.compounds.refs;

public record CompoundId(int number) implements Comparable<CompoundId>
{
    @Override
    public int compareTo(CompoundId other)
    {
        return Integer.compare(number, other.number);
    }

    @Override
    public String toString()
    {
        return String.valueOf(number);
    }
}
