/*
 * Static HTTP helpers for subclasses: one reads a URL's response body as a string, the other
 * downloads an image and decodes it into a Bitmap. Both open an HttpURLConnection with 30-second
 * connect and read timeouts. Both report a SocketTimeoutException as LowConnectionException and
 * any other IOException as NetworkUnavailableException. Both disconnect in a finally block whether
 * the request succeeds or fails. The string path connects through getStringFromConnection, which
 * hands a buffered stream to AppUtils for reading.
 */
package ru.garvara.calendar.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import ru.garvara.calendar.utils.AppUtils;

public abstract class AbsNetworkClient{

        /**
         * 4 * 1024 = 4096 bytes, used for both stream buffers and the copy chunk in
         * getBitmapResponseFromUrl.
         */
        protected final static int IO_BUFFER_SIZE = 4 * 1024;

        /**
         * Kept for subclasses; the static helpers here never use it.
         */
        protected final Context mContext;

        public AbsNetworkClient(Context context){
            mContext = context;
        }

        protected static String getStringResponseFromUrl(URL url) throws NetworkUnavailableException, LowConnectionException {
            HttpURLConnection connection = null;
            String result = null;

            try {
                connection = (HttpURLConnection) url.openConnection();
                // 30 * 1000 = 30000 ms; the read timeout limits each wait for data, and the
                // connect timeout limits opening the socket.
                connection.setReadTimeout(30 * 1000);
                connection.setConnectTimeout(30 * 1000);

                result = getStringFromConnection(connection);

            } catch (SocketTimeoutException e) {
                // SocketTimeoutException is an IOException, so this catch must stay before the
                // general one, or timeouts would be reported as NetworkUnavailableException.
                throw new LowConnectionException(e);
            } catch (IOException e) {
                throw new NetworkUnavailableException(e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return result;
        }

        protected static String getStringFromConnection(HttpURLConnection connection) throws IOException {
            connection.connect();
            // For an HTTP error status, getInputStream throws an IOException, which
            // getStringResponseFromUrl turns into NetworkUnavailableException.
            InputStream stream = connection.getInputStream();
            InputStream bufferStream = new BufferedInputStream(stream);

            String result = AppUtils.readStringFromInputStream(bufferStream);

            return result;
        }

        protected static Bitmap getBitmapResponseFromUrl(String urlString) throws NetworkUnavailableException, LowConnectionException {
            Bitmap bitmap = null;
            HttpURLConnection connection = null;
            BufferedOutputStream out = null;
            BufferedInputStream in = null;

            try {
                URL url = new URL(urlString);
                connection = (HttpURLConnection) url.openConnection();
                connection.setReadTimeout(30 * 1000);
                connection.setConnectTimeout(30 * 1000);
                connection.connect();
                in = new BufferedInputStream(connection.getInputStream(), IO_BUFFER_SIZE);

                // The whole response is collected in memory first, because decodeByteArray needs
                // the complete byte array.
                final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
                out = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);

                byte[] buffer = new byte[IO_BUFFER_SIZE];
                int length;
                // read returns -1 only at end of stream; each pass copies at most 4096 bytes, so a
                // 10000-byte image takes three reads.
                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }

                // Pushes any bytes still held in the BufferedOutputStream's buffer into
                // dataStream; without this, toByteArray could miss the tail of the image.
                out.flush();

                final byte[] data = dataStream.toByteArray();
                // decodeByteArray returns null for data it cannot decode, so callers can get null
                // without any exception.
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

            }  catch (SocketTimeoutException e) {
                throw new LowConnectionException(e);
            }
            catch (IOException e){
                throw new NetworkUnavailableException(e);
            }
            finally {
                // Close failures are ignored so they neither replace the returned bitmap nor hide
                // an exception already being thrown; disconnect still runs afterwards.
                try {
                    if (out != null)
                        out.close();
                    if (in != null)
                        in.close();
                }
                catch (IOException e){}
                if (connection != null)
                    connection.disconnect();
            }
            return bitmap;
        }
}
