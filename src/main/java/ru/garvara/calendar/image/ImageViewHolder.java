/*
 * Binds one list row to an image: the photo view is looked up once when the holder is made, and
 * each bind asks the shared listener for the bitmap of the given descriptor and shows it.
 */
package ru.garvara.calendar.image;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import ru.garvara.calendar.entities.ImageDescriptor;
import ru.garvara.calendar.lite.R;

public class ImageViewHolder extends RecyclerView.ViewHolder {

    private final ImageEventListener mImageEventListener;
    private final ImageView mPhotoView;

    public ImageViewHolder(View itemView, ImageEventListener imageEventListener) {
        super(itemView);
        mImageEventListener = imageEventListener;
        mPhotoView = (ImageView)itemView.findViewById(R.id.photo_view);
    }

    public void bindView(ImageDescriptor imageDescriptor) {
        // The listener supplies the bitmap, and whatever it returns is put straight into the view.
        Bitmap bitmap = mImageEventListener.retrieveBitmap(imageDescriptor);
        mPhotoView.setImageBitmap(bitmap);
    }
}
