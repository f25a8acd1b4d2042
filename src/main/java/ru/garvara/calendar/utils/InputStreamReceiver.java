/*
 * Callback that receives an InputStream through its single onReceive method.
 */
package ru.garvara.calendar.utils;

import java.io.InputStream;

public interface InputStreamReceiver {

    void onReceive(InputStream inputStream);

}
