/*
 * The registry of known compounds. The system compounds are loaded from registry.txt beside this
 * class (one "id<TAB>name" a line); entries added later are the user's own.
 */
package bratenia.ccma.core.data.chemicals;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the system entries read once from registry.txt plus any entries added later, all in one
 * list that getEntries exposes read-only.
 */
public final class ChemicalRegistry implements ChemicalIndex
{
    /**
     * Created eagerly when the class initialises, so registry.txt is read then; a missing resource
     * or a malformed line makes that initialisation fail.
     */
    private static final ChemicalRegistry INSTANCE = new ChemicalRegistry();

    private final List<ChemicalEntry> entries = new ArrayList<>();
    /**
     * A copy-on-write list lets a listener add or remove listeners while being notified, since
     * each notification walks a snapshot.
     */
    private final List<ChemicalListener> listeners = new CopyOnWriteArrayList<>();

    private ChemicalRegistry()
    {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                ChemicalRegistry.class.getResourceAsStream("registry.txt"), StandardCharsets.UTF_8)))
        {
            // Each line is split on tabs: the first field is parsed as a long id and the second is
            // the name, for example "12\tWater" gives system entry 12 named Water.
            reader.lines().map(line -> line.split("\t")).forEach(
                fields -> entries.add(new ChemicalEntry(Long.parseLong(fields[0]), fields[1], true)));
        }
        catch (IOException e)
        {
            // Wrapped unchecked because a constructor run from a static initialiser cannot throw a
            // checked exception.
            throw new UncheckedIOException(e);
        }
    }

    public static ChemicalRegistry getInstance()
    {
        return INSTANCE;
    }

    @Override
    public Collection<ChemicalEntry> getEntries()
    {
        // The view follows later adds and removes but rejects changes made through it.
        return Collections.unmodifiableList(entries);
    }

    public void addEntry(ChemicalEntry entry)
    {
        entries.add(entry);
        // Listeners hear of the change after the list holds the entry, each with adjusting false,
        // since every call is a single change.
        listeners.forEach(listener -> listener.entryAdded(entry, entry.getName(), false));
    }

    public void removeEntry(ChemicalEntry entry)
    {
        // Removal matches by equals, which ChemicalEntry does not override, so only the same
        // object is removed; listeners are notified even when nothing was removed.
        entries.remove(entry);
        listeners.forEach(listener -> listener.entryRemoved(entry, entry.getName(), false));
    }

    public void addListener(ChemicalListener listener)
    {
        listeners.add(listener);
    }

    public void removeListener(ChemicalListener listener)
    {
        listeners.remove(listener);
    }
}
