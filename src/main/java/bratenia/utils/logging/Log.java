/*
 * The name the fitting code logs through; it is the program's Logger.
 */
package bratenia.utils.logging;

public class Log extends Logger
{
}
