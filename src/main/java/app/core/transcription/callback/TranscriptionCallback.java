package app.core.transcription.callback;

/**
 * Receives the voice-note transcription allowance that the wallet fetches from the service.
 */
public interface TranscriptionCallback {
    /**
     * @param freeTrialAvailableTimes free transcriptions left
     * @param freeTrialMaxDuration    longest free transcription, in seconds
     * @param data                    the reply's code
     */
    void onSuccess(int freeTrialAvailableTimes, int freeTrialMaxDuration, int data);

    /** @param status the HTTP status of the failed request */
    void onFailure(int status);
}
