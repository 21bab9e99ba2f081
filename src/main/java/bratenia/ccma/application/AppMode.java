/*
 * The modes the application runs in.
 */
package bratenia.ccma.application;

public enum AppMode
{
    REFEDITOR("Reference Editor");

    private final String name;

    AppMode(String name)
    {
        this.name = name;
    }

    /** The mode's name as shown to the user. */
    public String getName()
    {
        return name;
    }
}
