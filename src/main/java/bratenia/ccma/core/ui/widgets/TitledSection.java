/*
 * A section of a form under a title.
 */
package bratenia.ccma.core.ui.widgets;

import javafx.scene.Node;
import javafx.scene.control.TitledPane;

public class TitledSection extends TitledPane
{
    public TitledSection(String title, Node content)
    {
        super(title, content);
        setCollapsible(false);
    }
}
