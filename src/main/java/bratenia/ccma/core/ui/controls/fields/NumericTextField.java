/*
 * A text field that holds a number: a whole number as a Long, any other as a Double, and a blank
 * field as null. Text that is no number, or a number out of the field's range, is not valid.
 */
package bratenia.ccma.core.ui.controls.fields;

import bratenia.ccma.core.numbers.NumericRange;

public class NumericTextField extends InputTextField
{
    private final NumericRange range;

    public NumericTextField(String prompt)
    {
        super("", true);
        setPromptText(prompt);
        this.range = null;
    }

    public NumericTextField(NumericRange range)
    {
        super("", true);
        this.range = range;
    }

    /** The number in the field, or null when it is blank or holds no number. */
    @Override
    public Number getValue()
    {
        String text = trimmedText();
        try
        {
            if (text.isEmpty())
            {
                return null;
            }
            return text.matches("[-+]?\\d+") ? (Number) Long.valueOf(text) : Double.valueOf(text);
        }
        catch (NumberFormatException notNumber)
        {
            return null;
        }
    }

    @Override
    public boolean isValid()
    {
        return getErrorMessage(false) == null;
    }

    /**
     * The reason the text is not valid, or null when it is.
     *
     * @param withText whether the message quotes the text
     */
    public String getErrorMessage(boolean withText)
    {
        String text = trimmedText();
        Number value = getValue();
        String quoted = withText ? " \"" + text + "\"" : "";
        if (!text.isEmpty() && value == null)
        {
            return "The text" + quoted + " is not a number";
        }
        if (value != null && range != null && !range.contains(value))
        {
            return "The number" + quoted + " is not within " + range;
        }
        return null;
    }

    private String trimmedText()
    {
        return getText() == null ? "" : getText().trim();
    }
}
