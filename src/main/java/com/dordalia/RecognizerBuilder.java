package com.dordalia;

import java.io.File;
import java.io.IOException;

public class RecognizerBuilder {
    static {
        // Loads the native library once, when the class is first initialised. A missing library
        // throws UnsatisfiedLinkError.
        System.loadLibrary("pocketsphinx_jni");
    }

    private final edu.cmu.pocketsphinx.b_2 config;

    private RecognizerBuilder(edu.cmu.pocketsphinx.b_2 config) {
        this.config = config;
    }

    /**
     * Starts creation of a new speech recognizer builder.
     *
     * @return speech recognizer builder
     */
    public static RecognizerBuilder create() {
        return new RecognizerBuilder(edu.cmu.pocketsphinx.c_2.a());
    }

    /**
     * Creates a new speech recognizer object from the supplied configuration.
     *
     * @return new object for speech recognition
     * @throws IOException if the speech recoginizer could not be built
     */
    public SpeechRecognizer build() throws IOException {
        // Every call opens its own AudioRecord, while the config object is shared between all
        // recognizers built here.
        return new SpeechRecognizer(config);
    }

    /**
     * Sets the folder passed as the "-hmm" option.
     *
     * @param modelDirectory the path to the folder to be scanned
     * @return this builder for chained calls
     */
    public RecognizerBuilder setHmmDirectory(File modelDirectory) {
        String modelPath = modelDirectory.getPath();
        config.d("-hmm", modelPath);
        return this;
    }

    public RecognizerBuilder setDictDirectory(File modelDirectory) {
        String modelPath = modelDirectory.getPath();
        config.d("-dict", modelPath);
        return this;
    }

    /**
     * saveAudio derives its copy folder from this path by replacing "audio" with "my_audio".
     */
    public RecognizerBuilder setRawLogDirectory(File rawLogDirectory) {
        String modelPath = rawLogDirectory.getPath();
        config.d("-rawlogdir", modelPath);
        return this;
    }
}
