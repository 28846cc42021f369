/*
 * Deletes map tile data from the app's internal files directory: the osm_tiles entry plus every
 * entry whose name starts with hazard_tiles_. files() gathers these targets and run() passes each
 * one to FileUtil.delete, logging its index, the delete result and a description. When nothing is
 * found, run logs a single line and returns.
 */
package jp.draralor.kikaku.jorudanstyle.common.filecleanup;

import android.content.Context;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;

import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.FileUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;

public class JDSFileCleanupManager {

    private static final JDSFileCleanupManager ourInstance = new JDSFileCleanupManager();
    public static JDSFileCleanupManager getInstance() { return ourInstance; }
    private JDSFileCleanupManager() {}

	// 実行
	public void run( Context context ) {

		final ArrayList<File> files = files(context);
		if( CommonUtil.isListEmpty(files) ) {
			LogManager.i("files is empty.");
			return;
		}
		for( int idx = 0; idx < files.size(); idx++ ) {
			final File file = files.get(idx);
			final boolean deleteRes = FileUtil.delete(file);
			// The description is taken after the delete attempt, so it reflects the file's state
			// afterwards.
			final String desc = FileUtil.description(file);
			LogManager.i(String.format("NO[%d] DELETE[%s] %s", idx, Boolean.toString(deleteRes), desc));
		}
	}
	// クリーンアップ対象ファイルを取得
	public ArrayList<File> files( Context context ) {

		// The base tile entry, if present, is always first in the list, followed by hazard entries
		// in listFiles order.
		ArrayList<File> res = new ArrayList<File>();
		{
			File file = FileTileBase(context);
			if( file != null ) {
				res.add(file);
			}
		}
		ArrayList<File> array = FilesTileHazard(context);
		if( !CommonUtil.isListEmpty(array) ) {
			res.addAll(array);
		}
		return res;
	}

	// 地図ベースタイルファイルを取得
	private File FileTileBase( Context context ) {

        final String TILE_BASE_DIR_NAME = "osm_tiles";
		File res = new File(context.getFilesDir(), TILE_BASE_DIR_NAME);
		// A missing directory yields null, which files() skips.
		if( !res.exists() ) {
			res = null;
		}
		return res;
	}
	// ハザードタイルファイルを取得
	private ArrayList<File> FilesTileHazard( Context context ){

        final String TILE_HAZARD_DIR_NAME_PREFIX = "hazard_tiles_";
        FilenameFilter filter = new FilenameFilter() {
			@Override
			public boolean accept( File dir, String name ){
				return name.startsWith(TILE_HAZARD_DIR_NAME_PREFIX);
			}
		};
		ArrayList<File> res = new ArrayList<File>();
		// listFiles returns null when the files directory cannot be listed; both that case and an
		// empty array leave res as an empty list.
		File[] files = context.getFilesDir().listFiles(filter);
		if( files == null ) {
            ;
		} else if( files.length == 0 ) {
            ;
		} else {
			// Copied into an ArrayList because Arrays.asList gives a fixed-size view and the
			// return type is ArrayList.
			res = new ArrayList<File>(Arrays.asList(files));
		}
		return res;
	}
}
