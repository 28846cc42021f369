/*
 * Handles filesystem chores: creating a directory tree or a path's parent, deleting a file or a
 * whole tree, describing a path, and turning a File into a Uri another app can open. On newer
 * platforms the share Uri needs the application context from JDSApplicationManager, so its init
 * must have run first.
 */
package jp.draralor.kikaku.jorudanstyle.common;

import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.IOException;

/**
 * ファイルに関する基本操作機能.
 */

public class FileUtil {

    /**
     * Share ExternalStorage Path
     */
    public static final String EXTERNAL_SHARE_PATH = "ExternalShare";

    /**
     * サブディレクトリを含むディレクトリ構造を作成する.
     *
     * @param dir 作成するディレクトリ名
     * @return 作成に成功した場合、または既に存在する場合はtrue
     */
    public static boolean mkdirs(String dir) {
        File f = new File(dir);
        // An existing path counts as success without further checks, so repeated calls return
        // true.
        boolean ret = f.exists();
        if (!ret) {
            ret = f.mkdirs();
        }
        return ret;
    }

    /**
     * 指定したパスの親ディレクトリを作成する.
     *
     * @param dir 対象のパス
     * @return 作成に成功した場合、または既に存在する場合はtrue
     */
    public static boolean mkdirsParent(String dir) {
        File f = new File(dir);
        // Only the parent is created; the last path element itself is left alone.
        f = new File(f.getParent());
        boolean ret = f.exists();
        if (!ret) {
            ret = f.mkdirs();
        }
        return ret;
    }

    /**
     * 指定したディレクトリ/ファイルを削除する.
     *
     * @param f 削除するファイル
     * @return 削除に成功した場合はtrue
     */
    public static boolean delete(File f) {
        // A null or missing file counts as already deleted and returns true.
        boolean ret = true;
        if (f != null && f.exists()) {
            // Children are deleted depth-first before the directory itself, because a non-empty
            // directory cannot be removed.
            if (f.isDirectory()) {
                String[] dirName = f.list();
                for (int i = 0; i < dirName.length; ++i) {
                    ret = delete(new File(f, dirName[i]));
                    // The first failure stops the walk and returns false, leaving the remaining
                    // entries in place.
                    if (!ret) {
                        return ret;
                    }
                }
            }
            ret = f.delete();
        }
        return ret;
    }

    /**
     * ファイルの種別とパスを文字列にして返す
     *
     * @param file ファイルオブジェクト
     * @return "TYPE[F] PATH[...]" または "TYPE[D] PATH[...]" の文字列、失敗時は "ERR"
     */
    public static String description(File file) {
        String s = "ERR";

        String type = "F";
        if (file.isDirectory()) {
            type = "D";
        }

        String filepath;
        try {
            // Canonical resolution can touch the filesystem; if it fails, the method returns
            // "ERR".
            filepath = file.getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();

            return s;
        }

        s = String.format("TYPE[%s] PATH[%s]", type, filepath);

        return s;
    }

    /**
     * 外部連携用のUriを返す.
     *
     * @param file 操作対象
     * @return 外部連携に対するファイルのUri
     */
    public static Uri File2ShareUri(File file) {
        Uri uri;
        if (Build.VERSION.SDK_INT < 24) {
            uri = Uri.fromFile(file);
        } else {
            // The authority is the package name plus ".fileprovider", so package a.b gives
            // a.b.fileprovider; a provider with that authority must be declared in the manifest.
            uri = FileProvider.getUriForFile(
                    JDSApplicationManager.getInstance().getApplicationContext(),
                    JDSApplicationManager.getInstance().getApplicationContext().getPackageName() + ".fileprovider",
                    file);
        }

        return uri;
    }

}
