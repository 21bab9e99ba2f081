/*
 * The file formats that the program opens, each with its file name extensions.
 */
package bratenia.ccma.core.ui.files;

import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

public enum FileFormat
{
    SVG("svg"),
    PNG("png"),
    GIF("gif"),
    JPG("jpg", "jpeg"),
    XMC("xmc");

    private final List<String> extensions;

    FileFormat(String... extensions)
    {
        this.extensions = List.of(extensions);
    }

    /** The extensions, without the dot. */
    public List<String> getExtensions()
    {
        return extensions;
    }

    /** Whether the file's name ends with one of this format's extensions. */
    public boolean matches(Path path)
    {
        return hasExtension(path, extensions);
    }

    /** Whether the file's name ends with one of the extensions, in any case. */
    public static boolean hasExtension(Path path, List<String> extensions)
    {
        String name = path.getFileName().toString().toLowerCase(Locale.ROOT);
        return extensions.stream().anyMatch(extension -> name.endsWith("." + extension));
    }
}
