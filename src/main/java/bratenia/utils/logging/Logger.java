/*
 * The program's debug log: messages go to java.util.logging at FINE level.
 */
package bratenia.utils.logging;

public class Logger
{
    private static final java.util.logging.Logger LOG = java.util.logging.Logger.getLogger("bratenia");

    public static void debug(String message)
    {
        LOG.fine(message);
    }
}
