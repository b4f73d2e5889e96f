package com.torleria.spointApp.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Keeps a copy of a profile photo as "<fileName>.png" in the app's files, so map pins can be drawn
 * from it: execute(url) downloads and stores it, loadImageBitmap reads it back.
 */
public class DownloadsImage extends AsyncTask<String, Void, Void> {

    private final Context context;
    private final String fileName;

    public DownloadsImage(Context context, String fileName) {
        this.context = context.getApplicationContext();
        this.fileName = fileName;
    }

    @Override
    protected Void doInBackground(String... urls) {
        try {
            Bitmap bitmap;
            try (InputStream in = new URL(urls[0]).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            // Nothing is written for a picture that cannot be decoded, so no empty file hides it.
            if (bitmap != null) {
                try (FileOutputStream out = context.openFileOutput(fileName + ".png", Context.MODE_PRIVATE)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The stored copy, or null when there is none or it cannot be read. The device type and the
     * url are not needed to read it.
     */
    public Bitmap loadImageBitmap(int deviceType, String url) {
        return BitmapFactory.decodeFile(context.getFileStreamPath(fileName + ".png").getPath());
    }
}
