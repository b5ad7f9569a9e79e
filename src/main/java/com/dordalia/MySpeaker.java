/*
 * Animates the microphone button. startAnimation shows loading, and one second later switches to
 * listening and starts a tick that feeds a random level from 0 to 4 to updateLevel every 150 ms.
 * sessionId is captured when startAnimation is called, so stopAnimation or a newer start cancels a
 * pending switch. stopAnimation also drops queued ticks and returns to the normal state.
 */
package com.dordalia;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.elvetra.libs.AppUtils;

public class MySpeaker extends BaseVoiceLayout {
    public MySpeaker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAnimation() {
        state = 1;
        updateViews();
        new Handler().postDelayed(new Runnable() {
            int session = ++sessionId;

            @Override
            public void run() {
                if (session != sessionId) return;

                state = 2;

                updateViews();
                animHandler.sendEmptyMessageDelayed(1, 0);

            }
        }, 1000);
    }

    public void stopAnimation() {
        sessionId++;

        animHandler.removeMessages(1);
        state = 0;

        updateViews();
    }

    private int sessionId = 0;

    Handler animHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            double s = AppUtils.randomDouble(0f, 4f);
            MySpeaker.this.updateLevel(s);
            // The tick loop ends on its own once state leaves 2.
            if (state == 2) {
                animHandler.sendEmptyMessageDelayed(1, 150);
            }
            return false;
        }
    });
}
