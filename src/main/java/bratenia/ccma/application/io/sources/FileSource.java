/*
 * A source of data read from a file.
 */
package bratenia.ccma.application.io.sources;

import java.nio.file.Path;

public final class FileSource
{
    private final Path path;

    public FileSource(Path path)
    {
        this.path = path;
    }

    public Path getPath()
    {
        return path;
    }
}
