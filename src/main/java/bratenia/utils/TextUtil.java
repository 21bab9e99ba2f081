/*
 * Text helpers.
 */
package bratenia.utils;

public final class TextUtil
{
    private TextUtil()
    {
    }

    /** Whether the text is null, empty or only white space. */
    public static boolean isBlank(String text)
    {
        return text == null || text.isBlank();
    }
}
