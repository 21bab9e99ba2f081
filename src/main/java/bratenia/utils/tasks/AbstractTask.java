/*
 * Base of the program's tasks: a Runnable whose run logs that the task starts.
 */
package bratenia.utils.tasks;

import bratenia.utils.logging.Log;

public abstract class AbstractTask implements Runnable
{
    // The two flags are part of every task's constructor call; no task here reads them.
    protected AbstractTask(boolean cancellable, boolean background)
    {
    }

    @Override
    public void run()
    {
        Log.debug("starting task " + getClass().getName());
    }
}
