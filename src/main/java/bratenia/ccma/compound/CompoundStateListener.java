/*
 * Feeds RefCardState events back into a CompoundEditPane. A USER_INPUT event commits the optional
 * fields when one of them holds focus, so they need not wait for Enter, and then refreshes the
 * status. Every other subscribed key reloads the pane's fields. For OPT_FIELDS it also remembers
 * the last structure path, so that only a newly set path starts a background
 * StructureFileCheckTask, whose result sets the pane's structureMissing flag.
 */
package bratenia.ccma.compound;

import bratenia.ccma.core.data.events.StateListener;
import bratenia.ccma.core.model.state.StateEvents.StateEvent;
import bratenia.ccma.core.ui.controls.fields.FocusUtil;
import bratenia.ccma.compound.model.RefCardState;
import bratenia.ccma.compound.model.RefCardState.OptionalField;
import bratenia.ccma.compound.model.RefCardState.StateKey;
import bratenia.utils.Strings;
import bratenia.utils.logging.Logger;

import java.util.Map;
import java.util.Objects;

import javafx.scene.Node;

class CompoundStateListener implements StateListener {
    final CompoundEditPane pane;
    final RefCardState state;
    private String lastStructure;

    CompoundStateListener(CompoundEditPane pane, RefCardState state) {
        this.state = state;
        this.pane = Objects.requireNonNull(pane);
        lastStructure = null;
    }

    @Override
    public void stateChanged(Object key) {
        if(key.equals(StateEvent.USER_INPUT)) {
            FocusUtil.setTraversable(this.pane.getScene(),false);
            Node focus = this.pane.getScene().getFocusOwner();
            // need to commit the optional fields without using onAction that
            // is triggered by the enter key
            if(focus == this.pane.inchiKeyField ||
                    focus == this.pane.inchiField ||
                    focus == this.pane.smilesField ||
                    focus == this.pane.synonymsField ||
                    focus == this.pane.keggField ||
                    focus == this.pane.chebiField ||
                    focus == this.pane.pubchemField ||
                    focus == this.pane.hmdbField)
                this.pane.host.execute(this.pane.createOptionalFieldsCommand());

            this.pane.updateStatus();
        } else {
            if (StateKey.OPT_FIELDS.equals(key)) {
                Logger.debug("the state OPT_FIELDS has changed");
                Map<OptionalField, Object> map = state.getOptionalFields();
                String structure = (String) map.get(OptionalField.STRUCTURE);
                // An unchanged non-null path starts no new check and keeps the current
                // structureMissing flag, while a cleared path resets the flag at once.
                if (structure != null && !Strings.areEqual(lastStructure, structure)) {
                    // check for existence of the structure file
                    StructureFileCheckTask task = new StructureFileCheckTask(this, structure);
                    // execute the task
                    task.start();
                } else if (structure == null) {
                    // no structure file, so clear the error state
                    pane.structureMissing = false;
                }
                // The path is recorded on every OPT_FIELDS event, null included, so setting the
                // same path again after clearing it rechecks the file.
                lastStructure = structure;
            }
            // ensure the panel is updated
            pane.loadFields();
        }
    }
}
