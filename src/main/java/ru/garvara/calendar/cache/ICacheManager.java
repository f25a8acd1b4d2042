/*
 * Reports whether an image descriptor's bitmap is cached and where its file lives.
 */
package ru.garvara.calendar.cache;

import ru.garvara.calendar.entities.ImageDescriptor;

public interface ICacheManager {
    boolean hasBitmapInCache(ImageDescriptor imageDescriptor);

    String getBitmapFilePath(ImageDescriptor imageDescriptor);
}
