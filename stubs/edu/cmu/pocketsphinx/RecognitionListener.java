package edu.cmu.pocketsphinx;

// Stands in for the pocketsphinx recognition listener: error, result, partial result,
// beginning of speech, timeout, end of speech.

public interface RecognitionListener {
    void onError(Exception error);

    void onResult(Hypothesis hypothesis);

    void onPartialResult(Hypothesis hypothesis);

    void onBeginningOfSpeech();

    void onTimeout();

    void onEndOfSpeech();
}
