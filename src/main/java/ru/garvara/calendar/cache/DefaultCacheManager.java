package ru.garvara.calendar.cache;

import android.content.Context;
import android.net.Uri;

import java.io.File;

import ru.garvara.calendar.entities.ImageDescriptor;

public final class DefaultCacheManager implements ICacheManager {
    private final Context mContext;

    public DefaultCacheManager(Context context) {
        this.mContext = context;
    }

    @Override
    public boolean hasBitmapInCache(ImageDescriptor imageDescriptor) {
        String path = getBitmapFilePath(imageDescriptor);
        File cachedFile = new File(path);
        return cachedFile.exists();
    }

    @Override
    public String getBitmapFilePath(ImageDescriptor imageDescriptor) {
        // The file path mirrors the URL's path segments under the app cache directory. Host and
        // query are not used, so a URL with path /img/a.png maps to <cacheDir>/img/a.png. Dot
        // segments are skipped and a decoded separator stays part of its name, so the path never
        // leaves the cache directory.
        Uri uri = Uri.parse(imageDescriptor.url);

        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append(mContext.getCacheDir().getPath());
        for (String pathSegment : uri.getPathSegments()) {
            if (pathSegment.equals(".") || pathSegment.equals("..")) {
                continue;
            }
            pathBuilder.append(File.separator).append(pathSegment.replace(File.separatorChar, '_'));
        }

        File file = new File(pathBuilder.toString());
        File dir = file.getParentFile();
        // Parent directories are created as a side effect, so even hasBitmapInCache creates them.
        if(!dir.exists()){
            dir.mkdirs();
        }

        return file.getAbsolutePath();
    }
}
