/*
 * A dialog with a message, a progress bar and a Cancel button that sets the cancel state. Tasks
 * call it from their own thread; what they set is handed to the dialog on the FX thread.
 */
package bratenia.ccma.core.ui.dialogs.progress;

import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

public final class ProgressDialog
{
    public enum Buttons
    {
        CANCEL
    }

    private final DoubleProperty progress = new SimpleDoubleProperty();
    private final AtomicBoolean cancelState = new AtomicBoolean();
    // Made and used on the FX thread only.
    private Label message;
    private ProgressBar bar;

    public static ProgressDialog create(String title, Window owner, Buttons buttons, boolean modal)
    {
        ProgressDialog dialog = new ProgressDialog();
        Platform.runLater(() ->
        {
            dialog.message = new Label();
            dialog.bar = new ProgressBar(0);
            Button cancel = new Button("Cancel");
            cancel.setOnAction(event -> dialog.cancelState.set(true));
            Stage stage = new Stage();
            stage.initOwner(owner);
            stage.initModality(modal ? Modality.WINDOW_MODAL : Modality.NONE);
            stage.setTitle(title);
            stage.setScene(new Scene(new VBox(8, dialog.message, dialog.bar, cancel)));
            stage.show();
        });
        dialog.progress.addListener((property, old, value) -> Platform.runLater(() -> dialog.bar.setProgress(value.doubleValue())));
        return dialog;
    }

    public DoubleProperty getProgress()
    {
        return progress;
    }

    public void setMessage(String text)
    {
        Platform.runLater(() -> message.setText(text));
    }

    public AtomicBoolean getCancelState()
    {
        return cancelState;
    }
}
