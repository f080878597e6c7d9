package goat.util.dialogs;

/**
 * Pluggable handler interface to be associated with a ProgressBarDialog
 * class. Depending upon context, different implementations may
 * be used. This interface makes no requirements on how progress
 * calculation and final reporting is made, rather it allows
 * developers to make those decisions.
 */
public interface ProgressHandler
{

    /**
     * Executes the runnable job. Calling the
     * showProgressStatus() method will update the display.
     * The finished method is invoked once this method returns.
     * If there is any need for displaying change in progress text
     * then the optional updateDisplayText() method may be used.
     * @param bar handle to the progress bar instance.
     * @exception Exception if a critical error occurs.
     */
    public void handle(ProgressBarDialog bar) throws Exception;

    /**
     * Intended to be called when the job has been interrupted/stopped.
     */
    public void interrupt();

    /**
     * Any finishing must be implemented in this method. This method
     * should not concern itself with closing and disposing off the
     * current dialog - it shall be automatically closed and disposed
     * off. This method is called after the termination of the
     * currently running thread.
     */
    public void finished(ProgressBarDialog dialog);
}
