package ir.bratevan.android.wonderfulkafshdoozak.util.animation2;

/**
 * Recording is split into segments: start opens the first one, pause closes the current one,
 * resume opens another, and save writes them all under one name.
 */
public interface Recorder {
    /**
     * Saves record stream with the given name and on the predetermined directories
     *
     * @param name name of the animation
     */
    void save(String name);

    /**
     * Saves director to disk
     * If force is set to true, frame will be saved even if last frame has not changed
     *
     * @param force write the frame even if it has not changed
     */
    void flushFrame(boolean force);

    /**
     * Starts the recording
     *
     * @return true if recorder starts the record or false if recording process is already started
     */
    boolean start();

    /**
     * Pauses the recording
     *
     * @return pause state
     */
    boolean pause();

    /**
     * Resumes the recording
     *
     * @return resume state : true for successful resume, false if recorder is already
     * going
     */
    boolean resume();

    /**
     * @return the total time of animation frames recorded
     */
    long getTotalTime();

    /**
     * Release all resources
     */
    void release();
}
