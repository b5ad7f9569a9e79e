package edu.cmu.pocketsphinx;

// Stands in for the pocketsphinx recognition listener: error, result, partial result,
// beginning of speech, timeout, end of speech.

public interface e {
    void a(Exception error);

    void c(d_2 hypothesis);

    void e(d_2 hypothesis);

    void f();

    void h();

    void k();
}
