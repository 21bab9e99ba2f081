/*
 * Focus helpers.
 */
package bratenia.ccma.core.ui.controls.fields;

import javafx.scene.Scene;

public final class FocusUtil
{
    private FocusUtil()
    {
    }

    /** Set whether the root of the scene takes focus by traversal; nothing for a null scene. */
    public static void setTraversable(Scene scene, boolean traversable)
    {
        if (scene != null && scene.getRoot() != null)
        {
            scene.getRoot().setFocusTraversable(traversable);
        }
    }
}
