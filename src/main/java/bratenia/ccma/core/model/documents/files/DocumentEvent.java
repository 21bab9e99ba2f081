/*
 * Events of a state's document.
 */
package bratenia.ccma.core.model.documents.files;

public enum DocumentEvent
{
    /** The file of the document was set. */
    DOCUMENT_FILE
}
