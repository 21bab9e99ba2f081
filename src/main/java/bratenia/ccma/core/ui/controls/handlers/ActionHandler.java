/*
 * A handler of action events.
 */
package bratenia.ccma.core.ui.controls.handlers;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

public interface ActionHandler extends EventHandler<ActionEvent>
{
}
