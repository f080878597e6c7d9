package goat.util.dialogs;

/**
 * Pluggable handler interface to be associated with a ProgressBarDialog
 * class. Depending upon context, different implementations may
 * be used.
 */
public interface ProgressCallbackHandler
{

    /**
     * Executes the runnable job. Calling the
     * showProgressStatus() method will update the display
     * - a progress update of 100 implies the job has finished -
     * and the finished method is then invoked. If there is any
     * need for displaying change in progress text then just call
     * the updateDisplayText() method.
     * @param bar handle to the progress bar instance.
     * @exception Exception if a critical error occurs.
     */
    public double handle(ProgressBarDialog bar) throws Exception;

    /**
     * Any finishing must be implemented in this method. This method
     * should not concern itself with closing and disposing off the
     * current dialog - it shall be automatically closed and disposed
     * off. This method is called after the termination of the
     * currently running thread.
     */
    public void finished(ProgressBarDialog dialog);

    /**
     * Called when job has been interrupted/stopped.
     */
    public void interrupt();
}
