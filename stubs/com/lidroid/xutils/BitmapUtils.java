package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.cache.FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.imageaware.ViewAware;

import java.io.File;

/**
 * Working replacement for xUtils 2's BitmapUtils: shows an image from an http(s) URL or a local
 * file path in a view (an ImageView's image, any other view's background), with loading and
 * failure placeholders. The loading and caching are handed to Universal Image Loader.
 */
public class BitmapUtils {
    private final Context context;
    private final String diskCachePath;
    private int loadingImage;
    private int loadFailedImage;
    private FileNameGenerator fileNameGenerator;

    public BitmapUtils(Context context) {
        this(context, null);
    }

    /** diskCachePath: the folder where cached image files are looked up. */
    public BitmapUtils(Context context, String diskCachePath) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.diskCachePath = diskCachePath;
    }

    public BitmapUtils configDefaultLoadingImage(int resId) {
        loadingImage = resId;
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        loadFailedImage = resId;
        return this;
    }

    public BitmapUtils configDiskCacheFileNameGenerator(FileNameGenerator generator) {
        fileNameGenerator = generator;
        return this;
    }

    /** The cached file of uri in the disk cache folder, or null when it is not there. */
    public File getBitmapFileFromDiskCache(String uri) {
        if (diskCachePath == null || uri == null) {
            return null;
        }
        // Without a generator the name is the URI's hash code; xUtils defaults to an MD5 name.
        String name = fileNameGenerator != null ? fileNameGenerator.generate(uri)
                : String.valueOf(uri.hashCode());
        File file = new File(diskCachePath, name);
        return file.isFile() ? file : null;
    }

    /** Loads uri (URL or absolute file path) in the background and shows it in container. */
    public <T extends View> void display(T container, String uri) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            // Images are cached in Universal Image Loader's default folder, not in diskCachePath;
            // xUtils writes its disk cache under diskCachePath.
            loader.init(ImageLoaderConfiguration.createDefault(context));
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(loadingImage)
                .showImageForEmptyUri(loadFailedImage)
                .showImageOnFail(loadFailedImage)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        if (uri != null && uri.startsWith("/")) {
            uri = "file://" + uri;
        }
        ImageAware target = container instanceof ImageView
                ? new ImageViewAware((ImageView) container) : new BackgroundAware(container);
        loader.displayImage(uri, target, options);
    }

    /** Shows the image as the background of a view that is not an ImageView. */
    private static class BackgroundAware extends ViewAware {
        BackgroundAware(View view) {
            super(view);
        }

        @Override
        protected void setImageDrawableInto(Drawable drawable, View view) {
            view.setBackground(drawable);
        }

        @Override
        protected void setImageBitmapInto(Bitmap bitmap, View view) {
            view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
        }
    }
}
