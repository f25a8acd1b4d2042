/*
 * Callback that receives an OutputStream through its single onReceive method.
 */
package ru.garvara.calendar.utils;

import java.io.OutputStream;

public interface OutputStreamReceiver {

    void onReceive(OutputStream outputStream);

}
