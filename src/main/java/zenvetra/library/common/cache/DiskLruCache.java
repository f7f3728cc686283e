/*
 * Stores bitmaps as files in one directory, named by caller-supplied keys, and keeps an in-memory
 * map from key to file path; put and get synchronize on that map. CacheMgr writes Volley results
 * through put and reads them back through get. For local images, getLocal reuses an earlier scaled
 * copy found by file name, or else decodes the source file scaled toward a view size, and records
 * the result through put. Its Handler overload does this on a new thread and then posts message 1
 * with the cache key. _useCacheSize adds up the bytes written.
 */
package zenvetra.library.common.cache;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;

import zenvetra.library.common.utils.CommonFun;
import zenvetra.library.common.utils.Md5;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

public class DiskLruCache {
	private static final int s_bufferSize = 8192;
	
	private File _cacheDir;
	
	/**
	 * Starts at _cacheTotalSize when the directory has less usable space than that, and at zero
	 * otherwise. It grows by each written file's length.
	 */
	private long _useCacheSize;
	
	//缓存空间为10M
	private long _cacheTotalSize = 10 * 1024 * 1024;
	
	/**
	 * Only keys put during this process are listed. The map starts empty, so get misses files left
	 * from earlier runs, while getLocal still finds them by name.
	 */
	private HashMap<String,String> _linkMap;
	
	/**
	 * PNG is lossless, so Bitmap.compress ignores _compressQuality for it.
	 */
	private Bitmap.CompressFormat _compressFormat = Bitmap.CompressFormat.PNG;
	
	private int _compressQuality = 70;
	
	@SuppressLint("NewApi")
	public DiskLruCache(File cacheFile){
		_cacheDir = cacheFile;
		_linkMap = new HashMap<String, String>();
		long totalSpace = getUsableSpace(_cacheDir);
		if(totalSpace < _cacheTotalSize){
			CommonFun.showDebugMsg(null, "指定的缓存磁盘空间不够了!");
			_useCacheSize = _cacheTotalSize;
		}
		else{
			_useCacheSize = 0;
		}
	}
	
	@SuppressLint("NewApi")
	public static long getUsableSpace(File path) {
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
	        return path.getUsableSpace();
	    }
	    StatFs stats = new StatFs(path.getPath());
	    // The block size is widened to long before multiplying. For example, 4096-byte blocks
	    // times 1,000,000 blocks is 4,096,000,000, which is beyond int's range.
	    return (long)stats.getBlockSize() * stats.getAvailableBlocks();
	}
	
	/**
	 * A key already mapped is skipped. An entry is recorded only when compress reports success. A
	 * null bitmap or an I/O failure is logged and swallowed, and nothing is recorded or left on disk.
	 */
	public void put(String key, Bitmap bitmap){
		
		// The lock is held through the file write, so two threads putting one key write it only
		// once. A path also becomes visible to get only after its file is complete.
		synchronized (_linkMap) {
			
			if(_linkMap.get(key) != null){
				return;
			}
			
			try {
				
				String filePath = _cacheDir.getAbsolutePath() + "/" + key;
				
				if(writeBitmapToFile(bitmap, filePath)){
					_linkMap.put(key, filePath);
					_useCacheSize += new File(filePath).length();
					
					flushCache();
				}
			}  
			catch(FileNotFoundException e){
				CommonFun.showDebugMsg(true, "Exception", e.getMessage());
			} 
			catch (IOException e) {
				CommonFun.showDebugMsg(true, "Exception", e.getMessage());
			}
			catch (Exception e) {
				CommonFun.showDebugMsg(true, "Exception", e.getMessage());
			}
		}
	}
	
	/**
	 * Decodes the file at full size on each call, and returns null for an unmapped key.
	 */
	public Bitmap get(String key){
		synchronized (_linkMap) {
			String path = _linkMap.get(key);
			
			Bitmap bitmap = null;
			if(path != null){
				bitmap = BitmapFactory.decodeFile(path);
			}
			
			return bitmap;
		}
	}
	
	public Bitmap getLocal(String path, int viewWidth, int viewHeight){
		// Named by the MD5 of the cache key, as CacheMgr looks every key up on disk.
		String key = Md5.string2MD5(CacheMgr.getCacheKey(path, viewWidth, viewHeight));
		
		String cachePath = _cacheDir.getAbsolutePath() + "/" + key;
		Bitmap bitmap = null;
		
		// A stored copy was already scaled when it was written, so it is decoded as is.
		if(new File(cachePath).exists()){
			bitmap = BitmapFactory.decodeFile(cachePath);
		}
		else{
			bitmap = getLocalBitmap(path, viewWidth, viewHeight);
		}
		// Records the file in the map. put skips a key that is already mapped, and it logs a null
		// bitmap from a failed decode.
		put(key, bitmap);
		
		return bitmap;
	}
	
	public void getLocal(final Handler handler, final String path, final int viewWidth, final int viewHeight){
		new Thread(){
	        @Override
	        public void run() {
	        	super.run();
	        	getLocal(path, viewWidth, viewHeight);
	        	// The message is sent whether or not a bitmap was produced. CacheMgr tells the two
	        	// cases apart by looking the key up again.
	        	String key = CacheMgr.getCacheKey(path, viewWidth, viewHeight);
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = key;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	private void flushCache(){
	}
	
	private boolean writeBitmapToFile(Bitmap bitmap, String file) throws IOException, FileNotFoundException {
        OutputStream out = null;
        boolean written = false;
        try {
            out = new BufferedOutputStream(new FileOutputStream(file), s_bufferSize);
            written = bitmap.compress(_compressFormat, _compressQuality, out);
            return written;
        } finally {
            if (out != null) {
                out.close();
            }
            // An empty or partial file would be found by getLocal and never decode.
            if (!written) {
                new File(file).delete();
            }
        }
    }
	
	public static Bitmap getLocalBitmap(String src, int viewWidth, int viewHeight){
		Bitmap map = null;
		
		// A zero width or height turns scaling off, and the file is decoded at full size.
		if(viewHeight == 0 || viewWidth == 0){
			try{
				map = BitmapFactory.decodeFile(src);
			}
			catch(OutOfMemoryError ex){
				CommonFun.showDebugMsg(true, "OutOfMemoryError", ex.getMessage());
			}
			catch(Exception e){
				CommonFun.showDebugMsg(true, "Exception", e.getMessage());
			}
			
			return map;
		}
		
		try{
			BitmapFactory.Options options = new BitmapFactory.Options();
	        // This bounds-only pass fills outWidth and outHeight without allocating pixels.
	        options.inJustDecodeBounds = true;
	        
	        BitmapFactory.decodeFile(src, options);

	        int height = options.outHeight;
	        int width = options.outWidth;
	        
	        int inSample = 1;

	        if (height > viewHeight || width > viewWidth) {
	        	int heightRatio = Math.round((float) height / viewHeight);
	            int widthRatio = Math.round((float) width / viewWidth);

	            // Taking the smaller ratio keeps both sides at least about the view size. A 2000 x
	            // 3000 image for a 300 x 400 view gives widthRatio round(6.67) = 7 and heightRatio
	            // round(7.5) = 8, so the sample is 7, which the decoder may round down to a power
	            // of two. A side far below the view can round its ratio to 0, which the decoder
	            // treats as 1.
	            inSample = heightRatio < widthRatio ? heightRatio : widthRatio;
	            
	         }
	        
	        options.inJustDecodeBounds = false;
	        options.inSampleSize = inSample;
	        
	        map = BitmapFactory.decodeFile(src, options);
	        
		}
		catch(OutOfMemoryError ex){
			CommonFun.showDebugMsg(true, "OutOfMemoryError", ex.getMessage());
		}
		catch(Exception e){
			CommonFun.showDebugMsg(true, "Exception", e.getMessage());
		}
		
		return map;
	}
}
