/*
 * Keeps decoded bitmaps in a memory LRU sized to a third of the heap, backed by a DiskLruCache,
 * and serves both Volley's ImageLoader and requests for local image files. Volley reads and writes
 * through getBitmap and putBitmap, and each put goes to memory and to disk. Local loads run one at
 * a time: getLocalBitmap starts a background decode in DiskLruCache and queues later distinct
 * requests. handleMessage then reports the finished load from its disk copy and starts the next
 * queued one. A non-null _localLs marks that a load is in flight.
 */
package zenvetra.library.common.cache;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

import zenvetra.library.common.utils.CommonFun;
import zenvetra.library.common.utils.Md5;
import zenvetra.library.common.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CacheMgr extends Handler implements ImageLoader.ImageCache{

	private static CacheMgr _instance;
	private LruCache<String, Bitmap> _cache;
	private String _cacheDir;
	private List<CacheInfo> _waitCacheList;
	private DiskLruCache _diskCache;
	private OnBitmapListener _localLs;
	
	/**
	 * The first successful call fixes the directory for the life of the process, and later calls
	 * ignore cacheDir. A null cacheDir before that returns null rather than an instance.
	 */
	public static CacheMgr getInstance(String cacheDir){
		if(_instance == null){
			if(cacheDir == null){
				return null;
			}
			else{
				_instance= new CacheMgr(cacheDir);
				return _instance;
			}
		}
		else{
			return _instance;
		}
	}
	
	/**
	 * Handler's no-argument constructor binds to the current thread's looper, so handleMessage
	 * runs on the thread that first calls getInstance.
	 */
	private CacheMgr(String cacheDir){
		_cacheDir = cacheDir;
		File file = new File(_cacheDir);
		if(!file.exists()){
			file.mkdirs();
		}
		
		_diskCache = new DiskLruCache(file);
		_waitCacheList = new ArrayList<CacheMgr.CacheInfo>();
		// A 96 MB heap gives 98304 here and a capacity of 32768, in kilobytes as sizeOf counts.
		final int maxMemory = (int)(Runtime.getRuntime().maxMemory() / 1024);
		final int cacheSize = maxMemory / 3;
		_cache = new LruCache<String, Bitmap>(cacheSize){
			
	         @SuppressLint("NewApi")  
			@Override   
	         protected int sizeOf(String key, Bitmap bitmap) {   
	             // 在每次存入缓存的时候调用   
	             if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1){
	            	 return bitmap.getByteCount() / 1024;   
	             }   
	             else{
	            	 return bitmap.getRowBytes() * bitmap.getHeight() / 1024;   
	             }
	         }   
	    };
		
	}

	@Override
	public Bitmap getBitmap(String url) {
		return getBitmapFromCache(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		addBitmapToCache(url, bitmap);
	}
	
	/**
	 * A hit in memory or on disk is delivered at once. On a miss with no load in flight, this
	 * listener becomes the current one and a decode thread starts. On a miss while a load is
	 * running, the request waits in _waitCacheList.
	 */
	public void getLocalBitmap(OnBitmapListener ls, String path, int viewWidth, int viewHeight){
		if(_localLs == null){
			String key = getCacheKey(path, viewWidth, viewHeight);
			Bitmap bitmap = getBitmapFromCache(key);
			if(bitmap == null){
				_localLs = ls;
				_diskCache.getLocal(this, path, viewWidth, viewHeight);
			}
			else{
				ls.onSuccess(bitmap);
				_localLs = null;
			}
		}
		else{
			boolean isQueued = false;
			String key = getCacheKey(path, viewWidth, viewHeight);
			Bitmap bitmap = getBitmapFromCache(key);
			if(bitmap == null){
				// A key already waiting is not queued again, so only the first listener queued for
				// a given path and size is called.
				for(CacheInfo info : _waitCacheList){
					String theKey = getCacheKey(info._path, info._width, info._height);
					if(key.equals(theKey)){
						isQueued = true;
						break;
					}
				}
				
				if(!isQueued){
					CacheInfo info = new CacheInfo();
					info._ls = ls;
					info._path = path;
					info._width = viewWidth;
					info._height = viewHeight;
					_waitCacheList.add(info);
				}
			}
			else{
				ls.onSuccess(bitmap);
			}
				
		}
	}
	
	public void addBitmapToCache(String key, Bitmap bitmap) {
		if(StringUtils.isNullOrEmpty(key) || bitmap == null)
			return;
		
		// Only a key absent from memory is written, so a repeated put neither replaces the memory
		// entry nor rewrites the disk file.
		if(_cache != null && _cache.get(key) == null){
			_cache.put(key, bitmap);
			CommonFun.showDebugMsg("cache", "Size:" + _cache.size());
			// Volley's keys hold '/' and ':', so the file is named by their MD5.
			_diskCache.put(Md5.string2MD5(key), bitmap);
		}
	}
	
	/**
	 * A disk hit is decoded from its file on every call and is not moved into memory.
	 */
	public Bitmap getBitmapFromCache(String key) {

		Bitmap b = null;
		if(_cache != null){
			b = _cache.get(key);
		}

		if(_diskCache != null && b == null){
			b = _diskCache.get(Md5.string2MD5(key));
		}
		
		return b;
	}
	
	public void clearCache(){
		if(_cache != null){
			// A target size below zero makes trimToSize evict every entry.
			_cache.trimToSize(-1);
			_cache.evictAll();
		}
	}
	
	@Override
	public void handleMessage(Message msg) {
		if(msg != null && _localLs != null){

			// Message 1 is posted by the thread in DiskLruCache.getLocal and carries the cache
			// key. getBitmapFromCache hashes that key again to find the file the thread wrote. A
			// null result, from a missing or undecodable source, goes to onError.
			if(msg.what == 1){
				String key = msg.obj.toString();
				
				Bitmap b = getBitmapFromCache(key);
				if(b == null){
					_localLs.onError("文件未找到!");
				}
				else{
					_localLs.onSuccess(b);
				}
				
				// Cleared before the next start so that the queued listener can take its place.
				// With an empty queue, the next getLocalBitmap starts its load directly.
				_localLs = null;
				
				if(_waitCacheList.size() > 0){
					CacheInfo info = _waitCacheList.get(0);
					_localLs = info._ls;
					_diskCache.getLocal(this, info._path, info._width, info._height);
					_waitCacheList.remove(0);
				}
				
			}
		}
	}
	
	/**
	 * MD5 of "path_width_height", so one file at two view sizes is cached twice. The key's own MD5
	 * is the file name on disk.
	 */
	public static String getCacheKey(String path, int viewWidth, int viewHeight){
		StringBuilder key = new StringBuilder();
		key.append(path);
		key.append("_");
		key.append(viewWidth);
		key.append("_");
		key.append(viewHeight);
		
		return Md5.string2MD5(key.toString());
	}
	
	private class CacheInfo{
		OnBitmapListener _ls;
		String _path;
		int _width;
		int _height;
	}
	
	public interface OnBitmapListener{
		public void onSuccess(Bitmap bitmap);
		public void onError(String content);
	}
}
