/*
 * An action that a host runs, at once or later.
 */
package bratenia.utils.commands;

public interface Command
{
    void execute();
}
