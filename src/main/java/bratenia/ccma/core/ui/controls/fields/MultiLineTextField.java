/*
 * A text area that fires its onAction when it loses focus, as a text field does on Enter.
 */
package bratenia.ccma.core.ui.controls.fields;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.TextArea;

public class MultiLineTextField extends TextArea
{
    private EventHandler<ActionEvent> onAction;

    public MultiLineTextField()
    {
        focusedProperty().addListener((o, wasFocused, isFocused) -> {
            if (!isFocused && onAction != null)
            {
                onAction.handle(new ActionEvent(this, this));
            }
        });
    }

    public void setOnAction(EventHandler<ActionEvent> handler)
    {
        this.onAction = handler;
    }
}
