/*
 * Events that a state fires beside the changes of its keys.
 */
package bratenia.ccma.core.model.state;

public final class StateEvents
{
    private StateEvents()
    {
    }

    public enum StateEvent
    {
        /** The user pressed the mouse somewhere in the window. */
        USER_INPUT
    }
}
