/*
 * Each syncAssets call copies every file under sync again, walking its folders, where pocketsphinx
 * copies only the files whose listed hash changed.
 */
package edu.cmu.pocketsphinx;

// Stands in for pocketsphinx Assets: copies the app's assets/sync folder (acoustic model folder
// and dictionaries) to external storage and returns the copy.

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Assets {
    private final AssetManager assets;
    private final File externalDir;

    public Assets(Context context) throws IOException {
        File appDir = context.getExternalFilesDir(null);
        if (appDir == null) throw new IOException("cannot get external files dir, external storage state is " + android.os.Environment.getExternalStorageState());
        externalDir = new File(appDir, "sync");
        assets = context.getAssets();
    }

    public File syncAssets() throws IOException {
        copy("sync", externalDir);
        return externalDir;
    }

    private void copy(String path, File target) throws IOException {
        InputStream in;
        try {
            in = assets.open(path);
        } catch (IOException folder) {
            for (String name : assets.list(path)) copy(path + "/" + name, new File(target, name));
            return;
        }
        target.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(target);
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        out.close();
        in.close();
    }
}
