/*
 * Something shown in a window, over which its dialogs open.
 */
package bratenia.ccma.core.ui;

import javafx.stage.Window;

public interface WindowHost
{
    Window getOwnerWindow();
}
