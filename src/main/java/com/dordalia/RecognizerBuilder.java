package com.dordalia;

import java.io.File;
import java.io.IOException;

import edu.cmu.pocketsphinx.Config;
import edu.cmu.pocketsphinx.Decoder;

public class RecognizerBuilder {
    static {
        // Loads the native library once, when the class is first initialised. A missing library
        // throws UnsatisfiedLinkError.
        System.loadLibrary("pocketsphinx_jni");
    }

    private final Config config;

    private RecognizerBuilder(Config config) {
        this.config = config;
    }

    /**
     * Starts creation of a new speech recognizer builder.
     *
     * @return speech recognizer builder
     */
    public static RecognizerBuilder create() {
        return new RecognizerBuilder(Decoder.defaultConfig());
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
        config.setString("-hmm", modelPath);
        return this;
    }

    public RecognizerBuilder setDictDirectory(File modelDirectory) {
        String modelPath = modelDirectory.getPath();
        config.setString("-dict", modelPath);
        return this;
    }

    /**
     * saveAudio derives its copy folder from this path by replacing "audio" with "my_audio".
     */
    public RecognizerBuilder setRawLogDirectory(File rawLogDirectory) {
        String modelPath = rawLogDirectory.getPath();
        config.setString("-rawlogdir", modelPath);
        return this;
    }
}
