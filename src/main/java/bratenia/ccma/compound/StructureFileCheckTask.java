/*
 * Checks in a BackgroundTask whether a structure file exists and hands the answer to the pane.
 * doInBackground returns true when the path is missing, and onFinished stores that in
 * structureMissing and re-runs updateStatus so the status bar reflects it, unless the card's
 * structure path is no longer the one checked.
 */
package bratenia.ccma.compound;

import bratenia.ccma.compound.model.RefCardState.OptionalField;
import bratenia.utils.tasks.BackgroundTask;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Objects;

class StructureFileCheckTask extends BackgroundTask {
    final String path;
    final CompoundStateListener listener;

    StructureFileCheckTask(CompoundStateListener listener, String path) {
        super();
        this.path = path;
        this.listener = Objects.requireNonNull(listener);
    }

    protected Boolean isStructureMissing() {
        return ! Files.exists(Paths.get(path));
    }

    protected void applyResult(Boolean result) {
        // a check of a path that has since been changed or cleared is stale
        if (!path.equals(listener.state.getOptionalFields().get(OptionalField.STRUCTURE)))
            return;
        listener.pane.structureMissing = result;
        // ensure the pane is updated
        listener.pane.updateStatus();
    }

    @Override
    protected void onFinished(Object result) {
        applyResult((Boolean) result);
    }

    @Override
    protected Object doInBackground() {
        return isStructureMissing();
    }
}
