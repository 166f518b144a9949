/*
 * Keeps an image disk cache under the image store directory within a size cap, using a per-key
 * reference count, a least-recently-used key order and a running byte total. Static addImage
 * registers a key, adds the file's size and posts MSG_TRIM_CACHE, so trimCache runs later on the
 * handler's thread; removeImage and clearCache delete files directly. trimCache drops other users'
 * folders and unreferenced files, evicts key folders chosen by age and count until a third of the
 * cap is freed, and writes the counts to ImgCache.dat. refCounts is the lock for the key
 * structures, while the size total uses the instance lock.
 */
package com.elviro.annetconsultation.ui;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;

import com.elviro.annetconsultation.util.StorageDirs;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DiskCache implements Serializable {
    /**
     * A key's files live in the folder cacheDir + userDirName + separator + key; files whose key
     * is absent from this map are deleted by deleteUnreferenced.
     */
    private Map<String, Integer> refCounts = new HashMap<String, Integer>(); // 键值 -> 引用计数
    /**
     * Index 0 is the least recently used key, because markRecentlyUsed moves a key to the end;
     * eviction reads the first three entries.
     */
    private List<String> keyOrder = new ArrayList<String>(); // 实现LRU
    private final String cacheDir = StorageDirs.getImageStoreDir() + File.separator;
    private final String indexFileName = "ImgCache.dat";
    /**
     * Running byte total kept by addSize and subtractSize rather than by scanning the disk; only
     * the refresh message recomputes it from the files.
     */
    private Double totalSize = 0.0;
    /**
     * Name of the current user's subfolder; when non-empty, trimCache deletes every other folder
     * under cacheDir.
     */
    private String userDirName = "";

    /**
     * Created eagerly when the class loads, which also creates the Handler below.
     */
    private static DiskCache instance = new DiskCache();

    private Message mMsg;
    final static int MSG_REFRESH_CACHE = 500;// 刷新缓存信息
    final static int MSG_TRIM_CACHE = 501;// 收缩缓存信息

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the instance, so
     * trimCache runs on that thread, not on the caller of addImage.
     */
    private Handler handler = new Handler() {

        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // totalSize is zeroed before recalculateSize because that method only adds to it.
                case MSG_REFRESH_CACHE:
                    totalSize = 0.0;
                    recalculateSize();// 重新统计缓存目录的大小
                    trimCache("");// 限制磁盘缓存大小，并清除旧文件(借助计数表)
                    break;
                // The key in msg.obj is the one just added; passing it keeps trimCache from
                // picking it as the second or third candidate and skips the first unreferenced
                // sweep.
                case MSG_TRIM_CACHE:
                    String excludedKey = (String) msg.obj;
                    trimCache(excludedKey);
                    break;
            }
        }
    };

    private DiskCache() {
        reset();
    }

    /**
     * Free bytes on external storage: available blocks times block size, e.g. 250000 blocks of
     * 4096 bytes give 1024000000.
     */
    private double availableStorageBytes() {
        double saveAvailableSpace;
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        saveAvailableSpace = availableBlocks * blockSize;
        return saveAvailableSpace;
    }

    /**
     * key must be non-null and non-empty; file is read only when increment is true. Returns true
     * even when the file is missing, in which case only the count and the order change.
     */
    public static boolean addImage(String key, String file, boolean increment,
                                   boolean duplicate) {
        if (instance.refCounts == null || key.isEmpty()) {
            return false;
        }

        instance.markRecentlyUsed(key);
        // A new key starts at 1; an existing key goes up only when duplicate is true, so re-adding
        // with duplicate false keeps its count.
        instance.incrementRef(key, duplicate);

        if (increment) {
            File myFile = new File(file);
            if (myFile != null && myFile.exists()) {
                instance.addSize(myFile.length());
                // The trim is queued rather than run here, so addImage returns before any
                // eviction.
                instance.postMessage(MSG_TRIM_CACHE, key);// 只有增加文件大小时，才触发trimCache
            }
        }

        return true;
    }

    /**
     * Deletes one file and lowers the total; refCounts and keyOrder keep the key until
     * removeMissingEntries finds its folder gone.
     */
    public static boolean removeImage(String file) {
        if (instance.refCounts == null || file.isEmpty()) {
            return false;
        }

        File myFile = new File(file);
        if (myFile != null && myFile.exists()) {
            instance.subtractSize(myFile.length());
            myFile.delete();
        }
        return true;
    }

    public static boolean clearCache() {
        File parentDirectory = new File(instance.cacheDir);
        if (parentDirectory.exists()) {
            // deleteRecursive at level 0 also deletes cacheDir itself, including the index file,
            // and subtracts each file's size; reset then clears counts, order and total.
            instance.deleteRecursive(parentDirectory, 0);
            instance.reset();
        }
        return true;
    }

    /**
     * Adds every file under cacheDir to totalSize; callers must zero it first.
     */
    private void recalculateSize() {
        File parentDirectory = new File(cacheDir);
        accumulateSize(parentDirectory, 0);
    }

    private void trimCache(String excludedKey) {
        double maxCacheSize;
        double cacheSize;
        double limit;
        String thirdKey;
        Integer firstCount;
        Integer secondCount;
        Integer thirdCount;
        String tmpKey2;
        boolean keyFound;
        int referenceIncrement;
        String cacheKey;
        String targPath;
        File targDir;

        // 计算最大的缓存尺寸
        maxCacheSize = 1024 * 1024 * 1024;
        // Example: with 600 MB free the cap becomes 300 MB and the eviction target limit below is
        // 100 MB; with 2 GB free the cap stays at 1073741824 bytes.
        double saveAvailableSpace = availableStorageBytes();
        cacheSize = saveAvailableSpace;
        if (cacheSize < maxCacheSize) { // 缩小缓存空间
            maxCacheSize = cacheSize / 2;
        }

        // 删除辅助用户目录（非当前用户）
        if (!userDirName.isEmpty()) {
            File mainCache = new File(cacheDir);
            File[] cacheDirs = mainCache.listFiles();
            if (cacheDirs != null) {
                int index = 0;
                int last = cacheDirs.length;
                if (last > 0) {
                    do {
                        File dir = cacheDirs[index];
                        if (dir.isDirectory()) {
                            // Folders of other users are removed whole; loose files other than
                            // ImgCache.dat are removed too, each subtracting its size.
                            if (!dir.getName().equals(userDirName)) { // 删除该目录下所有的内容
                                deleteRecursive(dir, 1);
                            }
                        } else if (!dir.getName().equals(indexFileName)) {
                            subtractSize(dir.length());
                            dir.delete();
                        }
                        index++;
                    } while (index < last);
                }
            }
        }

        // 删除不被任何引用的键值
        if (excludedKey.isEmpty()){
            removeMissingEntries();
            File userDirectory = new File(cacheDir + userDirName + File.separator);
            deleteUnreferenced(userDirectory, 1);
        }

        // 删除不需要的文件(大小不足不执行)
        limit = maxCacheSize / 3;
        cacheSize = getTotalSize();
        if (cacheSize > maxCacheSize) {
            // 删除不被任何对象引用的键值
            removeMissingEntries();
            File userDirectory = new File(cacheDir + userDirName + File.separator);
            deleteUnreferenced(userDirectory, 1);
            // referenceIncrement is the count threshold used when at most one key remains in
            // keyOrder; it grows in steps of 5 until some key qualifies.
            referenceIncrement = 5;
            double evictedSize;
            evictedSize = cacheSize - getTotalSize();

            // Each pass removes a key, raises referenceIncrement by 5, or ends the loop when no other key remains.
            while (evictedSize < limit) {
                synchronized (refCounts) {
                    int size = keyOrder.size();

                    if (size <= 1) {
                        // 选择引用计数不超过referenceIncrement的键值，跳过唯一的LRU键值
                        tmpKey2 = size > 0 ? keyOrder.get(0) : excludedKey;
                        keyFound = false;
                        cacheKey = "";
                        Iterator<Map.Entry<String, Integer>> iter = refCounts.entrySet().iterator();
                        while (iter.hasNext()) {
                            Map.Entry<String, Integer> entry = iter.next();
                            if (entry.getValue() <= referenceIncrement && !entry.getKey().equals(tmpKey2)) {
                                keyFound = true;
                                cacheKey = entry.getKey();
                                break;
                            }
                        }

                        // 检查下一个稍大的引用计数
                        if (!keyFound) {
                            // Stops when nothing but the protected key is left; otherwise the
                            // threshold is raised and the search retried on the next pass.
                            if (refCounts.isEmpty() || (refCounts.size() == 1 && refCounts.containsKey(tmpKey2))) {
                                break;
                            }
                            referenceIncrement += 5;
                        }
                    } else {
                        // 在最久未使用的前三个键值中优先选择引用次数最小的
                        cacheKey = keyOrder.get(0);
                        tmpKey2 = keyOrder.get(1);
                        thirdKey = "";
                        if (size > 2) {
                            thirdKey = keyOrder.get(2);
                        }

                        firstCount = refCounts.containsKey(cacheKey) ? refCounts.get(cacheKey) : 0;
                        secondCount = refCounts.containsKey(tmpKey2) ? refCounts.get(tmpKey2) : 0;
                        thirdCount = 0;
                        if (!thirdKey.isEmpty()) {
                            thirdCount = refCounts.containsKey(thirdKey) ? refCounts.get(thirdKey) : 0;
                        }

                        // Example: order a, b, c, d with counts 4, 2, 1 picks c, since min(2,1) <=
                        // 4, 1 <= 2 and four keys exist; counts 1, 3, 5 keep a because min(3,5) >
                        // 1. With exactly two keys the third count is 0, so a is always chosen.
                        if (java.lang.Math.min(secondCount, thirdCount) <= firstCount) {
                            if (thirdCount <= secondCount) {
                                if (thirdCount > 0 && size > 3 && !excludedKey.equals(thirdKey)) {
                                    cacheKey = thirdKey;
                                } else if (secondCount > 0 && size > 2 && !excludedKey.equals(tmpKey2)) {
                                    cacheKey = tmpKey2;
                                }
                            } else if (size > 2 && !excludedKey.equals(tmpKey2)) {
                                cacheKey = tmpKey2;
                            }
                        }
                    }

                    // 删除选中键值对应的目录
                    if (!cacheKey.isEmpty()) {
                        keyOrder.remove(cacheKey);
                        refCounts.remove(cacheKey);
                        targPath = cacheDir + userDirName + File.separator + cacheKey + File.separator;
                        targDir = new File(targPath);
                        deleteRecursive(targDir, 1);
                        evictedSize = cacheSize - getTotalSize();
                    }
                }
            }
        }

        // write update reference index file
        saveIndex();
    }

    /**
     * Synchronized so that concurrent callers do not interleave on the shared mMsg field between
     * obtain and send.
     */
    private final synchronized void postMessage(int what, String obj) {
        mMsg = Message.obtain();
        mMsg.what = what;
        mMsg.obj = obj;
        instance.handler.sendMessage(mMsg);
    }

    /**
     * 函数以任意递深删除整个目录
     * rootLevel用于标识是否检测目录是否为空
     */
    private void deleteRecursive(File parentDirectory, int rootLevel) {

        // Each deleted file is subtracted from totalSize; below the root an empty folder is
        // deleted at once and the loop is skipped.
        if (parentDirectory.isFile()) {
            subtractSize(parentDirectory.length());
            parentDirectory.delete();
        } else if (parentDirectory.isDirectory()) {
            File[] filePaths = parentDirectory.listFiles();

            if ((filePaths == null || filePaths.length == 0) && rootLevel > 0) {
                parentDirectory.delete();
                return;
            }

            for (int i = 0, len = filePaths.length; i < len; i++) {
                deleteRecursive(filePaths[i], rootLevel + 1);
            }
            // The folder is deleted after its contents, also at level 0, so when called on
            // cacheDir it removes the cache folder itself.
            parentDirectory.delete();// 删除父目录下所有的文件
        }
    }

    private void accumulateSize(File parentDirectory, int rootLevel) {
        if (parentDirectory.isFile()) {// 文件获取文件大小
            addSize(parentDirectory.length());
        } else if (parentDirectory.isDirectory()) {// 目录递归统计子文件
            File[] filePaths = parentDirectory.listFiles();

            // Empty folders below the root are deleted during the scan; the root itself is never
            // deleted here.
            if ((filePaths == null || filePaths.length == 0) && rootLevel != 0) {
                parentDirectory.delete();// 删除空目录
                return;
            }

            for (int i = 0, len = filePaths.length; i < len; i++) {
                accumulateSize(filePaths[i], rootLevel + 1);
            }
        }
    }

    /**
     * Files are deleted only when isUnreferenced finds their key absent from refCounts; folders
     * emptied by the sweep are deleted afterwards when rootLevel > 0, which includes the user
     * folder passed in at level 1.
     */
    private void deleteUnreferenced(File parentDirectory, int rootLevel) {
        if (parentDirectory.isFile()) {// 删除单个文件(根据文件路径)
            String path = parentDirectory.getPath();
            if (isUnreferenced(path)) {
                subtractSize(parentDirectory.length());
                parentDirectory.delete();
            }
            return;
        } else if (parentDirectory.isDirectory()) {

            File[] filePaths = parentDirectory.listFiles();
            if ((filePaths == null || filePaths.length == 0)
                    && rootLevel > 0) {
                parentDirectory.delete();// 删除空目录
                return;
            }

            for (int i = 0, len = filePaths.length; i < len; i++) {
                deleteUnreferenced(filePaths[i], rootLevel + 1);
            }

            // 深度遍历删除后再次检查目录是否为空
            filePaths = parentDirectory.listFiles();
            if ((filePaths == null || filePaths.length == 0)
                    && rootLevel > 0) {
                parentDirectory.delete();// 删除空目录
                return;
            }
        }
    }

    private boolean isUnreferenced(String filePath) {
        String cacheKey;
        boolean result;

        String mainKey = cacheDir + userDirName + File.separator;
        // Example: with userDirName u1, the file <cacheDir>u1/k42/p.jpg gives key k42, while
        // <cacheDir>u1/k42/s/p.jpg gives k42/s; a file directly inside u1 has endIndex below
        // startIndex and is kept.
        int startIndex = filePath.indexOf(mainKey) + mainKey.length();
        int endIndex = filePath.lastIndexOf(File.separator);

        if (endIndex > startIndex) {
            cacheKey = filePath.substring(startIndex, endIndex);
            if (refCounts.get(cacheKey)==null){
                result = true;
            } else {
                result = false;
            }
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Counts never decrease here; eviction removes a key outright.
     */
    private final void incrementRef(String k, boolean doIncrement) {
        synchronized (refCounts) {
            Integer r = refCounts.get(k);
            if (r == null) {
                refCounts.put(k, 1);
            } else if (doIncrement) {
                refCounts.remove(k);
                refCounts.put(k, r + 1);
                return ;
            }
        }
    }

    /**
     * Moving to the end makes index 0 the least recent, and each key is listed at most once.
     */
    private final void markRecentlyUsed(String key) {
        synchronized (refCounts) {
            int index = keyOrder.indexOf(key);
            if (index >= 0) {
                keyOrder.remove(index);
                keyOrder.add(key);
            } else {
                keyOrder.add(key);
            }
        }
    }

    /**
     * 根据refCounts里面引用的文件名，
     * 遍历目录中不存在的文件，
     * 从refCounts中删除改键值，
     * 并删除空目录
     */
    private void removeMissingEntries() {// 删除多余的键
        // Keys whose folder is gone are collected first and removed after the iteration, since
        // removing from the map while iterating its key set can throw
        // ConcurrentModificationException. An existing empty folder is deleted but its key stays
        // until the next call.
        synchronized (refCounts) {
            String aKey;
            File directory;
            File[] files;
            String path;
            int fl;
            List<String> missing = new ArrayList<String>();

            // 获取所有不存在的键值
            Set<String> keys = refCounts.keySet();
            Iterator<String> iter = keys.iterator();
            while (iter.hasNext()) {
                aKey = iter.next();
                path = cacheDir + userDirName + File.separator + aKey;
                directory = new File(path);
                if (!directory.exists()) {
                    missing.add(aKey);
                } else {
                    files = directory.listFiles();
                    if (files == null || files.length == 0) {
                        directory.delete();// 删除空目录
                    }
                }
            }

            // 删除所有不存在的键值
            fl = missing.size();
            for (int i = 0; i < fl; i++) {
                refCounts.remove(missing.get(i));
            }
            missing.clear();
        }
    }

    /**
     * Only refCounts is written, not keyOrder; each entry becomes key@count; so {k1=2, k2=1} gives
     * k1@2;k2@1; in HashMap order. The file is overwritten each time and any exception is only
     * printed.
     */
    private void saveIndex() {// 保存 refCounts 到文件
        File myFile;
        String temp = "";

        synchronized (refCounts) {
            Set<String> keys = refCounts.keySet();
            Iterator<String> iter = keys.iterator();
            while (iter.hasNext()) {
                String aKey = iter.next();
                temp += aKey + "@" + refCounts.get(aKey) + ";";
            }
        }
        try {
            myFile = new File(cacheDir + indexFileName);
            if (myFile == null || !myFile.exists()) {
                myFile.createNewFile();
            }
            FileOutputStream fos;
            fos = new FileOutputStream(myFile);
            fos.write(temp.getBytes());
            fos.close();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Size updates lock this instance, separate from the refCounts lock used for keys.
     */
    private final void addSize(long val) {
        synchronized (this) {
            double vd = val;
            totalSize += vd;
        }
    }

    private final void subtractSize(long val) {
        synchronized (this) {
            double vd = val;
            totalSize -= vd;
            // Clamped at zero, e.g. a total of 100 minus 150 gives 0, since a file added with
            // increment false can still be subtracted by removeImage.
            if (totalSize < 0) {
                totalSize = 0.0;
            }
        }
    }

    private final Double getTotalSize() {
        Double v = 0.0;
        synchronized (this) {
            v = totalSize;
        }
        return v;
    }

    /**
     * 清空所有缓存记录
     */
    private void reset() {
        // Clears only memory state; files on disk and ImgCache.dat are left as they are.
        refCounts.clear();
        keyOrder.clear();
        totalSize = 0.0;
    }
}
