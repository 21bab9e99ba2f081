/*
 * Hears the changes of a state, one key at a time.
 */
package bratenia.ccma.core.data.events;

public interface StateListener
{
    void stateChanged(Object key);
}
