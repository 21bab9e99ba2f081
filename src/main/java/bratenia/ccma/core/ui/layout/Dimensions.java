/*
 * Sizes of the layout, given as multiples of the default font's size.
 */
package bratenia.ccma.core.ui.layout;

import javafx.scene.text.Font;

public final class Dimensions
{
    private Dimensions()
    {
    }

    /** The given multiple of the default font's size, in pixels. */
    public static double scale(double factor)
    {
        return factor * Font.getDefault().getSize();
    }
}
