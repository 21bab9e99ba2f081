/*
 * Sets one key of the host's RefCardState.
 */
package bratenia.ccma.compound.commands.fields;

import bratenia.ccma.compound.CompoundHost;
import bratenia.ccma.compound.model.RefCardState.StateKey;
import bratenia.utils.commands.Command;

public final class UpdateFieldCommand implements Command
{
    private final CompoundHost host;
    private final StateKey key;
    /**
     * The value's type isn't checked here. RefCardState's getters cast it, so a value of the wrong
     * type for its key fails only when it is read back.
     */
    private final Object value;

    public UpdateFieldCommand(CompoundHost host, StateKey key, Object value)
    {
        this.host = host;
        this.key = key;
        this.value = value;
    }

    @Override
    public void execute()
    {
        // This stores the value and notifies that key's listeners at once, on the caller's thread.
        host.getState().set(key, value);
    }
}
