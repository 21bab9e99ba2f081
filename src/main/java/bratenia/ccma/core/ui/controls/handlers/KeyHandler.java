/*
 * A handler of key events.
 */
package bratenia.ccma.core.ui.controls.handlers;

import javafx.event.EventHandler;
import javafx.scene.input.KeyEvent;

public interface KeyHandler extends EventHandler<KeyEvent>
{
}
