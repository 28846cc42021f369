/*
 * A singleton downloads a web site archive as a zip, unpacks it into a folder per ID under the
 * app's files directory, and answers path and existence queries about those folders. Download runs
 * an AsyncTask. onPreExecute marks the shared state as Processing. The background step rebuilds
 * the temp zip, downloads it with this manager as the progress listener, and clears, recreates and
 * fills the ID folder. onPostExecute resets the state to None and passes the boolean result to the
 * registered observer. Download progress reaches that same observer through onDownloadProgress.
 * Online URLs are looked up by ID in a map built from two resource string arrays.
 */
package jp.draralor.kikaku.jorudanstyle.common.website_archive;

import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.FileUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSMapUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSNetworkUtilInterface;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;
import jp.draralor.kikaku.jorudanstyle.common.zip.JDSZipUtil;

/***********************************************************************/
/*
 * Web サイトアーカイブ機能全般のManagerクラスです。
 * - Web サイトアーカイブファイルのZIPファイルのダウンロード、解凍を行います。
 * - アーカイブファイルの存在チェック、パス取得等のファイル操作機能を有します。
 */
public class JDSWebSiteArchiveManager implements JDSNetworkUtilInterface {

    /** singleton */
    private static final JDSWebSiteArchiveManager ourInstance = new JDSWebSiteArchiveManager();

    /** Webアーカイブのファイルパス */
    private static final String PATH_ARCHIVE = "WebSiteArchive";

    /** ZIPファイルのファイル名 */
    private static final String FILENAME_ZIP = "Temp.zip";

    /** Webアーカイブの状態 */
    private CommonUtil.State mState = CommonUtil.State.None;

    /** 通知を受けるオブジェクト */
    private JDSWebSiteArchiveManagerInterface mObserver;

    /**
     * singleton
     * @return JDSWebSiteArchiveManagerインスタンス
     */
    public static JDSWebSiteArchiveManager getInstance() {
        // One eagerly created instance, so the state and observer are shared by every caller.
        return ourInstance;
    }

    /**
     * constructor
     */
    private JDSWebSiteArchiveManager() {
    }

    /**
     * オンライン先のURLが保存された設定情報を取得します。
     * @return 設定情報
     */
    private HashMap<String /*key*/, String /*url*/> ConfigMap() {
        // The keys and values arrays are paired up by JDSMapUtil.StringArray2Map. The map is
        // rebuilt from resources on every call.
        String[] keys = JDSApplicationManager.getInstance().getApplicationContext().getResources().getStringArray(R.array.website_archive_keys);
        String[] values = JDSApplicationManager.getInstance().getApplicationContext().getResources().getStringArray(R.array.website_archive_values);
        HashMap<String, String> res = JDSMapUtil.StringArray2Map(keys, values);
        return res;
    }

    /**
     * 状態の設定
     * @param state 設定値
     */
    private void StateSet(final CommonUtil.State state) {
        this.mState = state;
    }

    /**
     * 状態の取得
     * @return 状態
     */
    public CommonUtil.State State() {
        return this.mState;
    }

    /**
     * 通知を受けるオブジェクトを設定します
     * @param observer 通知を受けるオブジェクト
     */
    public void ObserverSet(final JDSWebSiteArchiveManagerInterface observer) {
        this.mObserver = observer;
    }

    /**
     * 通知を受けるオブジェクトを取得します
     * @return 通知を受けるオブジェクト
     */
    public JDSWebSiteArchiveManagerInterface Observer() {
        return this.mObserver;
    }

    /**
     * 保存場所のRootを取得します
     * @return Root
     */
    private String PathArchiveRoot() {
        // パッケージ名を付けたディレクトリ名にする
        String packageName = JDSApplicationManager.getInstance().getApplicationContext().getPackageName();

        // The result has the form "<filesDir>/<packageName>-WebSiteArchive", so each app package
        // gets its own archive root inside its private files directory.
        String res = String.format("%s/%s",
                JDSApplicationManager.getInstance().getApplicationContext().getFilesDir().toString(),
                packageName + "-" + PATH_ARCHIVE);
        return res;
    }

    /**
     * 保存場所を取得します。
     * @param ID 端末保存される場合のID
     * @return 保存場所
     */
    public String PathArchive(final String ID) {
        String root = PathArchiveRoot();
        // For example, ID "abc" gives "<root>/abc". The ID is not checked, and String.format turns
        // a null ID into the text "null".
        String res = String.format("%s/%s", root, ID);
        return res;
    }

    /**
     * オンライン先のファイル格納先URLパスを取得します。
     * @param ID 識別子
     * @return ファイル格納先URL
     */
    public String PathOnlineURL(String ID) {
        HashMap<String /*key*/, String /*url*/> map = ConfigMap();
        // HashMap.get returns null when the ID is not one of the configured keys, and that null is
        // returned unchanged.
        String res = map.get(ID);
        return res;
    }

    /**
     * Web サイトアーカイブファイルのダウンロードを行います。
     */
    public void Download(final String ID, final String zipURL) {
        // Stops a second download while one is running. The state becomes Processing in
        // onPreExecute, which runs when the task is executed.
        if(State() == CommonUtil.State.Processing) {
            LogManager.i("state is processing.");
            return;
        }

        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected void onPreExecute() {
                StateSet(CommonUtil.State.Processing);
            }

            @Override
            protected Boolean doInBackground(final Void... params) {

                File archiveRootDir = new File(PathArchiveRoot()); // ファイル保存位置
                File zipFile = new File(PathArchiveRoot(), FILENAME_ZIP); // ZIPファイル

                // 古いファイルを削除して、新しいファイルを作成する
                LogManager.d(String.format("zip path[%s]", zipFile.getPath()));
                // Any zip left by an earlier run is removed first, so the download always writes
                // into a fresh empty file.
                FileUtil.delete(zipFile);
                FileUtil.mkdirs(archiveRootDir.getPath());

                try {
                    zipFile.createNewFile();
                }
                catch (IOException exp) {
                    exp.printStackTrace();
                    return false;
                }

                // ZIPファイルをダウンロードする
                LogManager.d(String.format("download[%s]", zipURL));
                // The singleton is passed as the listener, so progress reports come back through
                // onDownloadProgress and go on to the observer.
                boolean downloadRes = JDSNetworkUtil.downloadFile(getInstance(), zipURL, zipFile);
                if(downloadRes == false) {
                    LogManager.e(String.format("download failed[%s]", zipURL));
                    // Only the partial zip is removed here. The existing ID folder is still intact
                    // because it is cleared only after a successful download.
                    FileUtil.delete(zipFile);
                    return false;
                }
                LogManager.d("download complete.");

                // ファイル解凍
                File archiveDir = new File(PathArchive(ID)); // ファイル解凍位置

                LogManager.d(String.format("archive path[%s]", archiveDir.getPath()));

                // The old unpacked content is deleted before unzipping, so files from a previous
                // archive cannot stay mixed with the new ones.
                FileUtil.delete(archiveDir);
                FileUtil.mkdirs(archiveDir.getPath());

                LogManager.d("uncompress.");

                boolean uncompressRes = JDSZipUtil.uncompress(zipFile, archiveDir);
                if(uncompressRes == false) {
                    LogManager.e("umcompress failed.");
                    // After a failed unzip both the folder and the zip are removed, so
                    // PathArchiveIsEnable reports false for this ID afterwards.
                    FileUtil.delete(archiveDir);
                    FileUtil.delete(zipFile);
                    return false;
                }
                FileUtil.delete(zipFile);

                LogManager.d("uncompress complete.");

                // 戻り値
                return true;
            }

            @Override
            protected void onPostExecute(final Boolean result) {
                // The state is reset before the observer is notified, so an observer may start
                // another Download from inside onDownloadComplete without hitting the Processing
                // guard.
                StateSet(CommonUtil.State.None);
                if (mObserver != null) {
                    mObserver.onDownloadComplete(result);
                }
            }

        };
        // Uses the thread pool executor, so this task can run alongside other AsyncTasks instead
        // of waiting on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * アーカイブファイル削除します
     */
    public void ArchiveDelete() {
        // Deletes the whole root: the unpacked folder of every ID plus any leftover temp zip.
        FileUtil.delete(new File(PathArchiveRoot()));
    }

    /**
     * アーカイブファイルの存在チェックします。
     * @param ID 端末保存される場合のID
     * @return true: ファイルが存在する, false: ファイルが存在しない
     */
    public boolean PathArchiveIsEnable(final String ID) {
        String path = PathArchive(ID);
        File dir = new File(path);
        // Only checks that the folder exists, not what is in it. A failed unzip deletes the
        // folder, so that case reads as false.
        return dir.exists();
    }

    /**
     * ダウンロード進捗通知、JDSNetworkUtilInterfaceから呼び出されます
     * @param total 全container数
     * @param expected ダウンロード済みcontainer数
     */
    @Override
    public void onDownloadProgress(final int total, final int expected) {
        // Progress is dropped when no observer is registered.
        if(mObserver != null) {
            mObserver.onDownloadProgress(total, expected);
        }
    }
}
