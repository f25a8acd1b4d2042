/*
 * Loads bitmaps for image descriptors from a disk cache, fetching missing files over the network,
 * and scales them down to roughly the screen size. The async methods first check a per-fragment
 * map and then an LRU memory cache. On a miss they mark the descriptor as pending, queue a job on
 * a single worker thread and return null at once. When the job ends, its result is posted to the
 * Handler's thread, where the caches and the pending set are updated and the listeners are told.
 * Those collections are not synchronized, so the async methods, cleanupFragmentCache and listener
 * registration belong on that same thread.
 */
package ru.garvara.calendar.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.Display;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import ru.garvara.calendar.cache.ICacheManager;
import ru.garvara.calendar.entities.ImageDescriptor;
import ru.garvara.calendar.network.LowConnectionException;
import ru.garvara.calendar.network.NetworkUnavailableException;

public final class DefaultImageManager implements IImageManager {

  private static final int BYTES_IN_KILOBYTE = 1024;

  /**
   * The memory cache gets one third of the VM's heap limit. With a 96 MB limit, maxMemory is 98304
   * KB and the cache holds 32768 KB.
   */
  private static final int MEMORY_PART = 3;

  /**
   * This is used only as a monitor. Because it is static, calls to
   * loadImageBitmapFromCacheOrNetwork on different instances never run at the same time.
   */
  private static final Object[] LOCK = new Object[0];

  /**
   * Bound to the Looper of the thread that runs the constructor, which is where finished loads are
   * delivered. That thread must have a Looper, or creating the Handler throws.
   */
  private final Handler mHandler;
  private final IImageNetworkClient mNetworkClient;
  private final ICacheManager mCacheManager;
  /**
   * On load listeners
   */
  private final List<OnLoadListener> mOnLoadListeners;
  /**
   * Descriptors that are currently processed by a worker
   */
  private final Set<ImageDescriptor> mPendingDescriptors;
  /**
   * Worker thread
   */
  private final Executor mExecutor;
  /**
   * Image descriptors to processed bitmap mapping for current fragment
   */
  private final Map<ImageDescriptor, Bitmap> mImageDescriptorsToBitmap;
  /**
   * Bitmap memory cache
   */
  private final MemoryCache mMemoryCache;
  /**
   * Current device screen size in pixels
   */
  private final int mDeviceWidth;
  /**
   * Width and height are read once at construction and used as the requested size for sampling, so
   * later display changes do not affect decoding.
   */
  private final int mDeviceHeight;

  /**
   * Basic image manager constructor
   *
   * @param networkClient
   * @param cacheManager
   */
  public DefaultImageManager(Context context, IImageNetworkClient networkClient, ICacheManager cacheManager) {
    mNetworkClient = networkClient;
    mCacheManager = cacheManager;
    mOnLoadListeners = new ArrayList<>();
    mPendingDescriptors = new HashSet<>();
    // One thread runs the queued loads in submission order, so at most one of them decodes or
    // downloads at a time.
    mExecutor = Executors.newSingleThreadExecutor();
    mHandler = new Handler();
    DisplayMetrics displayMetrics = new DisplayMetrics();
    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    Display display = windowManager.getDefaultDisplay();
    display.getMetrics(displayMetrics);
    mDeviceWidth = displayMetrics.widthPixels;
    mDeviceHeight = displayMetrics.heightPixels;
    // The heap limit is converted to kilobytes, the unit MemoryCache.sizeOf reports, so maxSize
    // and entry sizes compare directly.
    int maxMemory = (int) (Runtime.getRuntime().maxMemory() / BYTES_IN_KILOBYTE);
    int cacheSize = maxMemory / MEMORY_PART;
    mMemoryCache = new MemoryCache(cacheSize);
    mImageDescriptorsToBitmap = new HashMap<>();
  }

  /**
   * Decodes bitmap dimensions from a local file and calculates sample size of a bitmap using
   * the required width and height.
   *
   * @param targetFilePath
   * @param deviceWidth
   * @return
   */
  private static Bitmap decodeBitmapFromFile(String targetFilePath, int deviceWidth, int deviceHeight) {
    Options options = new Options();
    // The first pass fills only outWidth and outHeight, without allocating pixels. If the file is
    // missing or not an image, the second decodeFile returns null, and so does this method.
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(targetFilePath, options);
    options.inSampleSize = calculateInSampleSize(options, deviceWidth, deviceHeight);
    options.inJustDecodeBounds = false;
    return BitmapFactory.decodeFile(targetFilePath, options);
  }

  /**
   * Return a sample size of a bitmap
   *
   * @param options
   * @param reqWidth
   * @param reqHeight
   * @return
   */
  private static int calculateInSampleSize(Options options, int reqWidth, int reqHeight) {
    final int height = options.outHeight;
    final int width = options.outWidth;
    int inSampleSize = 1;
    if (height > reqHeight || width > reqWidth) {
      final int halfHeight = height / 2;
      final int halfWidth = width / 2;
      // The size doubles while both halved sides, divided by it, still exceed the request, so both
      // sides of the result stay at least as large as requested. Example: an image 3000 wide and
      // 4000 tall with a 1080x1920 request gives 1500 > 1080 and 2000 > 1920, so the size becomes
      // 2. Then 1000 > 1920 fails, so 2 is returned and the decoded image is 1500x2000.
      while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
        inSampleSize *= 2;
      }
    }
    return inSampleSize;
  }

  @Override
  public Bitmap loadImageBitmapFromCache(ImageDescriptor descriptor) {
    // Decodes whatever file the cache manager maps the descriptor to, without checking
    // hasBitmapInCache first, so a missing file yields null.
    String bitmapFilePath = mCacheManager.getBitmapFilePath(descriptor);
    Bitmap bitmap = decodeBitmapFromFile(bitmapFilePath, mDeviceWidth, mDeviceHeight);
    return bitmap;
  }

  @Override
  public Bitmap loadImageBitmapFromCacheAsync(final ImageDescriptor descriptor) {
    // Lookup goes to the fragment map, then the memory cache, then a worker job. A stored null
    // reads like a missing entry, so a failed load is queued again on the next request.
    Bitmap bitmap = mImageDescriptorsToBitmap.get(descriptor);
    if (bitmap == null) {
      bitmap = mMemoryCache.get(descriptor);
      // The pending check keeps repeated calls from queuing the same descriptor again before the
      // first job's result has been posted back.
      if (bitmap == null && !mPendingDescriptors.contains(descriptor)) {
        mPendingDescriptors.add(descriptor);
        class LoadImageBitmap implements Runnable {
          @Override
          public void run() {
            // This runs on the worker thread and only hands the result on; all shared state is
            // changed later on the Handler's thread.
            Bitmap bitmap = loadImageBitmapFromCache(descriptor);
            notifyAboutFinishLoad(descriptor, bitmap);
          }
        }
        mExecutor.execute(new LoadImageBitmap());
      }
    }
    return bitmap;
  }

  @Override
  public Bitmap loadImageBitmapFromCacheOrNetwork(ImageDescriptor descriptor) {
    synchronized (LOCK) {
      Bitmap bitmap = null;
      String bitmapFilePath = mCacheManager.getBitmapFilePath(descriptor);
      boolean needFetchFromNetwork = false;
      boolean successFetchFromNetwork = true;
      // A cached file needs no network call, and successFetchFromNetwork stays true, so the file
      // is decoded straight away.
      if (!mCacheManager.hasBitmapInCache(descriptor)) {
        needFetchFromNetwork = true;
      }
      if (needFetchFromNetwork) {
        try {
          mNetworkClient.loadBitmap(descriptor, bitmapFilePath);
        } catch (NetworkUnavailableException e) {
          successFetchFromNetwork = false;
        } catch (LowConnectionException e) {
          successFetchFromNetwork = false;
        }
      }
      if (successFetchFromNetwork) {
        bitmap = decodeBitmapFromFile(bitmapFilePath, mDeviceWidth, mDeviceHeight);
      }
      return bitmap;
    }
  }

  @Override
  public Bitmap loadImageBitmapFromCacheOrNetworkAsync(final ImageDescriptor descriptor) {
    // Uses the same lookup and pending rules as loadImageBitmapFromCacheAsync, but the worker may
    // download the file first.
    Bitmap bitmap = mImageDescriptorsToBitmap.get(descriptor);
    if (bitmap == null) {
      bitmap = mMemoryCache.get(descriptor);
      if (bitmap == null && !mPendingDescriptors.contains(descriptor)) {
        mPendingDescriptors.add(descriptor);
        class LoadImageBitmapFromCacheOrNetwork implements Runnable {
          @Override
          public void run() {
            Bitmap bitmap = loadImageBitmapFromCacheOrNetwork(descriptor);
            notifyAboutFinishLoad(descriptor, bitmap);
          }
        }
        mExecutor.execute(new LoadImageBitmapFromCacheOrNetwork());
      }
    }
    return bitmap;
  }

  @Override
  public void cleanupFragmentCache() {
    // Drops only the strong per-fragment references; entries in the LRU memory cache and files on
    // disk are kept for later requests.
    mImageDescriptorsToBitmap.clear();
  }

  @Override
  public void registerOnLoadListener(OnLoadListener onLoadListener) {
    mOnLoadListeners.add(onLoadListener);
  }

  @Override
  public void unregisterOnLoadListener(OnLoadListener onLoadListener) {
    mOnLoadListeners.remove(onLoadListener);
  }

  /**
   * Notify all registered listeners about finished fetching
   *
   * @param descriptor
   */
  private void notifyAboutFinishLoad(final ImageDescriptor descriptor, final Bitmap bitmap) {
    //Invoke listener methods in UI thread
    class NotifyAboutFinishLoad implements Runnable {
      @Override
      public void run() {
        //Cache only if there is no download error
        if (bitmap != null) {
          // A null bitmap is never put into the LruCache, which rejects null values, but it is
          // still recorded in the map and still passed to the listeners.
          mMemoryCache.put(descriptor, bitmap);
        }
        //Add to mapping
        mImageDescriptorsToBitmap.put(descriptor, bitmap);
        //Remove descriptor from pending set
        mPendingDescriptors.remove(descriptor);
        //Notify about newly loaded bitmap
        for (OnLoadListener onLoadListener : mOnLoadListeners) {
          // Listeners run on the Handler's thread. Registering or unregistering inside
          // onFinishLoad would change the list during this loop and throw
          // ConcurrentModificationException.
          onLoadListener.onFinishLoad(DefaultImageManager.this, descriptor, bitmap);
        }
      }
    }
    mHandler.post(new NotifyAboutFinishLoad());
  }

  private static class MemoryCache extends LruCache<ImageDescriptor, Bitmap> {

    public MemoryCache(int maxSize) {
      super(maxSize);
    }

    @Override
    protected int sizeOf(ImageDescriptor key, Bitmap value) {
      // Entry size is given in kilobytes to match maxSize. A 1080x1920 ARGB_8888 bitmap is 8294400
      // bytes, which counts as 8100, and anything under 1024 bytes counts as 0.
      return value.getByteCount() / BYTES_IN_KILOBYTE;
    }

  }

}
