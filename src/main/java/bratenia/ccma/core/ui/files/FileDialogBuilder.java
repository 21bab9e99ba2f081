/*
 * Builds the file dialogs that open over an owner window.
 */
package bratenia.ccma.core.ui.files;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javafx.collections.ObservableList;
import javafx.stage.FileChooser;
import javafx.stage.Window;

public final class FileDialogBuilder
{
    private final Window owner;
    private final FileChooser chooser = new FileChooser();

    public FileDialogBuilder(Window owner)
    {
        this.owner = owner;
    }

    public void setTitle(String title)
    {
        chooser.setTitle(title);
    }

    public ObservableList<FileChooser.ExtensionFilter> getExtensionFilters()
    {
        return chooser.getExtensionFilters();
    }

    /** Show the open dialog over the owner; the chosen file, or null when none was chosen. */
    public Path showOpenDialog()
    {
        File file = chooser.showOpenDialog(owner);
        return file == null ? null : file.toPath();
    }

    /** One filter for the files with any of the given extensions. */
    @SafeVarargs
    public static FileChooser.ExtensionFilter createExtensionFilter(String description, List<String>... extensions)
    {
        return new FileChooser.ExtensionFilter(description,
            Arrays.stream(extensions).flatMap(List::stream).map(extension -> "*." + extension).toList());
    }
}
