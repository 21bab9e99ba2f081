/*
 * The file that a document is stored in.
 */
package bratenia.ccma.core.model.documents.files;

import java.nio.file.Path;

public final class DocumentFile
{
    private final Path path;

    public DocumentFile(Path path)
    {
        this.path = path;
    }

    public Path getPath()
    {
        return path;
    }
}
