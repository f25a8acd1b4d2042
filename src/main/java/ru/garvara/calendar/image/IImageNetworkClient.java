package ru.garvara.calendar.image;

import ru.garvara.calendar.entities.ImageDescriptor;
import ru.garvara.calendar.network.LowConnectionException;
import ru.garvara.calendar.network.NetworkUnavailableException;

public interface IImageNetworkClient {
    /**
     * Fetch a subject image corresponding to a descriptor and saves to a
     * targetFilePath
     *
     * @param imageDescriptor
     * @param targetFilePath
     */
    public void loadBitmap(ImageDescriptor imageDescriptor, String targetFilePath)
            throws NetworkUnavailableException, LowConnectionException;
}
