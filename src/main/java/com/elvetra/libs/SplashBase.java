/*
 * Shows the splash layout and, if it contains the logo ImageView, loads the logo drawable into it
 * through Glide with full disk caching; the activity does nothing else.
 */
package com.elvetra.libs;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.elvetra.bibo.R;

public class SplashBase extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);

        ImageView mainView = findViewById(R.id.logo_page_linear);
        if (mainView != null) {
            ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(this)
                    .load(R.drawable.elvetra_logo)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL))
                    .into(mainView);
        }
    }

}
