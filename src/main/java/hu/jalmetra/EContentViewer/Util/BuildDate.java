package hu.jalmetra.EContentViewer.Util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Build time of the installed package.
 */
public class BuildDate {

    /**
     * Time of the package's classes.dex entry (epoch ms), or the package file's time when it
     * cannot be read (0 without a package file).
     */
    public static long get(Context context) {
        ApplicationInfo ai = context.getApplicationInfo();
        try {
            ZipFile zf = new ZipFile(ai.sourceDir);
            try {
                ZipEntry ze = zf.getEntry("classes.dex");
                if (ze != null) {
                    return ze.getTime();
                }
            } finally {
                zf.close();
            }
        } catch (Exception e) {
            // not a readable package: use the file's time below
        }
        return ai.sourceDir == null ? 0 : new File(ai.sourceDir).lastModified();
    }
}
