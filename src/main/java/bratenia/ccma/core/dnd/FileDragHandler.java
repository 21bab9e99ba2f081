/*
 * Handles both the drag-over and the drop of files on a node. A drag is accepted when it carries
 * files and, unless anyFile is set, at least one of them has one of the given extensions; the drop
 * hands all the dropped files to onFilesDropped.
 */
package bratenia.ccma.core.dnd;

import bratenia.ccma.core.ui.files.FileFormat;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import javafx.event.EventHandler;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;

public abstract class FileDragHandler implements EventHandler<DragEvent>
{
    private final boolean anyFile;
    private final List<String> extensions;

    protected FileDragHandler(boolean anyFile, List<String> extensions)
    {
        this.anyFile = anyFile;
        this.extensions = extensions;
    }

    @Override
    public void handle(DragEvent event)
    {
        Dragboard board = event.getDragboard();
        if (!board.hasFiles())
        {
            return;
        }
        List<Path> paths = board.getFiles().stream().map(File::toPath).toList();
        if (event.getEventType() == DragEvent.DRAG_OVER)
        {
            if (anyFile || paths.stream().anyMatch(path -> FileFormat.hasExtension(path, extensions)))
            {
                event.acceptTransferModes(TransferMode.COPY);
            }
        }
        else if (event.getEventType() == DragEvent.DRAG_DROPPED)
        {
            onFilesDropped(paths);
            event.setDropCompleted(true);
        }
        event.consume();
    }

    /** Called with every file of a drop. */
    protected abstract void onFilesDropped(List<Path> paths);
}
