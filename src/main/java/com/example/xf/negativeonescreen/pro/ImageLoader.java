/*
 * Singleton that sets an ImageView's drawable synchronously on the calling thread, from a decoded
 * file or an installed app's icon.
 */
package com.example.xf.negativeonescreen.pro;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Puts images into views: a picture file, or an app's icon. placeholder stands where none loads.
 */
public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void load(ImageView view, String path, Drawable placeholder) {
        // A null path, or a file BitmapFactory cannot decode, gives null and so the placeholder.
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else {
            view.setImageDrawable(placeholder);
        }
    }

    public void display(ImageView view, String packageName, Drawable placeholder) {
        try {
            view.setImageDrawable(view.getContext().getPackageManager().getApplicationIcon(packageName));
        } catch (Exception e) {
            // An unknown package throws NameNotFoundException, and the placeholder is shown
            // instead.
            view.setImageDrawable(placeholder);
        }
    }
}
