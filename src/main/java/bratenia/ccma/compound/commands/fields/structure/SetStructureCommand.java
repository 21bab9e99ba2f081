/*
 * Sets the structure file of the host's card: STRUCTURE in its optional fields.
 */
package bratenia.ccma.compound.commands.fields.structure;

import bratenia.ccma.application.io.sources.FileSource;
import bratenia.ccma.compound.CompoundHost;
import bratenia.ccma.compound.model.RefCardState;
import bratenia.ccma.compound.model.RefCardState.OptionalField;
import bratenia.ccma.compound.model.RefCardState.StateKey;
import bratenia.utils.commands.Command;

import java.util.Map;

public final class SetStructureCommand implements Command
{
    private final CompoundHost host;
    private final FileSource source;

    public SetStructureCommand(CompoundHost host, FileSource source)
    {
        this.host = host;
        this.source = source;
    }

    @Override
    public void execute()
    {
        RefCardState state = host.getState();
        // getOptionalFields returns a copy, so changing it has no effect until set stores the
        // whole bundle back.
        Map<OptionalField, Object> fields = state.getOptionalFields();
        // This replaces any earlier structure path and keeps the other optional fields as they
        // were.
        fields.put(OptionalField.STRUCTURE, source.getPath().toString());
        // Storing the whole bundle is what fires the OPT_FIELDS listeners; putting into the copy
        // alone would notify nobody.
        state.set(StateKey.OPT_FIELDS, fields);
    }
}
