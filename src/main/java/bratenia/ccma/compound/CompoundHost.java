/*
 * The reference card editor's window: it holds the card's RefCardState and a CompoundEditPane,
 * runs the pane's commands, and fires USER_INPUT on the state when the mouse is pressed anywhere
 * in it. main starts the editor on a new card, with the card's .xmc document as an optional
 * argument.
 */
package bratenia.ccma.compound;

import bratenia.ccma.application.AppMode;
import bratenia.ccma.compound.model.RefCardState;
import bratenia.ccma.core.model.documents.files.DocumentFile;
import bratenia.ccma.core.model.state.StateEvents.StateEvent;
import bratenia.ccma.core.ui.WindowHost;
import bratenia.utils.commands.Command;

import java.nio.file.Paths;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

public final class CompoundHost extends Stage implements WindowHost
{
    private final RefCardState state;

    CompoundHost(RefCardState state)
    {
        this.state = state;
        CompoundEditPane pane = new CompoundEditPane(this);
        Scene scene = new Scene(pane);
        // A filter runs before the press moves focus, so a field that still holds focus commits.
        scene.addEventFilter(MouseEvent.MOUSE_PRESSED, e -> state.fire(StateEvent.USER_INPUT));
        setScene(scene);
        setTitle(getAppMode().getName());
        setOnHidden(e -> pane.dispose());
    }

    public static void main(String[] args)
    {
        Platform.startup(() -> {
            CompoundHost host = new CompoundHost(new RefCardState(true));
            if (args.length > 0)
            {
                host.getState().setDocument(new DocumentFile(Paths.get(args[0])));
            }
            host.show();
        });
    }

    @Override
    public Window getOwnerWindow()
    {
        return this;
    }

    public RefCardState getState()
    {
        return state;
    }

    public AppMode getAppMode()
    {
        return AppMode.REFEDITOR;
    }

    /** Run the command at once. */
    public void execute(Command command)
    {
        command.execute();
    }

    /** Run the command later on the JavaFX application thread. */
    public void perform(Command command)
    {
        Platform.runLater(command::execute);
    }
}
