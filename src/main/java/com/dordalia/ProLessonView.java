/*
 * Shows one lesson header by filling the description, loading a picture from the app assets and
 * wiring a button that plays an asset MP3. Both asset paths are built from the lesson's category
 * id and order. The single MediaPlayer is created lazily by playAudio and released when the view
 * leaves the window.
 */
package com.dordalia;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvetra.bibo.R;
import com.elvetra.libs.entry.EntryProLesson;

import java.io.IOException;
import java.io.InputStream;

public class ProLessonView extends LinearLayout {

    EntryProLesson lesson;
    private final Context ctx;
    private ImageView soundButton;
    private TextView description;
    private ImageView picture;
    MediaPlayer player;

    public ProLessonView(Context context, EntryProLesson lesson) {
        super(context);
        this.ctx = context;
        this.lesson = lesson;
        inflate(ctx, R.layout.layout_pro_header, this);

        description = (TextView) findViewById(R.id.txt_pro_des);
        description.setText(lesson.getDes());

        picture = (ImageView) findViewById(R.id.img_pro);
        // The order is appended twice, so category id 3 and order 2 give img/322.png.
        String pic = "img/" + lesson.getPhatamtienganh_cate_id() + lesson.getOrder() + lesson.getOrder() + ".png";
        try {
            InputStream ims = ctx.getAssets().open(pic);
            picture.setImageDrawable(Drawable.createFromStream(ims, null));
            ims.close();
        } catch (IOException e) {
            // A missing image leaves the picture empty; the sound button below still gets its
            // click listener.
        }

        soundButton = (ImageView) findViewById(R.id.img_pro_sound);
        soundButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The lesson field is read at click time, so assigning a new lesson changes which
                // sound plays; category id 3 and order 2 give mp3/3a22.mp3.
                EntryProLesson current = ProLessonView.this.lesson;
                String link = "mp3/" + current.getPhatamtienganh_cate_id() + "a" + current.getOrder() + current.getOrder() + ".mp3";
                playAudio(link);
            }
        });
    }

    /**
     * Hides the description and the image container but leaves the sound button visible.
     */
    public void hideContent() {
        description.setVisibility(View.GONE);
        findViewById(R.id.ln_img).setVisibility(View.GONE);
    }

    /**
     * The player is released with the view; playAudio makes a new one when needed.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Play Audio
     */

    protected void playAudio(String path) {
        // An existing player is reset to the idle state so it can take a new data source;
        // otherwise a new one is created.
        if(player != null) {
            player.reset();
        }else{
            player = new MediaPlayer();
        }

        try {
            if (player.isPlaying()) {
                player.stop();
                player.release();
                player = new MediaPlayer();
            }
            AssetFileDescriptor descriptor = ctx.getAssets().openFd(path);
            // The asset is read through its file descriptor with offset and length because an
            // asset is a region inside the package file rather than a file of its own.
            player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
            // prepare blocks until the player is ready, so start can follow directly; any failure
            // on the way only prints a stack trace and plays nothing.
            player.prepare();
            player.setVolume(1f, 1f);
            player.setLooping(false);
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
