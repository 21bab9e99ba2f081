/*
 * A bar at the foot of a form that shows one status message, coloured by its level.
 */
package bratenia.ccma.core.ui.widgets;

import javafx.scene.control.Label;
import javafx.scene.paint.Color;

public class StatusBar extends Label
{
    public enum StatusLevel
    {
        OK(Color.DARKGREEN),
        INFO(Color.BLACK),
        WARN(Color.DARKORANGE),
        ERR(Color.RED);

        /** The colour of a message of this level. */
        public final Color color;

        StatusLevel(Color color)
        {
            this.color = color;
        }
    }

    public record StatusMessage(String text, StatusLevel level)
    {
    }

    public StatusBar()
    {
        setMaxWidth(Double.MAX_VALUE);
    }

    public void showMessage(StatusMessage message)
    {
        setText(message.text());
        setTextFill(message.level().color);
    }

    public void clear()
    {
        setText("");
    }
}
