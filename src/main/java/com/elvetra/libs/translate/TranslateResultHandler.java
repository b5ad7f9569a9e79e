/*
 * Handler callback that gets the sentence translation for TranslateActivityV2 and shows it under
 * the sentence. It reads the activity's package-private progressBar and exampleViView directly. It
 * hides the progress bar, makes the translation view visible, and fills it with either the main
 * meaning or the error string.
 */
package com.elvetra.libs.translate;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.elvetra.bibo.R;
import com.elvetra.libs.entry.Mean;
import com.elvetra.libs.entry.WebserviceMess;

class TranslateResultHandler implements Handler.Callback {
    final TranslateActivityV2 activity;

    TranslateResultHandler(TranslateActivityV2 activity) {
        this.activity = activity;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public boolean handleMessage(Message msg) {
        // A reply that arrives after the popup has begun finishing changes no view.
        if (activity.isFinishing())
            return false;

        activity.progressBar.setVisibility(View.GONE);
        activity.exampleViView.setVisibility(View.VISIBLE);

        WebserviceMess mess = (WebserviceMess) msg.obj;
        Mean mean = (Mean) mess.getData();
        // A null result, or one with a null or empty main meaning, shows the error.
        if (mean == null || mean.getMain() == null || mean.getMain().equals("")) {
            activity.exampleViView.setText(activity.getString(R.string.error_mess_translate));
            return false;
        }

        activity.exampleViView.setText(mean.getMain());

        // Returning false lets Handler.handleMessage run as well, which does nothing for a plain
        // Handler built with a callback.
        return false;
    }
}
