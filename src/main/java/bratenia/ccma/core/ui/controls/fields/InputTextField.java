/*
 * A text field whose value is its text. A marked field is shown with a bold border.
 */
package bratenia.ccma.core.ui.controls.fields;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.control.TextField;

public class InputTextField extends TextField
{
    private final BooleanProperty marked = new SimpleBooleanProperty(this, "marked");

    public InputTextField(String text, boolean editable)
    {
        super(text);
        setEditable(editable);
        marked.addListener((o, ov, nv) -> setStyle(nv ? "-fx-border-color: derive(-fx-accent, -20%);" : ""));
    }

    public BooleanProperty markedProperty()
    {
        return marked;
    }

    /** The field's value: its text. */
    public Object getValue()
    {
        return getText();
    }

    /** Show the value; null shows an empty field. */
    public void setValue(Object value)
    {
        setText(value == null ? "" : value.toString());
    }

    /** Whether the text is a valid value. */
    public boolean isValid()
    {
        return true;
    }
}
