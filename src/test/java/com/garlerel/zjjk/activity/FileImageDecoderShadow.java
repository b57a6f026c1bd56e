/*
 * From SDK 34 on, ImageDecoder's native file-descriptor factory is replaced here. The shadow's
 * stream factory builds the decoder instead, by reading the descriptor through a FileInputStream,
 * so decoders for files get built.
 */
package com.garlerel.zjjk.activity;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Robolectric's legacy ImageDecoder shadow lacks the file-descriptor entry point of SDK 34+, so
 * ImageView.setImageURI(file://...) finds no decoder; this reads the file as a stream instead.
 */
@Implements(value = ImageDecoder.class, isInAndroidSdk = false)
public class FileImageDecoderShadow extends ShadowImageDecoder {

    @Implementation(minSdk = 34)
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
            ImageDecoder.Source src) throws IOException {
        // The 16 KB array is the scratch buffer the stream entry point takes.
        return ShadowImageDecoder.nCreate(new FileInputStream(fd), new byte[16 * 1024], preferAnimation, src);
    }
}
