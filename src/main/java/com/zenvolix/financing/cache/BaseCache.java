/*
 * Stores one JSON document per subclass in a file in the app's external cache directory, named by
 * getCacheName. saveWithTimestamp adds a timestamp field and writes through writeToFile, readCache
 * returns the file's JSON re-serialized, and isCacheValid reads that timestamp back to judge
 * whether the data is under 30 minutes old. cacheFile creates an empty file whenever it is
 * missing, so reads see an empty cache rather than no file.
 */
package com.zenvolix.financing.cache;

import android.content.Context;
import android.util.Log;

import com.zenvolix.financing.client.utils.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseCache {
    protected Context context;
    /**
     * Left null unless a subclass sets it; getMode then reports OVERWRITE.
     */
    protected Mode mode = null;

    public BaseCache(Context context) {

        this.context = context;
    }

    /**
     * 将内容写入缓存文件。OVERWRITE 模式下覆盖原内容，否则追加到文件末尾。
     */
    protected boolean writeToFile(String cacheString) {

        boolean written = true;
        File cacheFile = cacheFile();
        FileWriter writer = null;

        if (getMode().equals(Mode.OVERWRITE)) {
            Log.d("ProductCache", "IS OVERWRITE");
        } else {

            Log.d("ProductCache", "IS NOT OVERWRITE");
        }

        try {
            // The second argument is the append flag, true only in APPEND mode; in OVERWRITE mode
            // the old contents are truncated before writing.
            writer = new FileWriter(cacheFile, !getMode().equals(
                    Mode.OVERWRITE));
            writer.write(cacheString);
            writer.flush();
            writer.close();

        } catch (IOException e) {
            e.printStackTrace();

            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            // Returns false on any write failure; the caller only logs the result.
            written = false;
        }

        return written;
    }

    /**
     * 进行时间戳保存
     */
    public void saveWithTimestamp(String json, long timestamp) {
        try {
            // json must not be null; an empty string writes nothing and leaves the file untouched,
            // and text that is not a JSON object throws JSONException, which is logged with
            // nothing written.
            if (!json.equals("")) {
                JSONObject object = new JSONObject(json);
                object.put("timestamp", timestamp);
                if (writeToFile(object.toString())) {
                    Log.d("ProductCache", "generate cache success:"
                            + getCacheName());
                } else {
                    Log.d("ProductCache", "generate cache fail");
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public String readCache() {

        String cacheString = null;
        File cacheFile = cacheFile();

        BufferedReader bReader = null;
        try {
            FileReader reader = new FileReader(cacheFile);
            bReader = new BufferedReader(reader);
            StringBuilder sb = new StringBuilder();
            // Lines are joined without separators, which is harmless for JSON since newlines are
            // only whitespace between tokens.
            String s = bReader.readLine();
            while (s != null) {
                sb.append(s);
                s = bReader.readLine();
            }

            if (StringUtils.isEmpty(sb.toString())) {
                cacheString = "";
            } else {
                // Parsing and re-serializing validates the content and returns it in compact form.
                cacheString = new JSONObject(sb.toString()).toString();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (bReader != null) {
                try {
                    bReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Returns null when the file cannot be opened or read or holds invalid JSON, and an empty
        // string when it is empty.
        return cacheString;
    }

    /**
     * 获取缓存文件名
     */
    public abstract String getCacheName();

    public static File resolveExternalCacheDir(Context context) {

        // Context.getExternalCacheDir returns null when external storage is unavailable.
        return context.getExternalCacheDir();
    }

    private File cacheFile() {
        File cacheFile = new File(resolveExternalCacheDir(context),
                getCacheName());
        Log.d("ProductCache",
                "path = " + cacheFile.getAbsolutePath());

        // Creating the file here means readCache and isCacheValid find an empty file, not
        // FileNotFoundException, on first use; creation failures are only logged.
        if (!cacheFile.exists()) {
            try {
                cacheFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return cacheFile;

    }

    /**
     * 判断缓存是否有效
     *
     * @param now 时间戳
     */
    public boolean isCacheValid(double now) {
        boolean valid = false;
        File cacheFile = cacheFile();
        if (cacheFile.exists()) {
            String cacheString = readCache();
            if (cacheString != null && !cacheString.trim().equals("")) {
                JSONObject cacheJson;
                try {
                    cacheJson = new JSONObject(cacheString);
                    // optLong yields 0 when timestamp is missing, so with epoch-millisecond values
                    // of now such a cache counts as expired.
                    double cacheTime = cacheJson.optLong("timestamp");
                    // The limit is 1000 * 60 * 30 = 1,800,000 ms; for example, now = 2,000,000
                    // with cacheTime = 100,000 gives 1,900,000, so the cache is expired.
                    if (now - cacheTime > 1000 * 60 * 30) {
                        // 距缓存时间超过 30 分钟（毫秒计）则缓存失效
                        valid = false;
                    } else {
                        valid = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // 时间戳无法解析时仍视为有效
                    valid = true;
                }
            }
        }

        return valid;
    }

    public Mode getMode() {
        return mode == null ? Mode.OVERWRITE : mode;
    }

    public enum Mode {
        OVERWRITE, APPEND
    }

}
