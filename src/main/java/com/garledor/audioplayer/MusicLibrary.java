package com.garledor.audioplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Library pieces that the service shares.
 */
public class MusicLibrary {

    /**
     * Art shown in the notification for a track without any of its own.
     */
    public static class DefaultAlbumArt {
        /**
         * Decodes the bundled drawable on each call; the tests compare it by pixels with sameAs,
         * not by identity.
         */
        public static Bitmap create(Context context) {
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.default_album_art);
        }
    }
}
