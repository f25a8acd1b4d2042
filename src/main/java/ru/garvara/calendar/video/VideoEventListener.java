/*
 * Reports a click on a list item by its adapter position.
 */
package ru.garvara.calendar.video;

public interface VideoEventListener {
    public void onVideoClick(int videoPosition);
}
