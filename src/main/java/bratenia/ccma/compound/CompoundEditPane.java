/*
 * Builds the JavaFX form for editing one reference card's compound data and keeps it in two-way
 * sync with the host's RefCardState. Edits flow out when a field fires its action, or, for the
 * optional fields, when the state listener sees user input. The pane then packs the field values
 * into an UpdateFieldCommand, has the host execute it and reloads every field from the state.
 * Changes flow back through CompoundStateListener, which calls loadFields, and the shared updating
 * flag keeps those reloads from counting as user edits or turning into new commands. Every text,
 * focus, registry or preference event ends in updateStatus, which validates the fields, picks one
 * status message, sets the state's invalid flag and enables the optional fields only once the
 * required ones pass. The constructor must build the layout, then bind listeners, then load, and
 * dispose must be called to detach the listeners from the state, registry and preferences.
 */
package bratenia.ccma.compound;

import bratenia.ccma.application.AppConstants;
import bratenia.ccma.application.AppMode;
import bratenia.ccma.application.io.sources.FileSource;
import bratenia.ccma.application.prefs.PreferenceListener;
import bratenia.ccma.application.prefs.Preferences;
import bratenia.ccma.core.data.chemicals.ChemicalEntry;
import bratenia.ccma.core.data.chemicals.ChemicalIndex;
import bratenia.ccma.core.data.chemicals.ChemicalListener;
import bratenia.ccma.core.data.chemicals.ChemicalListenerAdapter;
import bratenia.ccma.core.data.chemicals.ChemicalRegistry;
import bratenia.ccma.core.data.events.StateListener;
import bratenia.ccma.core.data.ids.IdOwner;
import bratenia.ccma.core.data.ids.IdRanges;
import bratenia.ccma.core.dnd.FileDragHandler;
import bratenia.ccma.core.model.documents.files.DocumentEvent;
import bratenia.ccma.core.model.documents.files.DocumentFile;
import bratenia.ccma.core.model.state.StateEvents.StateEvent;
import bratenia.ccma.core.numbers.NumericRange;
import bratenia.ccma.core.numbers.OptionalWeight;
import bratenia.ccma.core.ui.controls.fields.InputTextField;
import bratenia.ccma.core.ui.controls.fields.MultiLineTextField;
import bratenia.ccma.core.ui.controls.fields.NumericTextField;
import bratenia.ccma.core.ui.controls.handlers.ActionHandler;
import bratenia.ccma.core.ui.controls.handlers.KeyHandler;
import bratenia.ccma.core.ui.dialogs.ShowMessageCommand;
import bratenia.ccma.core.ui.files.FileDialogBuilder;
import bratenia.ccma.core.ui.files.FileFormat;
import bratenia.ccma.core.ui.layout.Dimensions;
import bratenia.ccma.core.ui.widgets.StatusBar;
import bratenia.ccma.core.ui.widgets.StatusBar.StatusLevel;
import bratenia.ccma.core.ui.widgets.StatusBar.StatusMessage;
import bratenia.ccma.core.ui.widgets.StructureChooser;
import bratenia.ccma.core.ui.widgets.TitledSection;
import bratenia.ccma.compound.commands.fields.UpdateFieldCommand;
import bratenia.ccma.compound.commands.fields.structure.SetStructureCommand;
import bratenia.ccma.compound.model.RefCardState;
import bratenia.ccma.compound.model.RefCardState.OptionalField;
import bratenia.ccma.compound.model.RefCardState.StateKey;
import bratenia.utils.TextUtil;
import bratenia.utils.commands.Command;
import bratenia.utils.logging.Logger;

import com.google.common.base.Preconditions;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javafx.beans.value.ChangeListener;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;

/**
 * A pane to edit a new compound or modify an existing one.
 */
final class CompoundEditPane extends Region
{
    /** The CompoundHost that this pane is embedded in. */
    final CompoundHost host;

    /** The pane for displaying editing status messages. */
    private StatusBar statusBar = new StatusBar();

    // The controls to use with the CCID information
    /** The text field to edit the CCID. */
    private final NumericTextField ccidField;
    /** The text field to edit the Common Name. */
    private final InputTextField nameField;
    /** The text field to edit the MOL Formula. */
    private final InputTextField formulaField;
    /** The text field to edit the MOL Weight. */
    private final NumericTextField weightField;
    /** The text field to edit the IUPAC Name. */
    private final InputTextField iupacField;
    /** The text field to edit the CAS number. */
    private final InputTextField casField;
    /** The text field to edit the InChI Key. */
    final InputTextField inchiKeyField;
    /** The text field to edit the InChI. */
    final MultiLineTextField inchiField;
    /** The text field to edit the Synonyms. */
    final MultiLineTextField synonymsField;
    /** The text field to edit the Smiles. */
    final MultiLineTextField smilesField;
    /** The StructureChooser to modify the structure image. */
    private final StructureChooser structureChooser;
    /** The text field to show the KEGG code. */
    final InputTextField keggField;
    /** The text field to show the CHEBI code. */
    final InputTextField chebiField;
    /** The text field to show the PubChem numeric code. */
    final NumericTextField pubchemField;
    /** The text field to show the HMDB code. */
    final InputTextField hmdbField;

    /** Flag to indicate the fields are being loaded from the state. */
    private boolean updating = false;

    /** Flag to indicate a structure file was set, but the corresponding image is missing. */
    boolean structureMissing = false;

    // The listeners we use to track editing state.
    /** Listener to state events. */
    private StateListener stateListener;
    /** Listener to focus attached to the fields. */
    private ChangeListener<Boolean> focusListener;
    /** Text change listener on the fields. */
    private ChangeListener<String> textListener;
    /* Listener to key events for the optional fields. */
    private KeyHandler keyFilter;
    /* Listener to chemical registry events */
    private ChemicalListener chemListener;
    /* Listener to Preferences events */
    private PreferenceListener pathListener;

    /** The pattern for the CAS format: #{2,7}-##-# */
    private final Pattern casPattern;

    /**
     * Construct a new reference card pane.
     *
     * @param host the CompoundHost that hosts this pane
     */
    public CompoundEditPane(CompoundHost host)
    {
        // Parameter check
        Preconditions.checkNotNull(host);

        // The pattern takes a first part of 2 to 7 digits, a 2-digit middle part and a single
        // check digit, anchored at both ends; isValidCas applies it before computing the checksum.
        // For example, 7732-18-5 matches and 77-1-5 does not.
        casPattern = Pattern.compile("^\\d{2,7}-\\d{2}-\\d$");

        // Store the parameter
        this.host = host;

        // Create the fields
        this.ccidField = new NumericTextField(AppConstants.CCID_PROMPT);
        this.nameField = new InputTextField("", true);
        this.formulaField = new InputTextField("", true);
        this.weightField = new NumericTextField(AppConstants.WEIGHT_PROMPT);
        this.iupacField = new InputTextField("", true);
        this.casField = new InputTextField("", true);
        this.inchiKeyField = new InputTextField("", true);
        this.inchiField = new MultiLineTextField();
        this.synonymsField = new MultiLineTextField();
        this.smilesField = new MultiLineTextField();

        // The structure dialog opens over the host's window and offers SVG, PNG, GIF and JPG files
        // through one combined filter.
        FileDialogBuilder chooserBuilder = new FileDialogBuilder(host.getOwnerWindow());
        chooserBuilder.setTitle(Messages.mCompPaneStructureChooserTitle$);
        FileChooser.ExtensionFilter ext = FileDialogBuilder.createExtensionFilter(Messages.mCompPaneStructureChooserFilterDesc$,
                FileFormat.SVG.getExtensions(), FileFormat.PNG.getExtensions(),
                FileFormat.GIF.getExtensions(), FileFormat.JPG.getExtensions());
        chooserBuilder.getExtensionFilters().add(ext);
        this.structureChooser =
            new StructureChooser(Messages.mCompPaneStructureChooserTitle$, chooserBuilder,
                StructureChooser.Mode.FILE_OPEN, true);
        this.keggField = new InputTextField("", true);
        this.chebiField = new InputTextField("", true);
        // PubChem codes are whole numbers from 1 up to Long.MAX_VALUE, so zero or a negative entry
        // fails the field's own range check.
        this.pubchemField = new NumericTextField(NumericRange.of(1L,Long.MAX_VALUE));
        this.hmdbField = new InputTextField("", true);

        // Build the layout.
        buildLayout();

        // Bind all the listeners
        bindListeners();

        // Load the fields from the state
        loadFields();
    }

    /**
     * Clean up the listeners and other resources set up on this pane.
     */
    public void dispose()
    {
        // Remove all the listeners from the host and the fields.
        unbindListeners();
    }

    /**
     * Assemble the controls into the pane's layout.
     */
    private void buildLayout()
    {
        // Turn on the marker flag of the listed fields
        this.ccidField.markedProperty().set(true);
        // Only the CCID, weight, IUPAC, CAS and the four external-code fields get the marked flag;
        // name, formula, InChIKey, InChI, SMILES and synonyms stay unmarked.
        this.weightField.markedProperty().set(true);
        this.iupacField.markedProperty().set(true);
        this.casField.markedProperty().set(true);
        this.hmdbField.markedProperty().set(true);
        this.pubchemField.markedProperty().set(true);
        this.chebiField.markedProperty().set(true);
        this.keggField.markedProperty().set(true);

        // Create a grid layout for the required fields
        GridPane requiredFields = new GridPane();
        // Gaps, paddings and margins throughout the layout are given through Dimensions.scale
        // rather than as raw pixel values.
        requiredFields.setHgap(Dimensions.scale(1.0));
        requiredFields.setVgap(Dimensions.scale(1.0));

        // Layout the required fields for CCID, Name, Formula, and Weight
        requiredFields.add(new Label(Messages.mCompPaneCcidLabelText$), 0, 0);
        this.ccidField.setPrefColumnCount(8);
        // A maximum width of Region.USE_PREF_SIZE keeps the CCID field at its 8-column preferred
        // width instead of stretching across the column. The same setting holds the weight, IUPAC,
        // CAS, InChIKey and code fields at their preferred width.
        this.ccidField.setMaxWidth(Region.USE_PREF_SIZE);
        requiredFields.add(this.ccidField, 1, 0);

        requiredFields.add(new Label(Messages.mCompPaneNameLabelText$), 0, 1);
        this.nameField.setPrefColumnCount(25);
        requiredFields.add(this.nameField, 1, 1);

        requiredFields.add(new Label(Messages.mCompPaneFormulaLabelText$), 0, 2);
        this.formulaField.setPrefColumnCount(25);
        requiredFields.add(this.formulaField, 1, 2);

        requiredFields.add(new Label(Messages.mCompPaneWeightLabelText$), 0, 3);
        weightField.setMaxWidth(Region.USE_PREF_SIZE);
        requiredFields.add(this.weightField, 1, 3);

        // Create a grid layout for the optional fields
        GridPane optionalFields = new GridPane();
        optionalFields.setHgap(Dimensions.scale(1.0));
        optionalFields.setVgap(Dimensions.scale(1.0));

        // Rows use a pre-incremented counter that starts at -1, so the first label lands in row 0
        // and each label and its field share the row just taken. A field block can be moved or
        // inserted without renumbering the others.
        int rowCount = -1; // Used keep track of added rows
        optionalFields.add(new Label(Messages.mCompPaneIupacLabelText$), 0, ++rowCount);
        this.iupacField.setPrefColumnCount(25);
        iupacField.setMaxWidth(Region.USE_PREF_SIZE);
        optionalFields.add(this.iupacField, 1, rowCount);

        optionalFields.add(new Label(Messages.mCompPaneCasLabelText$), 0, ++rowCount);
        this.casField.setPrefColumnCount(25);
        this.casField.setMaxWidth(Region.USE_PREF_SIZE);
        optionalFields.add(this.casField, 1, rowCount);

        Label inchiKeyLabel = new Label(Messages.mCompPaneInchiKeyLabelText$);
        GridPane.setValignment(inchiKeyLabel, VPos.CENTER);
        // The same insets push the InChI label and area down by one scaled unit; the InChIKey
        // label is only centred vertically and gets no margin.
        Insets multiLineInsets = new Insets(Dimensions.scale(1.0), 0.0, 0.0, 0.0);
        optionalFields.add(inchiKeyLabel, 0, ++rowCount);
        this.inchiKeyField.setPrefColumnCount(25);
        this.inchiKeyField.setMaxWidth(Region.USE_PREF_SIZE);
        optionalFields.add(this.inchiKeyField, 1, rowCount);

        Label inchiLabel = new Label(Messages.mCompPaneInchiLabelText$);
        GridPane.setValignment(inchiLabel, VPos.CENTER);
        GridPane.setMargin(inchiLabel, multiLineInsets);
        optionalFields.add(inchiLabel, 0, ++rowCount);
        inchiField.setPrefColumnCount(25);
        inchiField.setPrefRowCount(3);
        GridPane.setMargin(this.inchiField, multiLineInsets);
        optionalFields.add(this.inchiField, 1, rowCount);

        Label smilesLabel = new Label(Messages.mCompPaneSmilesLabelText$);
        GridPane.setValignment(smilesLabel, VPos.CENTER);
        optionalFields.add(smilesLabel, 0, ++rowCount);
        smilesField.setPrefColumnCount(25);
        // SMILES and synonyms may grow horizontally with the grid, unlike the single-line fields
        // that are capped at their preferred width.
        GridPane.setHgrow(smilesField, Priority.ALWAYS);
        smilesField.setPrefRowCount(3);
        optionalFields.add(this.smilesField, 1,rowCount);

        Label synonymLabel = new Label(Messages.mCompPaneSynonymsLabelText$);
        GridPane.setValignment(synonymLabel, VPos.CENTER);
        optionalFields.add(synonymLabel, 0, ++rowCount);
        this.synonymsField.setPrefColumnCount(25);
        GridPane.setHgrow(synonymsField, Priority.ALWAYS);
        this.synonymsField.setPrefRowCount(4);
        optionalFields.add(this.synonymsField, 1, rowCount);

        // Set the structure chooser to grow as needed
        structureChooser.setMaxWidth(Double.MAX_VALUE);
        GridPane.setMargin(this.structureChooser,
                new Insets(Dimensions.scale(0.5), 0.0, 0.0, 0.0));
        // The chooser takes a fresh row and spans both the label and field columns (column span 2,
        // row span 1).
        optionalFields.add(this.structureChooser, 0, ++rowCount, 2, 1);

        // A titled section is built around the optional fields, but the grid itself goes into the tab
        new TitledSection("\n", optionalFields).setMaxWidth(Double.MAX_VALUE);

        TabPane tabPane = new TabPane();
        // Tabs cannot be closed, so both tabs always stay in the pane and the padding loop below
        // always finds the two of them.
        tabPane.setTabClosingPolicy(TabPane.TabClosingPolicy.UNAVAILABLE);
        tabPane.getStyleClass().add("floating");

        Tab detailsTab = new Tab("Optional Details");
        detailsTab.setContent(new VBox(optionalFields));
        tabPane.getTabs().add(detailsTab);

        Tab externalCodesTab = new Tab("Optional External Database Codes");

        GridPane optExternalFields = new GridPane();
        optExternalFields.setHgap(Dimensions.scale(1.0));
        optExternalFields.setVgap(Dimensions.scale(1.0));

        // lay out the external codes fields
        rowCount = -1;
        // The external-code grid starts again at row 0, in the order HMDB, PUBCHEM, CHEBI, KEGG,
        // which is the same order as the Tab cycle set up in bindListeners.
        optExternalFields.add(new Label("HMDB"), 0, ++rowCount);
        this.hmdbField.setPrefColumnCount(25);
        hmdbField.setMaxWidth(Region.USE_PREF_SIZE);
        optExternalFields.add(hmdbField, 1, rowCount);

        optExternalFields.add(new Label("PUBCHEM"), 0, ++rowCount);
        this.pubchemField.setPrefColumnCount(25);
        pubchemField.setMaxWidth(Region.USE_PREF_SIZE);
        optExternalFields.add(this.pubchemField, 1, rowCount);

        optExternalFields.add(new Label("CHEBI"), 0, ++rowCount);
        this.chebiField.setPrefColumnCount(25);
        chebiField.setMaxWidth(Region.USE_PREF_SIZE);
        optExternalFields.add(this.chebiField, 1, rowCount);

        optExternalFields.add(new Label("KEGG"), 0, ++rowCount);
        this.keggField.setPrefColumnCount(25);
        keggField.setMaxWidth(Region.USE_PREF_SIZE);
        optExternalFields.add(this.keggField, 1, rowCount);
        externalCodesTab.setContent(new VBox(optExternalFields));

        tabPane.getTabs().add(externalCodesTab);

        Insets tabInsets = new Insets(Dimensions.scale(1.0), Dimensions.scale(1.0), Dimensions.scale(1.0), Dimensions.scale(1.0));
        // Every tab's content must be a VBox, because this loop casts it to VBox to pad it; a tab
        // with other content would throw ClassCastException here.
        for (Tab tab : tabPane.getTabs())
        {
            VBox tabVBox = (VBox) tab.getContent();
            tabVBox.setPadding(tabInsets);
        }

        // Box the whole thing up and add to the pane
        VBox vbox = new VBox(Dimensions.scale(1.0),
            new TitledSection(Messages.mCompPaneReqInfoBorderTitle$, requiredFields), tabPane,
                this.statusBar);
        vbox.setAlignment(Pos.CENTER_RIGHT);
        // The padding has top and sides but zero bottom, so the status bar, the last child of the
        // box, ends flush with the bottom of the pane.
        vbox.setPadding(new Insets(Dimensions.scale(1.0), Dimensions.scale(2.0), 0, Dimensions.scale(2.0)));

        // Put the box as the center of a StackPane that will ensure the box always resizes to fill
        // the available space as the parent window or other ancestor resizes.
        getChildren().add(new StackPane(vbox));
    }

    /**
     * Set up bindings between the fields and either listeners on the host or listeners on the
     * fields.
     */
    private void bindListeners()
    {
        // Get the state we're working on.
        RefCardState state = this.host.getState();

        // The drag-and-drop format is looked up by application mode; only the reference editor
        // mode is mapped, to XMC. The handler below uses that format's extensions and matcher to
        // decide which dropped files count.
        final Map<AppMode, FileFormat> formatMap = new HashMap<>();
        formatMap.put(AppMode.REFEDITOR, FileFormat.XMC);
        final FileFormat format = formatMap.get(host.getAppMode());

        final FileDragHandler fileDragHandler = new FileDragHandler(false, format.getExtensions())
        {
            @Override
            protected void onFilesDropped(List<Path> paths)
            {
                // A drop of several files is refused with a message and nothing is loaded. A
                // single file goes to addStructure only if it matches the format, and an empty
                // list does nothing.
                if (paths.size() > 1)
                {
                    host.perform(new ShowMessageCommand(host, "You can only drag a single file in this window",
                            host.getAppMode().getName() + " Open File"));
                }
                else
                {
                    // drop only a single file at a time
                    paths.stream().filter(format::matches).findFirst().ifPresent(CompoundEditPane.this::addStructure);
                }
            }
        };

        setOnDragOver(fileDragHandler);
        setOnDragDropped(fileDragHandler);

        // Bind to the state state changing to update fields in the pane.
        this.stateListener = new CompoundStateListener(this, state);
        // The listener hears the four required keys, the optional-field bundle, document-file
        // changes and user-input events; no other state key reaches it or triggers a reload.
        state.addListener(this.stateListener, RefCardState.StateKey.CCID,
            RefCardState.StateKey.COMMON_NAME, RefCardState.StateKey.MOL_FORMULA,
            RefCardState.StateKey.MOL_WEIGHT, RefCardState.StateKey.OPT_FIELDS,
            DocumentEvent.DOCUMENT_FILE, StateEvent.USER_INPUT);

        // Bind the update fields in the state from the controls
        ActionHandler onAction = (e) -> {
            // The handler runs when a field fires its action. It is skipped while loadFields is
            // writing values, so no command is ever built from values that are being loaded from
            // the state.
            Object src = e.getSource();
            Command cmd = null;

            if (!this.updating)
            {
                if (src == this.ccidField)
                {
                    // The CCID goes in as the field's raw value, which is null when the field
                    // holds no number.
                    cmd = new UpdateFieldCommand(this.host, RefCardState.StateKey.CCID,
                        this.ccidField.getValue());
                }
                else if (src == this.nameField)
                {
                    // Name and formula are trimmed before they are stored, so " H2O " is saved as
                    // "H2O", and the reload after execute shows the trimmed text.
                    cmd = new UpdateFieldCommand(this.host, RefCardState.StateKey.COMMON_NAME,
                        ((String) this.nameField.getValue()).trim());
                }
                else if (src == this.formulaField)
                {
                    cmd = new UpdateFieldCommand(this.host, RefCardState.StateKey.MOL_FORMULA,
                        ((String) this.formulaField.getValue()).trim());
                }
                else if (src == this.weightField)
                {
                    Number val = this.weightField.getValue();
                    // A cleared weight field gives null, which is stored as OptionalWeight.EMPTY
                    // rather than as a null weight; loadFields maps EMPTY back to a blank field.
                    OptionalWeight weight = (val == null) ? OptionalWeight.EMPTY :
                        new OptionalWeight(val);

                    cmd = new UpdateFieldCommand(this.host, RefCardState.StateKey.MOL_WEIGHT,
                        weight);
                }
                else if ((src == this.casField) || (src == this.iupacField) ||
                        (src == this.inchiKeyField) || (src == this.inchiField) ||
                        (src == this.smilesField) || (src == this.synonymsField) ||
                        (src == this.keggField) || (src == this.chebiField) ||
                        (src == this.pubchemField) || (src == this.hmdbField))
                {
                    Logger.debug("created createcommitOptionalFieldsCommand");
                    // Any optional field, whether single- or multi-line, commits the whole
                    // optional-field bundle at once, not just the field that fired.
                    cmd = createOptionalFieldsCommand();
                }

                // Every field wired to this handler has a branch above, so cmd is set here. A
                // field added to setOnAction without its own branch would trip this assert, or
                // reach execute as null when assertions are off.
                assert cmd != null;
                this.host.execute(cmd);
                // Reloading after execute makes the fields show what the state actually holds,
                // such as the trimmed name, and re-runs updateStatus through loadFields.
                loadFields(); // refresh the fields from the state
            }
        };
        this.ccidField.setOnAction(onAction);
        this.nameField.setOnAction(onAction);
        this.formulaField.setOnAction(onAction);
        this.weightField.setOnAction(onAction);
        this.iupacField.setOnAction(onAction);
        this.casField.setOnAction(onAction);
        this.inchiKeyField.setOnAction(onAction);
        this.inchiField.setOnAction(onAction);
        this.smilesField.setOnAction(onAction);
        this.synonymsField.setOnAction(onAction);
        this.hmdbField.setOnAction(onAction);
        this.chebiField.setOnAction(onAction);
        this.pubchemField.setOnAction(onAction);
        this.keggField.setOnAction(onAction);

        // Track text changes to enable/disable editing indicator and update the optional fields
        this.textListener = (o, ov, nv) -> {if (!this.updating) state.setChanged(true); updateStatus();};
        // A keystroke marks the state changed unless loadFields is writing the text, and it always
        // re-runs updateStatus, so validation messages follow typing without waiting for Enter.
        this.ccidField.textProperty().addListener(this.textListener);
        this.nameField.textProperty().addListener(this.textListener);
        this.formulaField.textProperty().addListener(this.textListener);
        this.weightField.textProperty().addListener(this.textListener);
        this.iupacField.textProperty().addListener(this.textListener);
        this.casField.textProperty().addListener(this.textListener);
        this.inchiKeyField.textProperty().addListener(this.textListener);
        this.inchiField.textProperty().addListener(this.textListener);
        this.smilesField.textProperty().addListener(this.textListener);
        this.synonymsField.textProperty().addListener(this.textListener);
        this.keggField.textProperty().addListener(this.textListener);
        this.chebiField.textProperty().addListener(this.textListener);
        this.pubchemField.textProperty().addListener(this.textListener);
        this.hmdbField.textProperty().addListener(this.textListener);

        // Choosing a structure file commits the whole optional bundle immediately, without
        // consulting the updating flag.
        this.structureChooser.setOnAction(e -> this.host.execute(createOptionalFieldsCommand()));

        // Track focus gains or losses to update status
        this.focusListener = (o, ov, nv) -> updateStatus();
        // Focus changes re-run updateStatus because the chosen message depends on which node holds
        // focus: a focused CCID field in an overridden or predefined range suppresses the
        // "required missing" info.
        ccidField.focusedProperty().addListener(this.focusListener);
        nameField.focusedProperty().addListener(this.focusListener);
        formulaField.focusedProperty().addListener(this.focusListener);
        weightField.focusedProperty().addListener(this.focusListener);
        inchiKeyField.focusedProperty().addListener(this.focusListener);
        inchiField.focusedProperty().addListener(this.focusListener);
        smilesField.focusedProperty().addListener(this.focusListener);
        synonymsField.focusedProperty().addListener(this.focusListener);
        keggField.focusedProperty().addListener(this.focusListener);
        chebiField.focusedProperty().addListener(this.focusListener);
        pubchemField.focusedProperty().addListener(this.focusListener);
        hmdbField.focusedProperty().addListener(this.focusListener);

        // Handle key events, like tab or Enter, in exceptional or overriding circumstances
        this.keyFilter = event -> {
            // Handle cases where the event source is a MultiLineTextField
            if (event.getSource() instanceof TextArea)
            {
                // Enter in the InChI or SMILES area moves focus to the scene root and is consumed,
                // so no newline is inserted and the area loses focus. In the synonyms area Enter
                // is not consumed and inserts a line break as usual.
                if (event.getTarget() != synonymsField && event.getCode() == KeyCode.ENTER)
                {   // don't defocus while in the synonyms box
                    Scene scene = getScene();
                    if (scene != null)
                    {
                        Parent root = scene.getRoot();
                        if (root != null)
                            root.requestFocus();
                    }
                    event.consume();
                }
                else if (event.getCode() == KeyCode.TAB && !event.isShiftDown())
                {   // tab order: inchiField -> smilesField -> synonymsField -> iupacField
                    // Tab inside a TextArea would otherwise be handled by the area itself. Here it
                    // is consumed and focus moves along inchiField, smilesField, synonymsField and
                    // on to iupacField, which is the first row of the optional grid.
                    Node nextControl = null;
                    switch(event.getTarget())
                    {
                        case MultiLineTextField multiField when (multiField == inchiField):
                            nextControl = smilesField;
                            break;
                        case MultiLineTextField multiField when (multiField == smilesField):
                            nextControl = synonymsField;
                            break;
                        case MultiLineTextField multiField when (multiField == synonymsField):
                            nextControl = iupacField;
                            break;
                        default:
                            break;
                    }
                    nextControl.requestFocus();
                    event.consume();
                }
                else if (event.getCode() == KeyCode.TAB && event.isShiftDown())
                {
                    // reverse tab order: inchiKeyField <- inchiField <- smilesField <- synonymsField

                    Node previousControl = null;
                    // Shift+Tab walks the same chain backwards and leaves the multi-line block for
                    // inchiKeyField, the single-line field just above InChI.
                    switch(event.getTarget())
                    {
                        case MultiLineTextField multiField when (multiField == inchiField):
                            previousControl = inchiKeyField;
                            break;
                        case MultiLineTextField multiField when (multiField == smilesField):
                            previousControl = inchiField;
                            break;
                        case MultiLineTextField multiField when (multiField == synonymsField):
                            previousControl = smilesField;
                            break;
                        default:
                            break;
                    }

                    previousControl.requestFocus();
                    event.consume();
                }
            }
            else if (event.getSource() instanceof InputTextField)
            {
                // Handle cases where the event source is an InputTextField
                if (event.getCode() == KeyCode.TAB && !event.isShiftDown())
                {
                    // tab order: iupacField -> casField, inchiKeyField -> inchiField, and the external
                    // codes cycle hmdbField -> pubchemField -> chebiField -> keggField -> hmdbField
                    Node nextControl = null;
                    // Tab from the IUPAC field goes on to CAS, as the grid's order would, and Tab
                    // from the InChIKey field enters the InChI area. The four external-code
                    // fields form a closed loop, HMDB to PUBCHEM to CHEBI to KEGG and back to
                    // HMDB, so Tab never leaves the external-codes tab.
                    switch (event.getTarget())
                    {
                        case InputTextField inputField when (inputField == iupacField):
                            nextControl = casField;
                            break;
                        case InputTextField inputField when (inputField == inchiKeyField):
                            nextControl = inchiField;
                            break;
                        case InputTextField inputField when (inputField == hmdbField):
                            nextControl = pubchemField;
                            break;
                        case NumericTextField numField when numField == pubchemField:
                            nextControl = chebiField;
                            break;
                        case InputTextField inputField when (inputField == chebiField):
                            nextControl = keggField;
                            break;
                        case InputTextField inputField when (inputField == keggField):
                            nextControl = hmdbField;
                            break;
                        default:
                            break;
                    }
                    if (nextControl != null)
                        nextControl.requestFocus();
                    // The event is consumed whether or not a case matched, so an unmatched Tab
                    // leaves focus where it was.
                    event.consume();
                }
                else if (event.getCode() == KeyCode.TAB && event.isShiftDown())
                {
                    // reverse tab order: synonymsField <- iupacField, casField <- inchiKeyField,
                    // and the external codes cycle backwards

                    Node previousControl = null;
                    // Shift+Tab goes from InChIKey back to CAS and runs the external-code loop in
                    // reverse, for example from HMDB to KEGG.
                    switch(event.getTarget())
                    {
                        case InputTextField inputField when (inputField == iupacField):
                            previousControl = synonymsField;
                            break;
                        case InputTextField inputField when (inputField == inchiKeyField):
                            previousControl = casField;
                            break;
                        case InputTextField inputField when (inputField == hmdbField):
                            previousControl = keggField;
                            break;
                        case NumericTextField numField when (numField == pubchemField):
                            previousControl = hmdbField;
                            break;
                        case InputTextField inputField when (inputField == chebiField):
                            previousControl = pubchemField;
                            break;
                        case InputTextField inputField when (inputField == keggField):
                            previousControl = chebiField;
                            break;
                        default:
                            break;
                    }
                    if (previousControl != null)
                        previousControl.requestFocus();
                    event.consume();
                }
            }
        };

        // The filter is attached only to the IUPAC and InChIKey fields, the three multi-line areas
        // and the four external-code fields; all other fields keep default traversal. Event filters run
        // before the control's own handlers, which is what lets Tab and Enter be consumed before a
        // TextArea acts on them.
        this.iupacField.addEventFilter(KeyEvent.KEY_PRESSED, this.keyFilter);
        this.inchiKeyField.addEventFilter(KeyEvent.KEY_PRESSED, this.keyFilter);
        this.inchiField.addEventFilter(KeyEvent.KEY_PRESSED, this.keyFilter);
        this.smilesField.addEventFilter(KeyEvent.KEY_PRESSED, this.keyFilter);
        this.synonymsField.addEventFilter(KeyEvent.KEY_PRESSED, this.keyFilter);
        this.hmdbField.addEventFilter(KeyEvent.KEY_PRESSED, this.keyFilter);
        this.pubchemField.addEventFilter(KeyEvent.KEY_PRESSED, this.keyFilter);
        this.chebiField.addEventFilter(KeyEvent.KEY_PRESSED, this.keyFilter);
        this.keggField.addEventFilter(KeyEvent.KEY_PRESSED, this.keyFilter);

        // Listen to chemical entity registry changes
        this.chemListener = new ChemicalListenerAdapter()
        {
            @Override
            public void entryRemoved(ChemicalEntry entry, String name, boolean adjusting)
            {
                // Registry events refresh the status only when they are not adjusting.
                // updateStatus rescans the registry for CCID matches, so an added or removed
                // compound can change the message shown.
                if (!adjusting)
                {
                    updateStatus();
                }
            }

            @Override
            public void registryChanged(boolean adjusting)
            {
                if (!adjusting)
                {
                    updateStatus();
                }
            }

            @Override
            public void entryAdded(ChemicalEntry entry, String name, boolean adjusting)
            {
                if (!adjusting)
                {
                    updateStatus();
                }
            }
        };
        ChemicalRegistry.getInstance().addListener(this.chemListener);

        // Listen to the override path pref changes
        this.pathListener = name -> updateStatus();
        // This preference is watched because updateStatus compares the document and structure
        // paths against the override location.
        Preferences.addListener(this.pathListener, "platform.refcards.override.location");
    }

    /**
     * Remove the listeners.
     */
    private void unbindListeners()
    {
        // Remove the listener on the host
        this.host.getState().removeListener(this.stateListener);

        // Remove the action listeners
        this.ccidField.setOnAction(null);
        // Every listener added in bindListeners has to be removed here from the same object it was
        // added to. A field newly wired up there needs matching removals here.
        this.nameField.setOnAction(null);
        this.formulaField.setOnAction(null);
        this.weightField.setOnAction(null);
        this.iupacField.setOnAction(null);
        this.casField.setOnAction(null);
        this.inchiKeyField.setOnAction(null);
        this.inchiField.setOnAction(null);
        this.smilesField.setOnAction(null);
        this.synonymsField.setOnAction(null);
        this.keggField.setOnAction(null);
        this.chebiField.setOnAction(null);
        this.pubchemField.setOnAction(null);
        this.hmdbField.setOnAction(null);

        // Remove the text listerner
        this.ccidField.textProperty().removeListener(this.textListener);
        this.nameField.textProperty().removeListener(this.textListener);
        this.formulaField.textProperty().removeListener(this.textListener);
        this.weightField.textProperty().removeListener(this.textListener);
        this.iupacField.textProperty().removeListener(this.textListener);
        this.casField.textProperty().removeListener(this.textListener);
        this.inchiKeyField.textProperty().removeListener(this.textListener);
        this.inchiField.textProperty().removeListener(this.textListener);
        this.smilesField.textProperty().removeListener(this.textListener);
        this.synonymsField.textProperty().removeListener(this.textListener);
        this.structureChooser.setOnAction(null);
        this.keggField.textProperty().removeListener(this.textListener);
        this.chebiField.textProperty().removeListener(this.textListener);
        this.pubchemField.textProperty().removeListener(this.textListener);
        this.hmdbField.textProperty().removeListener(this.textListener);

        // Remove the focus listener
        this.ccidField.focusedProperty().removeListener(this.focusListener);
        this.nameField.focusedProperty().removeListener(this.focusListener);
        this.formulaField.focusedProperty().removeListener(this.focusListener);
        this.weightField.focusedProperty().removeListener(this.focusListener);
        this.iupacField.focusedProperty().removeListener(this.focusListener);
        this.casField.focusedProperty().removeListener(this.focusListener);
        this.inchiKeyField.focusedProperty().removeListener(this.focusListener);
        this.inchiField.focusedProperty().removeListener(this.focusListener);
        this.smilesField.focusedProperty().removeListener(this.focusListener);
        this.synonymsField.focusedProperty().removeListener(this.focusListener);
        this.hmdbField.focusedProperty().removeListener(this.focusListener);
        this.pubchemField.focusedProperty().removeListener(this.focusListener);
        this.chebiField.focusedProperty().removeListener(this.focusListener);
        this.keggField.focusedProperty().removeListener(this.focusListener);

        // Remove the key filters
        this.iupacField.removeEventFilter(KeyEvent.KEY_PRESSED, this.keyFilter);
        this.inchiKeyField.removeEventFilter(KeyEvent.KEY_PRESSED, this.keyFilter);
        this.inchiField.removeEventFilter(KeyEvent.KEY_PRESSED, this.keyFilter);
        this.smilesField.removeEventFilter(KeyEvent.KEY_PRESSED, this.keyFilter);
        this.synonymsField.removeEventFilter(KeyEvent.KEY_PRESSED, this.keyFilter);
        this.hmdbField.removeEventFilter(KeyEvent.KEY_PRESSED, this.keyFilter);
        this.pubchemField.removeEventFilter(KeyEvent.KEY_PRESSED, this.keyFilter);
        this.chebiField.removeEventFilter(KeyEvent.KEY_PRESSED, this.keyFilter);
        this.keggField.removeEventFilter(KeyEvent.KEY_PRESSED, this.keyFilter);

        // Removal must use the same registry and the same listener object that bindListeners
        // registered.
        ChemicalRegistry.getInstance().removeListener(this.chemListener);

        // Remove the preferences listener on the override dir pref
        Preferences.removeListener(pathListener);
    }

    /**
     * Create a command to commit the data on any of the optional fields to the state.
     *
     * @return a command to commit the data on any of the optional fields to the state
     */
    final Command createOptionalFieldsCommand()
    {
        // Get the fields
        Map<OptionalField, Object> map = new HashMap<>();
        // IUPAC and CAS come from getValue untrimmed. InChIKey, InChI and SMILES are trimmed text,
        // and synonyms keep their text exactly, including leading or trailing line breaks.
        map.put(OptionalField.IUPAC, this.iupacField.getValue());
        map.put(OptionalField.CAS, this.casField.getValue());
        map.put(OptionalField.INCHIKEY, this.inchiKeyField.getText().trim());
        map.put(OptionalField.INCHI, inchiField.getText().trim());
        map.put(OptionalField.SMILES, smilesField.getText().trim());
        map.put(OptionalField.SYNONYMS, synonymsField.getText());
        // The map is new, so removing a blank code just leaves its key absent; a blank code is
        // never stored as an empty string. A non-blank code is trimmed, so " HMDB0000042 " becomes
        // "HMDB0000042".
        if(this.hmdbField.getText().isBlank())
        {
            map.remove(OptionalField.HMDBCODE);
        }
        else
        {
            map.put(OptionalField.HMDBCODE, hmdbField.getText().trim());
        }
        if(this.pubchemField.getText().isBlank())
        {
            map.remove(OptionalField.PUBCHEMCODE);
        }
        else
        {
            // The PubChem code goes in as trimmed text, not as the field's numeric value.
            map.put(OptionalField.PUBCHEMCODE, pubchemField.getText().trim());
        }
        if(this.chebiField.getText().isBlank())
        {
            map.remove(OptionalField.CHEBICODE);
        }
        else
        {
            map.put(OptionalField.CHEBICODE, chebiField.getText().trim());
        }
        if(this.keggField.getText().isBlank())
        {
            map.remove(OptionalField.KEGGCODE);
        }
        else
        {
            map.put(OptionalField.KEGGCODE, keggField.getText().trim());
        }

        // A chooser with no file stores STRUCTURE as null, which CompoundStateListener reads as no
        // structure and uses to clear the missing-structure flag.
        Path structurePath = this.structureChooser.getPath();
        map.put(OptionalField.STRUCTURE,
                (structurePath == null) ? null : structurePath.toString());

        // All optional values travel as one OPT_FIELDS update, so the state sees a single change
        // for the bundle rather than one per field.
        return new UpdateFieldCommand(this.host, StateKey.OPT_FIELDS, map);
    }

    /**
     * Update the status messages displayed to the user in terms of problems with the reference card.
     * This also updates the invalid flag on the state based on issues that are blocking
     * commitment, not just information the user should be aware of (like overriding a system
     * entry). This should get called whenever there is a change or focus event, or when an edit
     * or execution changes a value.
     */
    final void updateStatus()
    {
        RefCardState state = this.host.getState();
        // See what fields are populated
        Number ccid = this.ccidField.getValue();
        // A required field counts as OK only when the control reports itself valid and also holds
        // a non-null number or non-blank text.
        boolean isCcidOk = this.ccidField.isValid() && (ccid != null);
        boolean isNameOk = this.nameField.isValid() && !TextUtil.isBlank((String) this.nameField.getValue());
        boolean isFormulaOk = this.formulaField.isValid() && !TextUtil.isBlank((String) this.formulaField.getValue());
        boolean isWeightOk = this.weightField.isValid() && (this.weightField.getValue() != null);

        // IdRanges decides which owner a CCID belongs to, and any CCID not owned by LOCAL
        // overrides another owner's range. CCIDs below 100000 are flagged separately as the
        // predefined range.
        boolean overridesIdRange = (ccid != null) &&
            (IdRanges.ownerOf(ccid.longValue()) != IdOwner.LOCAL); // Overrides system Id?
        boolean overridesPredefRange = (ccid != null) && (ccid.longValue() < 100_000L); // Overriding predefs
        // Empty or blank optional fields always pass. Otherwise the InChIKey must be exactly 27
        // characters after trimming, and HMDB must be "HMDB" plus exactly seven digits
        // (HMDB0000122 passes, HMDB122 fails). ChEBI must be "CHEBI:" plus at least one digit, and
        // CAS must pass isValidCas.
        boolean isInchiKeyOk = (this.inchiKeyField.getText() == null) ||
                this.inchiKeyField.getText().isBlank() || this.inchiKeyField.getText().trim().length() == 27;
        boolean isHmdbCodeOk = (this.hmdbField.getText() == null) || this.hmdbField.getText().isBlank() || this.hmdbField.getText().trim().matches("^HMDB\\d{7}$");
        boolean isChebiCodeOk = (this.chebiField.getText() == null) || this.chebiField.getText().isBlank() || this.chebiField.getText().trim().matches("^CHEBI:\\d+$");
        boolean isCasOk = (this.casField.getText() == null) || this.casField.getText().isBlank() || isValidCas(this.casField.getText().trim());

        // See if it might be matching another compound already in the registry
        Set<ChemicalEntry> matches = new HashSet<>();
        {
            // Every registry entry is scanned for the CCID; with no CCID the set stays empty and
            // matchesOther is false.
            ChemicalIndex index = ChemicalRegistry.getInstance();
            if (ccid != null)
            {
                for (ChemicalEntry chem : index.getEntries())
                    if (chem.getId() == ccid.longValue())
                    {
                        matches.add(chem);
                    }
            }
        }
        // Only the first entry the set yields is tested for being a system entry, so a lone match
        // that is a system entry does not count as a custom match.
        boolean matchesOther = !(matches.isEmpty()) &&
            !matches.iterator().next().isSystem();

        // Check for the structure path not being a child of the override path
        Path overridePath = Paths.get(Preferences.getString("platform.refcards.override.location"));
        // Path.startsWith compares whole name elements, so /refs/override2/img.png is not inside
        // /refs/override. With no structure chosen, this flag is false.
        boolean structureSavedOutside = (this.structureChooser.getPath() != null) &&
            !this.structureChooser.getPath().startsWith(overridePath);

        // Check for document outside of override path
        DocumentFile dfile = state.getDocument();
        boolean docSavedOutside = false;
        // Only an absolute document path is compared; a null document or a relative path never
        // counts as saved outside.
        if (dfile != null && dfile.getPath().isAbsolute())
            docSavedOutside = !dfile.getPath().startsWith(overridePath);

        // Order and set status messages. See which field is focused, so we can prioritize any
        // failure messages about those fields over messages associated with other fields.
        Node focus = getScene() == null ? null : getScene().getFocusOwner();
        StatusMessage msg = null;
        // Required-field problems come first: a CCID error, then a weight error, otherwise the
        // generic "required missing" info. That info is withheld only while the CCID field has
        // focus and the CCID overrides a range. msg then stays null and one of the override
        // warnings below is shown; for example, typing CCID 500 with no name yet gives an override
        // warning instead of "missing".
        if (!isCcidOk || !isNameOk || !isWeightOk || !isFormulaOk)
        {
            if (!this.ccidField.isValid())
            {
                msg = new StatusMessage(this.ccidField.getErrorMessage(false), StatusLevel.ERR);
            }
            else if (!this.weightField.isValid())
            {
                msg = new StatusMessage(this.weightField.getErrorMessage(false), StatusLevel.ERR);
            }
            else if ((this.ccidField != focus) || (!overridesIdRange && !overridesPredefRange))
            {
                msg = new StatusMessage(Messages.mCompPaneRequireMissingStatus$, StatusLevel.INFO);
            }
        }

        // Optional-field problems are considered only when no required-field message was chosen,
        // in the order CAS, InChIKey, HMDB, ChEBI. The first failure wins, and only the InChIKey
        // length is reported at ERR level.
        if ((msg == null) && !isCasOk)
        {
            msg = new StatusMessage(Messages.mCompPaneBadCASNumber$, StatusLevel.WARN);
        }
        if ((msg == null) && !isInchiKeyOk)
        {
            msg = new StatusMessage(Messages.mCompPaneInchiKeyStringWrongLength$, StatusLevel.ERR);
        }
        if ((msg == null) && !isHmdbCodeOk)
        {
            msg = new StatusMessage(Messages.mCompPaneBadHMDBCode$, StatusLevel.WARN);
        }
        if ((msg == null) && !isChebiCodeOk)
        {
            msg = new StatusMessage(Messages.mCompPaneBadCHEBICode$, StatusLevel.WARN);
        }
        // With no problem message chosen, the remaining messages are tried in a fixed priority:
        // missing structure image, document outside the override location, image outside it, CCID
        // in another owner's range, CCID below 100000, match with an existing custom compound, and
        // finally a CCID that matches nothing.
        if (msg == null)
        {   // Required fields are populated without issue
            if (this.structureMissing)
            {
                msg = new StatusMessage(Messages.mCompPaneStructureMissingStatus$,
                    StatusLevel.WARN);
            }
            else if (docSavedOutside)
            {   // User saved into a location outside the override path (xmc file)
                msg = new StatusMessage(Messages.mCompPaneSavedOutsideStatus$, StatusLevel.WARN);
            }
            else if (structureSavedOutside)
            {   // User saved into a location outside the override path (image file)
                msg = new StatusMessage(Messages.mCompPaneSavedImageOutsideStatus$, StatusLevel.WARN);
            }

            else if (overridesIdRange)
            {   // Overrides an ID range that belongs to another owner
                // ccid is non-null here, because overridesIdRange is only true for a non-null
                // CCID.
                String name = IdRanges.ownerOf(ccid.longValue()).getName();
                msg = new StatusMessage(Messages.printf(Messages.mCompPaneOverridesSystemStatus$, name),
                    StatusLevel.WARN);
            }
            else if (overridesPredefRange)
            {
                // The 100000 bound is passed into the message, so it must stay equal to the
                // literal used for overridesPredefRange.
                msg = new StatusMessage(Messages.printf(Messages.mCompPaneBrateniaIDStatus$, 100_000L),
                    StatusLevel.WARN);
            }
            else if (matchesOther)
            {   // Has a CCID that matches an existing custom compound
                Set<String> names = new HashSet<>();
                for (ChemicalEntry chem : matches)
                {
                    names.add(chem.getName());
                }
                // Distinct names decide the plural form: several names give the count at WARN
                // level, and one name gives that name at OK level. Two matching entries that share
                // a name collapse into one and still read as singular.
                boolean isPlural = names.size() > 1;

                msg = new StatusMessage(Messages.printf(
                    Messages.pluralize(Messages.mCompPaneMatchesCustomStatus$, isPlural),
                    isPlural ? names.size() : names.iterator().next()),
                    isPlural ? StatusLevel.WARN : StatusLevel.OK);
            }
            else
            {   // Has a unique CCID, defined by the user
                msg = new StatusMessage(Messages.mCompPaneMatchesNoneStatus$, StatusLevel.WARN);
            }
        }

        // We don't show status if the editor is not actively editing data from the user's perspective
        if ((msg != null) && state.isEditing())
        {
            this.statusBar.showMessage(msg);
        }
        else
        {
            // When the state is not editing, the bar is cleared even if a problem was found. The
            // invalid flag below is still set either way, and it covers the required fields plus
            // the InChIKey, CAS, HMDB and ChEBI formats, but none of the informational warnings
            // such as a missing image or an override.
            this.statusBar.clear();
        }

        // Set the invalid flag as appropriate
        state.setInvalid(!(isCcidOk && isFormulaOk && isNameOk && isWeightOk
                && isInchiKeyOk && isCasOk && isHmdbCodeOk && isChebiCodeOk), getClass().getSimpleName());

        // See if optional fields should be enabled as the required fields are marked valid
        boolean disabled = !(isCcidOk && isNameOk && isFormulaOk && isWeightOk );
        // Optional inputs, the structure chooser included, stay disabled until all four required
        // fields pass, so no optional data can be entered before CCID, name, formula and weight
        // are valid.
        this.iupacField.setDisable(disabled);
        this.casField.setDisable(disabled);
        this.inchiKeyField.setDisable(disabled);
        this.inchiField.setDisable(disabled);
        this.smilesField.setDisable(disabled);
        this.synonymsField.setDisable(disabled);
        this.structureChooser.setDisable(disabled);
        this.keggField.setDisable(disabled);
        this.chebiField.setDisable(disabled);
        this.pubchemField.setDisable(disabled);
        this.hmdbField.setDisable(disabled);
    } // updateStatus

    /**
     * Populate the fields in the editor from the state, loading anything set in the state layout.
     */
    final void loadFields()
    {
        RefCardState state = this.host.getState();

        // A reload started while another reload is running does nothing. While the flag is set,
        // the text listener does not mark the state changed and onAction builds no commands;
        // updateStatus runs before the flag is cleared.
        if (!this.updating)
        {
            this.updating = true;

            this.ccidField.setValue(state.getCcid());
            this.nameField.setValue(state.getCommonName());
            this.formulaField.setValue(state.getFormula());
            OptionalWeight weight = state.getWeight();
            // An EMPTY weight becomes null, which leaves the weight field blank.
            this.weightField.setValue(weight.isEmpty() ? null : weight.getValue());

            Map<OptionalField, Object> map = state.getOptionalFields();

            // IUPAC and CAS go through setValue with the raw map value, null included. The other
            // optional fields use setText, with null mapped to an empty string.
            this.iupacField.setValue(map.get(OptionalField.IUPAC));
            this.casField.setValue(map.get(OptionalField.CAS));
            String str = (String) map.get(OptionalField.INCHIKEY);
            this.inchiKeyField.setText((str == null) ? "" : str);
            str = (String) map.get(OptionalField.INCHI);
            this.inchiField.setText((str == null) ? "" : str);
            str = (String) map.get(OptionalField.SMILES);
            this.smilesField.setText((str == null) ? "" : str);
            str = (String) map.get(OptionalField.SYNONYMS);
            this.synonymsField.setText((str == null) ? "" : str);
            str = (String) map.get(OptionalField.HMDBCODE);
            this.hmdbField.setText((str == null) ? "" : str);
            str = (String) map.get(OptionalField.PUBCHEMCODE);
            this.pubchemField.setText((str == null) ? "" : str);
            str = (String) map.get(OptionalField.KEGGCODE);
            this.keggField.setText((str == null) ? "" : str);
            str = (String) map.get(OptionalField.CHEBICODE);
            this.chebiField.setText((str == null) ? "" : str);

            // Setup the chooser for the structure image as appropriate, based on whether it is set
            str = (String) map.get(OptionalField.STRUCTURE);
            // The chooser's file list is cleared first, so a state without a structure leaves the
            // chooser empty instead of keeping the previous path.
            this.structureChooser.getFiles().clear();
            if (str != null)
                this.structureChooser.getFiles().add(Paths.get(str));

            updateStatus();
            this.updating = false;
        }
    }

    /**
     * Use the file located at the given path as a chemical sketch structure.
     *
     * @param path the path to the file to use
     */
    private void addStructure(Path path)
    {
        // Hand the command for the file at path to the host
        final SetStructureCommand cmd = new SetStructureCommand(host, new FileSource(path));
        // The dropped file is wrapped as a FileSource, and the structure command is run through
        // host.perform, while field edits go through host.execute.
        this.host.perform(cmd);
    } // addStructure

    /**
     * Validate a String for Chemical Abstracts Service (CAS) format.
     *
     * @param cas the CAS number to check
     * @return true if checkDigit matches the CAS validation algorithm for cas passed in
     */
    public boolean isValidCas(final String cas) {
        // Null or wrongly shaped input is rejected before any digit is read, so the code below
        // always has at least five digits to work with.
        if (cas != null && casPattern.matcher(cas).matches()) {
            String digits = cas.replace("-", "");
            int length = digits.length();
            // The pattern admits only ASCII digits, so getNumericValue yields a value from 0 to 9
            // for every character read here.
            int checkDigit = Character.getNumericValue(digits.charAt(length - 1));
            int sum = 0;
            int position = 1;

            // Digits left of the check digit are weighted 1, 2, 3 and so on from the right, and
            // the sum mod 10 must equal the check digit. For 7732-18-5 the sum is 8*1 + 1*2 + 2*3
            // + 3*4 + 7*5 + 7*6 = 105, and 105 % 10 = 5 matches the check digit 5.
            for (int i = length - 2; i >= 0; i--) {
                sum += Character.getNumericValue(digits.charAt(i)) * position;
                position++;
            }

            return (sum % 10) == checkDigit;
        } else {
            return false;
        }
    }
}
