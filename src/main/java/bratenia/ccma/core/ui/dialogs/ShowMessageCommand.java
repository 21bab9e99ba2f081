/*
 * Shows a message in a dialog over the host's window.
 */
package bratenia.ccma.core.ui.dialogs;

import bratenia.ccma.core.ui.WindowHost;
import bratenia.utils.commands.Command;

import javafx.scene.control.Alert;

public final class ShowMessageCommand implements Command
{
    private final WindowHost host;
    private final String message;
    private final String title;

    public ShowMessageCommand(WindowHost host, String message, String title)
    {
        this.host = host;
        this.message = message;
        this.title = title;
    }

    @Override
    public void execute()
    {
        // An information alert whose content text is the message.
        Alert alert = new Alert(Alert.AlertType.INFORMATION, message);
        // The owner must be set before the alert is shown; it ties the dialog to the host's
        // window.
        alert.initOwner(host.getOwnerWindow());
        alert.setTitle(title);
        // A null header removes the header area, so only the message and title show.
        alert.setHeaderText(null);
        // show returns at once without waiting for the user, so execute does not block.
        alert.show();
    }
}
