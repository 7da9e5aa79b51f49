/*
 * Static helpers used across the framework: a string emptiness test, turning a cursor row into
 * ContentValues, expanding SQL placeholders for log output, date formatting, and a recursive asset
 * copier. The copier walks the asset tree depth first: copyAssets starts at the asset root,
 * copyAssetFolder lists each level and treats an entry as a folder when it has children, and
 * copyAssetFile streams one entry to disk. Failures are logged under TAG and skipped, so a partial
 * copy still returns normally.
 */
package hu.jalmetra.EContentViewer.Util;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Small helpers of the framework.
 */
public class Toolkit {

    private static final String TAG = "Toolkit";

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * The cursor's current row, each column with its SQLite type.
     */
    public static ContentValues convertToContentValues(Cursor cursor) {
        ContentValues cv = new ContentValues();
        // Columns are read in cursor order; if two columns share a name, the later one wins
        // because put replaces the earlier value.
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            String column = cursor.getColumnName(i);
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_INTEGER:
                    cv.put(column, cursor.getLong(i));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    cv.put(column, cursor.getDouble(i));
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    cv.put(column, cursor.getBlob(i));
                    break;
                case Cursor.FIELD_TYPE_NULL:
                    cv.putNull(column);
                    break;
                // FIELD_TYPE_STRING lands here and is read as text.
                default:
                    cv.put(column, cursor.getString(i));
                    break;
            }
        }
        return cv;
    }

    /**
     * The statement with each '?' replaced by its quoted argument, for the log only.
     */
    public static String getSqlForLogging(String sql, ArrayList<String> args) {
        StringBuilder sb = new StringBuilder();
        int arg = 0;
        for (int i = 0; i < sql.length(); i++) {
            char c = sql.charAt(i);
            // Placeholders beyond the supplied args, or all of them when args is null, stay as
            // '?'; for example "a=? AND b=?" with ["1"] gives "a='1' AND b=?".
            if (c == '?' && args != null && arg < args.size()) {
                sb.append('\'').append(args.get(arg++)).append('\'');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Formats epoch milliseconds; a null format means "yyyy-MM-dd HH:mm:ss".
     */
    public static String dateStringFromLong(long time, String format) {
        // A new formatter is built on each call, using the default locale and time zone.
        return new SimpleDateFormat(format == null ? "yyyy-MM-dd HH:mm:ss" : format).format(new Date(time));
    }

    /**
     * Copies every asset, folders included, under destDir, overwriting older copies.
     */
    public static void copyAssets(Context context, String destDir) {
        copyAssetFolder(context.getAssets(), "", new File(destDir));
    }

    private static void copyAssetFolder(AssetManager assets, String path, File dest) {
        String[] names;
        try {
            names = assets.list(path);
        } catch (IOException e) {
            Log.d(TAG, "cannot list assets: " + path);
            return;
        }
        if (names == null) {
            return;
        }
        dest.mkdirs();
        for (String name : names) {
            // At the root the path is empty, so names are used bare; deeper down they are joined
            // with '/', for example "web" then "web/img.png".
            String assetPath = path.length() == 0 ? name : path + "/" + name;
            String[] children;
            try {
                children = assets.list(assetPath);
            } catch (IOException e) {
                children = null;
            }
            // An entry with children is recursed into with its own subdirectory; every other entry
            // goes to copyAssetFile.
            if (children != null && children.length > 0) {
                copyAssetFolder(assets, assetPath, new File(dest, name));
            } else {
                copyAssetFile(assets, assetPath, new File(dest, name));
            }
        }
    }

    private static void copyAssetFile(AssetManager assets, String assetPath, File dest) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = assets.open(assetPath);
            out = new FileOutputStream(dest);
            // Copies in 8 KB chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            // An empty folder lists no children and cannot be opened as a file.
            Log.d(TAG, "cannot copy asset: " + assetPath);
        } finally {
            // Runs whether or not the copy failed, so opened streams are released.
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (IOException e) {
                Log.d(TAG, "cannot close: " + assetPath);
            }
        }
    }
}
