/*
 * Shows the path of a chosen structure file, a button that opens the builder's file dialog and,
 * when clearable, a button that clears the path. Choosing or clearing fires onAction; changes
 * that code makes to getFiles() fire nothing.
 */
package bratenia.ccma.core.ui.widgets;

import bratenia.ccma.core.ui.files.FileDialogBuilder;

import java.nio.file.Path;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

public class StructureChooser extends HBox
{
    /** What the dialog does with the chosen file: FILE_OPEN chooses a file that exists. */
    public enum Mode
    {
        FILE_OPEN
    }

    private final ObservableList<Path> files = FXCollections.observableArrayList();
    private EventHandler<ActionEvent> onAction;

    public StructureChooser(String title, FileDialogBuilder builder, Mode mode, boolean clearable)
    {
        super(5);
        setAlignment(Pos.CENTER_LEFT);
        TextField pathField = new TextField();
        pathField.setEditable(false);
        HBox.setHgrow(pathField, Priority.ALWAYS);
        files.addListener((ListChangeListener<Path>) change ->
            pathField.setText(getPath() == null ? "" : getPath().toString()));

        Button browse = new Button("Browse...");
        browse.setOnAction(e -> {
            Path path = builder.showOpenDialog();
            if (path != null)
            {
                files.setAll(path);
                fireAction();
            }
        });
        getChildren().addAll(new Label(title), pathField, browse);

        if (clearable)
        {
            Button clear = new Button("Clear");
            clear.setOnAction(e -> {
                files.clear();
                fireAction();
            });
            getChildren().add(clear);
        }
    }

    /** The chosen file, or null when none is. */
    public Path getPath()
    {
        return files.isEmpty() ? null : files.get(0);
    }

    public ObservableList<Path> getFiles()
    {
        return files;
    }

    public void setOnAction(EventHandler<ActionEvent> handler)
    {
        this.onAction = handler;
    }

    private void fireAction()
    {
        if (onAction != null)
        {
            onAction.handle(new ActionEvent(this, this));
        }
    }
}
