/*
 * Declares a single callback that returns a Bitmap for a given ImageDescriptor.
 */
package ru.garvara.calendar.image;

import android.graphics.Bitmap;

import ru.garvara.calendar.entities.ImageDescriptor;

public interface ImageEventListener {
    /**
     * Запрашивает изображение.
     *
     * @param descriptor
     * @return
     */
    public Bitmap retrieveBitmap(ImageDescriptor descriptor);
}
