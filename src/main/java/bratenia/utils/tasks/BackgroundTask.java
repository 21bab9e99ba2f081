/*
 * A task whose doInBackground runs on a thread of its own; its result is handed to onFinished on
 * the JavaFX application thread.
 */
package bratenia.utils.tasks;

import javafx.application.Platform;

public abstract class BackgroundTask
{
    protected BackgroundTask()
    {
    }

    /** Start the background work. */
    public void start()
    {
        Thread thread = new Thread(() -> {
            Object result = doInBackground();
            Platform.runLater(() -> onFinished(result));
        }, getClass().getSimpleName());
        thread.setDaemon(true);
        thread.start();
    }

    protected abstract Object doInBackground();

    protected abstract void onFinished(Object result);
}
