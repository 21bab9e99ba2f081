/*
 * The texts of the compound editor. A message with a singular and a plural form holds both,
 * separated by '|'.
 */
package bratenia.ccma.compound;

final class Messages
{
    static final String mCompPaneReqInfoBorderTitle$ = "Required Information";
    static final String mCompPaneCcidLabelText$ = "CCID:";
    static final String mCompPaneNameLabelText$ = "Common Name:";
    static final String mCompPaneFormulaLabelText$ = "MOL Formula:";
    static final String mCompPaneWeightLabelText$ = "MOL Weight:";
    static final String mCompPaneIupacLabelText$ = "IUPAC Name:";
    static final String mCompPaneCasLabelText$ = "CAS Number:";
    static final String mCompPaneInchiKeyLabelText$ = "InChI Key:";
    static final String mCompPaneInchiLabelText$ = "InChI:";
    static final String mCompPaneSmilesLabelText$ = "SMILES:";
    static final String mCompPaneSynonymsLabelText$ = "Synonyms:";
    static final String mCompPaneStructureChooserTitle$ = "Structure Image:";
    static final String mCompPaneStructureChooserFilterDesc$ = "Structure images (SVG, PNG, GIF, JPG)";

    static final String mCompPaneRequireMissingStatus$ = "Enter the CCID, common name, formula and weight.";
    static final String mCompPaneBadCASNumber$ = "The CAS number is not valid.";
    static final String mCompPaneInchiKeyStringWrongLength$ = "The InChI Key must be 27 characters long.";
    static final String mCompPaneBadHMDBCode$ = "The HMDB code must be HMDB followed by seven digits.";
    static final String mCompPaneBadCHEBICode$ = "The ChEBI code must be CHEBI: followed by digits.";
    static final String mCompPaneStructureMissingStatus$ = "The structure image file is missing.";
    static final String mCompPaneSavedOutsideStatus$ = "The reference card is saved outside the override location.";
    static final String mCompPaneSavedImageOutsideStatus$ = "The structure image is outside the override location.";
    /**
     * The %s is filled by printf.
     */
    static final String mCompPaneOverridesSystemStatus$ = "This CCID lies in the range reserved for the %s.";
    /**
     * The %d is filled by printf with a number.
     */
    static final String mCompPaneBrateniaIDStatus$ = "CCIDs below %d are reserved for predefined compounds.";
    /**
     * Pick a form with pluralize, then fill it with printf. The singular form takes a name for %s
     * and the plural form a count for %d.
     */
    static final String mCompPaneMatchesCustomStatus$ =
        "This CCID matches the custom compound %s.|This CCID matches %d custom compounds.";
    static final String mCompPaneMatchesNoneStatus$ = "This CCID matches no compound in the registry.";

    private Messages()
    {
    }

    /** The message with its format specifiers filled from the arguments. */
    static String printf(String message, Object... args)
    {
        // String.format uses the default locale, so %d may group digits differently across
        // systems. A specifier without a matching argument throws, while extra arguments are
        // ignored.
        return String.format(message, args);
    }

    /** The singular or the plural form that the message holds; a message with one form gives it. */
    static String pluralize(String message, boolean plural)
    {
        // Only the first '|' splits the message. For example, "A|B|C" gives "A" for the singular
        // and "B|C" for the plural.
        int bar = message.indexOf('|');
        if (bar < 0)
        {
            return message;
        }
        // For example, with "A|B" bar is 1, so the plural form is "B" and the singular form is
        // "A".
        return plural ? message.substring(bar + 1) : message.substring(0, bar);
    }
}
