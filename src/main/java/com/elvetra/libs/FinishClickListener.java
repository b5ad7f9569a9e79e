/*
 * Finishes the BaseEditWordActivity it holds when the view it is attached to is clicked; no result
 * is set.
 */
package com.elvetra.libs;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final BaseEditWordActivity activity;

    FinishClickListener(BaseEditWordActivity activityArg){
        activity = activityArg;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
