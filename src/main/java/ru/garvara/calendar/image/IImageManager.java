package ru.garvara.calendar.image;

import android.graphics.Bitmap;

import ru.garvara.calendar.entities.ImageDescriptor;

public interface IImageManager {
  /**
   * Load bitmap corresponding to a descriptor from a cache straightaway and return its to a
   * caller.
   * <b>This method is blocking. So it should NOT be called from main thread.</b>
   *
   * @param descriptor
   * @return
   */
  public Bitmap loadImageBitmapFromCache(ImageDescriptor descriptor);

  /**
   * Add a bitmap corresponding to a descriptor to cache.
   * If a specified resource is not in application's memory cache yet, a <code>null</code>
   * value is returned, a listener is raised when lodaing is finished.
   *
   * @param descriptor
   */
  public Bitmap loadImageBitmapFromCacheAsync(ImageDescriptor descriptor);

  /**
   * Load bitmap corresponding to a descriptor from a cache straightaway or from network
   * (if it's not present in local cache) and return its to a caller.
   * <b>This method is blocking. So it should NOT be called from main thread.</b>
   *
   * @param descriptor
   * @return
   */
  public Bitmap loadImageBitmapFromCacheOrNetwork(ImageDescriptor descriptor);

  /**
   * Add a bitmap corresponding to a descriptor to cache from both local storage or network.
   * If file from network is not downloaded yet or is not present in local storage
   * a <code>null</code> value is returned, a listener is raised when file is fetched and
   * cached.
   *
   * @param descriptor
   */
  public Bitmap loadImageBitmapFromCacheOrNetworkAsync(ImageDescriptor descriptor);

  /**
   * Removes all entries from fragment cache
   */
  public void cleanupFragmentCache();

  /**
   * Register {@link ru.garvara.calendar.image.IImageManager.OnLoadListener}
   *
   * @param onLoadListener
   */
  public void registerOnLoadListener(OnLoadListener onLoadListener);

  /**
   * Unregister {@link ru.garvara.calendar.image.IImageManager.OnLoadListener}
   *
   * @param onLoadListener
   */
  public void unregisterOnLoadListener(OnLoadListener onLoadListener);

  /**
   * Used to listen to load finish in image manager
   */
  public interface OnLoadListener {
    /**
     * Called in UI thread when image is fetched or a fetch error has occured.
     *
     * @param imageManager
     * @param imageDescriptor
     * @param bitmap
     */
    void onFinishLoad(IImageManager imageManager, ImageDescriptor imageDescriptor, Bitmap bitmap);
  }
}
