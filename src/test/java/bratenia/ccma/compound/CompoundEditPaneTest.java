/*
 * The reference card editor's jobs, run in a real window as CompoundHost.main joins them, then the
 * rules that updateStatus and isValidCas rest on.
 */
package bratenia.ccma.compound;

import static org.junit.jupiter.api.Assertions.*;

import bratenia.ccma.application.prefs.Preferences;
import bratenia.ccma.compound.model.RefCardState;
import bratenia.ccma.compound.model.RefCardState.OptionalField;
import bratenia.ccma.compound.model.RefCardState.StateKey;
import bratenia.ccma.core.data.chemicals.ChemicalEntry;
import bratenia.ccma.core.data.chemicals.ChemicalRegistry;
import bratenia.ccma.core.model.documents.files.DocumentFile;
import bratenia.ccma.core.numbers.OptionalWeight;
import bratenia.ccma.core.ui.widgets.StatusBar;
import bratenia.ccma.core.ui.widgets.StatusBar.StatusLevel;
import bratenia.ccma.core.ui.widgets.StructureChooser;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Drives the reference card editor inside a real CompoundHost window and checks both what it
 * writes into the RefCardState and what its status bar shows. Each test starts from a fresh host
 * and a fresh state. Private controls are reached by reflection through field, while a few
 * package-visible ones are used directly. Typing and key presses are simulated, and every UI step
 * goes through fx, which runs the step on the JavaFX thread and blocks until it is done. Because
 * of that wait, each assertion sees the state those steps left behind.
 */
class CompoundEditPaneTest
{
    /**
     * Set by open before each test. state and pane are read from the host that the FX thread
     * built, so they are only valid after the fx call in open returns.
     */
    private CompoundHost host;
    private RefCardState state;
    private CompoundEditPane pane;

    @BeforeAll
    static void startToolkit()
    {
        try
        {
            // Platform.startup throws IllegalStateException when the toolkit is already running,
            // so only the first class to run starts it.
            Platform.startup(() -> {});
        }
        catch (IllegalStateException alreadyStarted)
        {
            // another test class started it
        }
        // Without this, hiding the host in close would end the JavaFX runtime when its last window
        // goes, and the fx calls in later tests could no longer post work to it.
        Platform.setImplicitExit(false);
    }

    @BeforeEach
    void open()
    {
        // The window is built and shown on the FX thread, as JavaFX requires; state and pane are
        // read only after fx has waited for that to finish.
        fx(() -> {
            host = new CompoundHost(new RefCardState(true));
            host.show();
        });
        state = host.getState();
        // The cast relies on the host placing a CompoundEditPane as the scene root.
        pane = (CompoundEditPane) host.getScene().getRoot();
    }

    @AfterEach
    void close()
    {
        fx(host::hide);
    }

    @Test
    void startHoldsTheDocumentAndClosingDisposesThePane()
    {
        fillRequired("100001");
        fx(() -> state.setDocument(new DocumentFile(Path.of("/elsewhere/card.xmc"))));
        assertStatus(Messages.mCompPaneSavedOutsideStatus$, StatusLevel.WARN);

        // After the host is hidden, a change to the common name no longer reaches nameField, which
        // still shows the earlier "Water"; this shows the pane stopped following the state.
        fx(host::hide);
        fx(() -> state.set(StateKey.COMMON_NAME, "Ethanol"));
        assertEquals("Water", text("nameField"));
    }

    @Test
    void enterInARequiredFieldSetsItsKeyAndReloads()
    {
        // The name is entered as " Water ", so the asserted "Water" shows that leading and
        // trailing spaces are trimmed before the value is stored.
        fillRequired("100001");
        assertEquals(100001L, state.getCcid());
        assertEquals("Water", state.getCommonName());
        assertEquals("Water", text("nameField"));
        assertEquals(18.015, state.getWeight().getValue());

        enter("weightField", "");
        // An empty weight commits the shared OptionalWeight.EMPTY instance, not a new empty
        // object.
        assertSame(OptionalWeight.EMPTY, state.getWeight());
    }

    @Test
    void optionalFieldsCommitAsOneBundle()
    {
        fillRequired("100001");
        // HMDB is only typed, yet one Enter in KEGG commits it, trimmed. The whole optional bundle
        // is stored at once, and the blank KEGG code gets no entry at all.
        enter("casField", "7732-18-5");
        type("hmdbField", " HMDB0000042 ");
        enter("keggField", "");
        Map<OptionalField, Object> fields = state.getOptionalFields();
        assertEquals("7732-18-5", fields.get(OptionalField.CAS));
        assertEquals("HMDB0000042", fields.get(OptionalField.HMDBCODE));
        assertFalse(fields.containsKey(OptionalField.KEGGCODE));

        // a multi-line field commits when it loses focus
        fx(() -> {
            pane.smilesField.requestFocus();
            pane.smilesField.setText("O");
            ((Node) field("iupacField")).requestFocus();
        });
        assertEquals("O", state.getOptionalFields().get(OptionalField.SMILES));

        // a press anywhere in the window commits the focused field
        fx(() -> {
            pane.inchiKeyField.requestFocus();
            pane.inchiKeyField.setText("XLYOFNOQVPJJNP-UHFFFAOYSA-N");
            // The synthetic press has primaryButtonDown set and no pick result; firing it on the
            // pane stands in for a click anywhere in the window.
            pane.fireEvent(new MouseEvent(MouseEvent.MOUSE_PRESSED, 1, 1, 1, 1, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, false, false, false, null));
        });
        assertEquals("XLYOFNOQVPJJNP-UHFFFAOYSA-N", state.getOptionalFields().get(OptionalField.INCHIKEY));
    }

    @Test
    void aMissingStructureFileIsCheckedInTheBackgroundAndCleared() throws InterruptedException
    {
        fillRequired("100001");
        StructureChooser chooser = field("structureChooser");
        // A path added through the chooser itself does not put a STRUCTURE entry into the state.
        fx(() -> chooser.getFiles().add(Path.of("/no/such/structure.png")));
        assertFalse(state.getOptionalFields().containsKey(OptionalField.STRUCTURE));

        // The state feeds the path into the chooser, and the existence check then runs on a
        // BackgroundTask thread.
        fx(() -> state.set(StateKey.OPT_FIELDS, Map.of(OptionalField.STRUCTURE, "/no/such/structure.png")));
        assertEquals(Path.of("/no/such/structure.png"), chooser.getPath());
        // Each empty fx call lets queued runLater work run, which includes the check's result. The
        // loop is capped at 50 rounds, so a check that never reports makes the status assertion
        // fail instead of hanging the test.
        for (int i = 0; i < 50 && !pane.structureMissing; i++)
        {
            fx(() -> {});
        }
        assertStatus(Messages.mCompPaneStructureMissingStatus$, StatusLevel.WARN);

        // The chooser's Clear button is found among its children by its text and fired as a user
        // would.
        fx(() -> chooser.getChildren().stream().filter(node -> node instanceof Button button
            && button.getText().equals("Clear")).forEach(node -> ((Button) node).fire()));
        assertNull(state.getOptionalFields().get(OptionalField.STRUCTURE));
        assertFalse(pane.structureMissing);

        // a check that ends after its path was cleared is stale
        fx(() -> {
            // Setting and then clearing the path in one FX turn starts a check whose result
            // arrives only after the path is gone.
            state.set(StateKey.OPT_FIELDS, Map.of(OptionalField.STRUCTURE, "/no/such/structure.png"));
            state.set(StateKey.OPT_FIELDS, Map.of());
        });
        // BackgroundTask names its thread after the task's simple class name. Joining those
        // threads ensures each result has already been posted with runLater, so the empty fx call
        // in assertStatus runs after it and the status shows the stale result was ignored.
        for (Thread thread : Thread.getAllStackTraces().keySet())
        {
            if (thread.getName().equals("StructureFileCheckTask"))
            {
                thread.join();
            }
        }
        assertStatus(Messages.mCompPaneMatchesNoneStatus$, StatusLevel.WARN);
    }

    @Test
    void droppingOneCardSetsTheStructureAndSeveralShowAMessage() throws Exception
    {
        // The drop handler's private onFilesDropped(List) is called by reflection, which avoids
        // building a real drag event.
        Object handler = pane.getOnDragDropped();
        Method dropped = handler.getClass().getDeclaredMethod("onFilesDropped", List.class);
        dropped.setAccessible(true);
        fx(() -> invoke(dropped, handler, List.of(Path.of("/cards/one.xmc"))));
        // The extra empty round lets any work the handler posted run before the assertion.
        fx(() -> {});
        assertEquals("/cards/one.xmc", state.getOptionalFields().get(OptionalField.STRUCTURE));

        fx(() -> invoke(dropped, handler, List.of(Path.of("/cards/a.xmc"), Path.of("/cards/b.xmc"))));
        fx(() -> {});
        // Dropping several cards opens a Stage owned by the host. It is found by owner and closed,
        // so it cannot linger into later tests.
        Stage dialog = (Stage) Window.getWindows().stream()
            .filter(window -> window instanceof Stage stage && stage.getOwner() == host).findFirst().orElseThrow();
        assertEquals("Reference Editor Open File", dialog.getTitle());
        fx(dialog::close);
    }

    @Test
    void registryAndPreferenceChangesRefreshTheStatus()
    {
        fillRequired("100007");
        assertStatus(Messages.mCompPaneMatchesNoneStatus$, StatusLevel.WARN);
        // Both entries use CCID 100007. The status counts matches: one gives OK with the
        // compound's name, and two give WARN with the count.
        ChemicalEntry mine = new ChemicalEntry(100007, "Mine", false);
        ChemicalEntry other = new ChemicalEntry(100007, "Other", false);
        fx(() -> ChemicalRegistry.getInstance().addEntry(mine));
        assertStatus("This CCID matches the custom compound Mine.", StatusLevel.OK);
        fx(() -> ChemicalRegistry.getInstance().addEntry(other));
        assertStatus("This CCID matches 2 custom compounds.", StatusLevel.WARN);
        // ChemicalRegistry is a shared singleton, so the entries are removed to return it to the
        // state that other tests expect.
        fx(() -> {
            ChemicalRegistry.getInstance().removeEntry(mine);
            ChemicalRegistry.getInstance().removeEntry(other);
        });
        assertStatus(Messages.mCompPaneMatchesNoneStatus$, StatusLevel.WARN);

        // The current override is saved here and restored at the end, because Preferences outlives
        // this test.
        String override = Preferences.getString("platform.refcards.override.location");
        fx(() -> state.setDocument(new DocumentFile(Path.of("/cards/card.xmc"))));
        assertStatus(Messages.mCompPaneSavedOutsideStatus$, StatusLevel.WARN);
        // Once the override points at the card's folder, the document counts as inside it. The
        // status refreshes on the preference change alone, without any edit.
        fx(() -> Preferences.setString("platform.refcards.override.location", "/cards"));
        assertStatus(Messages.mCompPaneMatchesNoneStatus$, StatusLevel.WARN);
        fx(() -> Preferences.setString("platform.refcards.override.location", override));
    }

    @Test
    void tabAndEnterMoveFocusInTheOptionalFields()
    {
        fillRequired("100001");
        // Tab and Shift+Tab are fired straight at the field, and the pane moves focus to the
        // neighbour the assertions name. The second group needs the second tab selected first.
        press(pane.inchiKeyField, KeyCode.TAB, false);
        assertTrue(pane.inchiField.isFocused());
        press(pane.synonymsField, KeyCode.TAB, false);
        assertTrue(((Node) field("iupacField")).isFocused());
        press(field("iupacField"), KeyCode.TAB, true);
        assertTrue(pane.synonymsField.isFocused());
        fx(() -> ((TabPane) pane.lookup(".tab-pane")).getSelectionModel().select(1));
        press(pane.hmdbField, KeyCode.TAB, true);
        assertTrue(pane.keggField.isFocused());
        press(pane.pubchemField, KeyCode.TAB, false);
        assertTrue(pane.chebiField.isFocused());

        fx(pane.inchiField::requestFocus);
        // Enter in this multi-line field gives up focus and inserts no line break, so its text
        // stays empty.
        press(pane.inchiField, KeyCode.ENTER, false);
        assertFalse(pane.inchiField.isFocused());
        assertEquals("", pane.inchiField.getText());
    }

    @Test
    void statusPicksTheFirstProblemAndTheInvalidFlagFollows()
    {
        // A fresh state lacks the required fields, counts as invalid, and keeps the optional
        // fields disabled.
        assertStatus(Messages.mCompPaneRequireMissingStatus$, StatusLevel.INFO);
        assertTrue(state.isInvalid());
        assertTrue(pane.inchiKeyField.isDisabled());

        // Text that is only typed, without Enter, already drives the status, so a non-number shows
        // an ERR at once.
        type("ccidField", "abc");
        assertStatus("The text is not a number", StatusLevel.ERR);
        fillRequired("100001");
        type("weightField", "heavy");
        assertStatus("The text is not a number", StatusLevel.ERR);
        enter("weightField", "18");
        assertFalse(state.isInvalid());
        assertFalse(pane.inchiKeyField.isDisabled());

        // With both a bad CAS and a bad HMDB code present, CAS is reported first. Clearing it
        // brings up the HMDB warning, which shows the order in which problems are checked.
        enter("casField", "7732-18-4");
        enter("hmdbField", "HMDB122");
        assertStatus(Messages.mCompPaneBadCASNumber$, StatusLevel.WARN);
        assertTrue(state.isInvalid());
        enter("casField", "");
        assertStatus(Messages.mCompPaneBadHMDBCode$, StatusLevel.WARN);
        enter("hmdbField", "");
        enter("chebiField", "CHEBI:");
        assertStatus(Messages.mCompPaneBadCHEBICode$, StatusLevel.WARN);
        enter("chebiField", "CHEBI:15377");
        enter("inchiKeyField", "SHORT");
        assertStatus(Messages.mCompPaneInchiKeyStringWrongLength$, StatusLevel.ERR);
    }

    @Test
    void statusWarnsOfReservedAndPredefinedCcids()
    {
        fillRequired("500001");
        assertStatus("This CCID lies in the range reserved for the Core Library.", StatusLevel.WARN);
        enter("ccidField", "3");
        assertStatus("CCIDs below 100000 are reserved for predefined compounds.", StatusLevel.WARN);

        // while the CCID field holds focus, an overriding CCID hides the missing-fields info
        enter("nameField", "");
        // Focus is requested after the name was cleared, so the status is recomputed while the
        // CCID field holds focus.
        fx(((Node) field("ccidField"))::requestFocus);
        assertStatus("CCIDs below 100000 are reserved for predefined compounds.", StatusLevel.WARN);
    }

    @Test
    void casNumbersNeedTheShapeAndTheCheckDigit()
    {
        // The CAS check digit is the sum of the other digits weighted 1, 2, 3 and so on from the
        // right, mod 10. For 7732-18-5 that is 8·1+1·2+2·3+3·4+7·5+7·6 = 105, giving 5, while 4
        // fails. For 50-00-0 it is 5·4 = 20, giving 0.
        assertTrue(pane.isValidCas("7732-18-5"));
        assertTrue(pane.isValidCas("50-00-0"));
        assertFalse(pane.isValidCas("7732-18-4"));
        // The test expects a middle group of one digit and a first group of eight digits to fail
        // the shape test before any digit is checked, and null to be rejected.
        assertFalse(pane.isValidCas("77-1-5"));
        assertFalse(pane.isValidCas("12345678-18-5"));
        assertFalse(pane.isValidCas(null));
    }

    private void fillRequired(String ccid)
    {
        // After these four commits the required fields are complete and the state is no longer
        // invalid. The padded name also exercises the trimming.
        enter("ccidField", ccid);
        enter("nameField", " Water ");
        enter("formulaField", "H2O");
        enter("weightField", "18.015");
    }

    private void enter(String name, String text)
    {
        type(name, text);
        // Enter is what commits a single-line field; type alone only changes its text.
        press(field(name), KeyCode.ENTER, false);
    }

    private void type(String name, String text)
    {
        TextInputControl control = field(name);
        fx(() -> control.setText(text));
    }

    private void press(Node node, KeyCode code, boolean shift)
    {
        // The key event goes straight to the node rather than through the scene's focus owner. Its
        // character and text are empty, and only Shift can be set.
        fx(() -> node.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", code, shift, false, false, false)));
    }

    private String text(String name)
    {
        return ((TextInputControl) field(name)).getText();
    }

    private void assertStatus(String text, StatusLevel level)
    {
        StatusBar bar = field("statusBar");
        // The empty round first drains queued updates, such as listener work and background
        // results, so the bar is read only after they have run.
        fx(() -> {});
        assertEquals(text, bar.getText());
        // Each level carries its own colour, so the check covers the fill as well as the text.
        assertEquals(level.color, bar.getTextFill());
    }

    @SuppressWarnings("unchecked")
    private <T> T field(String name)
    {
        try
        {
            // CompoundEditPane's private controls are read by reflection. T is inferred from the
            // caller's target type, so a wrong type surfaces as a ClassCastException at the call
            // site.
            Field field = CompoundEditPane.class.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(pane);
        }
        catch (ReflectiveOperationException e)
        {
            // An unknown field name fails the test instead of returning null.
            throw new AssertionError(e);
        }
    }

    private static void invoke(Method method, Object target, Object argument)
    {
        try
        {
            method.invoke(target, argument);
        }
        catch (ReflectiveOperationException e)
        {
            throw new AssertionError(e);
        }
    }

    /** Run the action on the FX thread and wait for it. */
    static void fx(Runnable action)
    {
        // The future carries either normal completion or any Throwable from the FX thread back to
        // the test thread, where it is rethrown wrapped in an AssertionError.
        CompletableFuture<Void> done = new CompletableFuture<>();
        Platform.runLater(() -> {
            try
            {
                action.run();
                done.complete(null);
            }
            catch (Throwable t)
            {
                done.completeExceptionally(t);
            }
        });
        try
        {
            // The 10-second limit turns a stuck FX thread into a failure. Calling fx from the FX
            // thread itself would block that thread, leaving the queued action unrun until the
            // timeout.
            done.get(10, TimeUnit.SECONDS);
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }
}
