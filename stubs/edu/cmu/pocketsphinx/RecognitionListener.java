package edu.cmu.pocketsphinx;

// Stands in for the pocketsphinx RecognitionListener name of the listener e.

public interface RecognitionListener extends e {
}
