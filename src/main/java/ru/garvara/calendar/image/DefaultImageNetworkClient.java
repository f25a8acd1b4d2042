/*
 * Downloads an image from the descriptor's url over HttpURLConnection, straight into the given
 * file. A socket timeout is reported as LowConnectionException. Other IOExceptions, including a
 * malformed URL or an HTTP error response, are reported as NetworkUnavailableException. The
 * streams and the connection are closed in finally, and the target file is deleted whenever the
 * copy did not finish.
 */
package ru.garvara.calendar.image;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import ru.garvara.calendar.entities.ImageDescriptor;
import ru.garvara.calendar.network.AbsNetworkClient;
import ru.garvara.calendar.network.LowConnectionException;
import ru.garvara.calendar.network.NetworkUnavailableException;
import ru.garvara.calendar.utils.AppUtils;

public class DefaultImageNetworkClient extends AbsNetworkClient implements IImageNetworkClient {

    public DefaultImageNetworkClient(Context context) {
        super(context);
    }

    @Override
    public void loadBitmap(ImageDescriptor imageDescriptor, String targetFilePath)
            throws NetworkUnavailableException, LowConnectionException
    {
        URL url = null;
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        // This is set only after the full copy, so finally can tell a completed download from one
        // that threw partway through.
        boolean loaded = false;
        try {
            // Thirty seconds, applied both to connecting and to each read. Exceeding either limit
            // throws SocketTimeoutException, which becomes LowConnectionException.
            int timeout = 30000;
            url = new URL(imageDescriptor.url);
            connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(timeout);
            connection.setConnectTimeout(timeout);
            connection.connect();
            // Both sides of the copy use IO_BUFFER_SIZE (4096-byte) buffers.
            inputStream = new BufferedInputStream(connection.getInputStream(), IO_BUFFER_SIZE);
            outputStream = new BufferedOutputStream(new FileOutputStream(targetFilePath), IO_BUFFER_SIZE);
            AppUtils.copyStreamContent(inputStream, outputStream);
            loaded = true;
        } catch (SocketTimeoutException e) {
            throw new LowConnectionException(e);
        } catch (IOException e) {
            throw new NetworkUnavailableException(e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {

                }
            }
            // Closing the buffered stream flushes its remaining bytes and releases the file before
            // the delete below.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {

                }
            }
            if (connection != null) {
                connection.disconnect();
            }
            // A file cut short would pass for a cached image, so it is removed and fetched anew.
            if (!loaded) {
                new File(targetFilePath).delete();
            }
        }
    }
}
