/*
 * Constant texts shared across the application.
 */
package bratenia.ccma.application;

public final class AppConstants
{
    /** The prompt text of a CCID field. */
    public static final String CCID_PROMPT = "CCID number";
    /** The prompt text of a molecular weight field. */
    public static final String WEIGHT_PROMPT = "g/mol";

    private AppConstants()
    {
    }
}
