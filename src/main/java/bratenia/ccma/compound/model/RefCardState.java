/*
 * The state of one reference card being edited: its required fields, its optional fields as one
 * bundle, its document file and its flags. Setting a key tells the listeners registered for it.
 */
package bratenia.ccma.compound.model;

import bratenia.ccma.core.data.events.StateListener;
import bratenia.ccma.core.model.documents.files.DocumentEvent;
import bratenia.ccma.core.model.documents.files.DocumentFile;
import bratenia.ccma.core.numbers.OptionalWeight;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class RefCardState
{
    /** The keys of the card's values. */
    public enum StateKey
    {
        CCID, COMMON_NAME, MOL_FORMULA, MOL_WEIGHT, OPT_FIELDS
    }

    /** The entries of the OPT_FIELDS bundle. */
    public enum OptionalField
    {
        IUPAC, CAS, INCHIKEY, INCHI, SMILES, SYNONYMS, STRUCTURE, HMDBCODE, PUBCHEMCODE, CHEBICODE, KEGGCODE
    }

    private final Map<StateKey, Object> values = new EnumMap<>(StateKey.class);
    private final Map<StateListener, Set<Object>> listeners = new LinkedHashMap<>();
    private final Set<String> invalidSources = new HashSet<>();
    private final boolean editing;
    private boolean changed;
    private DocumentFile document;

    /**
     * @param editing whether the user edits the card, so that its status is shown
     */
    public RefCardState(boolean editing)
    {
        this.editing = editing;
    }

    public Number getCcid()
    {
        return (Number) values.get(StateKey.CCID);
    }

    public String getCommonName()
    {
        return (String) values.get(StateKey.COMMON_NAME);
    }

    public String getFormula()
    {
        return (String) values.get(StateKey.MOL_FORMULA);
    }

    public OptionalWeight getWeight()
    {
        return (OptionalWeight) values.getOrDefault(StateKey.MOL_WEIGHT, OptionalWeight.EMPTY);
    }

    /** A copy of the optional fields. */
    @SuppressWarnings("unchecked")
    public Map<OptionalField, Object> getOptionalFields()
    {
        return new HashMap<>((Map<OptionalField, Object>) values.getOrDefault(StateKey.OPT_FIELDS, Map.of()));
    }

    /** Set a value and tell the listeners of its key. */
    public void set(StateKey key, Object value)
    {
        values.put(key, value);
        fire(key);
    }

    public DocumentFile getDocument()
    {
        return document;
    }

    /** Set the card's document file and fire DOCUMENT_FILE. */
    public void setDocument(DocumentFile document)
    {
        this.document = document;
        fire(DocumentEvent.DOCUMENT_FILE);
    }

    public boolean isEditing()
    {
        return editing;
    }

    /** Whether any source has marked the card invalid. */
    public boolean isInvalid()
    {
        return !invalidSources.isEmpty();
    }

    /** Mark the card invalid, or valid, on behalf of the named source. */
    public void setInvalid(boolean invalid, String source)
    {
        if (invalid)
        {
            invalidSources.add(source);
        }
        else
        {
            invalidSources.remove(source);
        }
    }

    public void setChanged(boolean changed)
    {
        this.changed = changed;
    }

    /** Register a listener for the given keys and events. */
    public void addListener(StateListener listener, Object... keys)
    {
        listeners.put(listener, Set.of(keys));
    }

    public void removeListener(StateListener listener)
    {
        listeners.remove(listener);
    }

    /** Tell the listeners registered for the key or event. */
    public void fire(Object key)
    {
        for (Map.Entry<StateListener, Set<Object>> entry : List.copyOf(listeners.entrySet()))
        {
            if (entry.getValue().contains(key))
            {
                entry.getKey().stateChanged(key);
            }
        }
    }
}
