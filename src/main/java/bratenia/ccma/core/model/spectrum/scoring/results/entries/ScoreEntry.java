/*
 * A compound's score; entries order by score, highest first, then by compound.
 */
package bratenia.ccma.core.model.spectrum.scoring.results.entries;

import bratenia.ccma.core.model.compounds.refs.CompoundRef;

public final class ScoreEntry implements Comparable<ScoreEntry>
{
    public final CompoundRef compound;
    public final double score;

    public ScoreEntry(CompoundRef compound, double score)
    {
        this.compound = compound;
        this.score = score;
    }

    @Override
    public int compareTo(ScoreEntry other)
    {
        // The arguments are swapped so that higher scores sort first, for example 0.9 before 0.4;
        // equal scores fall back to compound id order, keeping the ordering total.
        int byScore = Double.compare(other.score, score);
        return byScore != 0 ? byScore : compound.compareTo(other.compound);
    }
}
