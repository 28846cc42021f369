/*
 * Keeps the rail map node list in sync with a server and caches it in memory and in an app-private
 * JSON file. load compares the version stored through DataVersionManager with the one from
 * WebVersionLoader. It then either reuses the cache, or posts a request, converts the reply, and
 * writes the new version and the node file. loadAsync runs load on a background thread and uses
 * the static state flag to refuse overlapping runs. All members are static, so nodeList and state
 * are shared across the app.
 */
package jp.draralor.kikaku.jorudanstyle.common.norikae;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.WebVersionLoader;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NodeListDataLoader {
    /**
     * Short JSON keys shared by JSONToList and ListToJSON, so the cache file and the server reply
     * use the same field names.
     */
    private static final String KEY_NAME = "N";
    private static final String KEY_NAMEVIEW = "V";
    private static final String KEY_LATLON = "LL";
    private static final String KEY_NAMEFORROUTESEARCH = "NR";
    private static final String KEY_TYPENAME = "T";

    public static final String FileName = "GetAllNodeList.json";
    public static final String JSONKeyNodes = "Nodes";

    /**
     * Either None or Processing; it is set only by init and loadAsync's callbacks.
     */
    private static CommonUtil.State state = CommonUtil.State.None;

    /**
     * In-memory copy shared by all callers. It stays null until a file read or download succeeds,
     * and load returns it directly when the versions match.
     */
    public static List<RMNode> nodeList = null;

    /**
     * Appended to the dataname sent to the server, as in "<dataname>-ja-JP", so changing it before
     * load selects another language.
     */
    public static String Langi18n = "ja-JP";

    public static void init() {
        state = CommonUtil.State.None;
    }

    public static CommonUtil.State getState() {
        return state;
    }

    public static List<RMNode> load(Context context) {
        boolean isLoad = false;
        String fileVersion = null;
        String webVersion = null;
        while (true) {
            // The version table is loaded lazily on first use.
            if (DataVersionManager.isLoaded() == false) {
                DataVersionManager.loadFile(context);
            }

            fileVersion = DataVersionManager.getValueFromHashMap("GetAllNodeList");
            // Fetched on every call, before the cache can be reused.
            webVersion = getWebVersion(context);

            // バージョン確認
            if (fileVersion == null) { // バージョンファイルが無い
                isLoad = true;
                break;
            }
            if (webVersion == null) { // ネットからバージョン取得できない
                isLoad = true;
                break;
            }
            // getWebVersion returns "" on failure, which differs from any non-empty stored
            // version, so a failed version check also leads to a download attempt.
            if (fileVersion.equals(webVersion) == false) {
                isLoad = true;
                break;
            }

            break;
        }
        LogManager.i("fileVersion:" + fileVersion);
        LogManager.i("webVersion:" + webVersion);

        List<RMNode> res = null;

        while (true) {
            if (isLoad == false) {
                LogManager.i("use app list");
                // The file is read at most once while nodeList stays null; after that the
                // in-memory list is reused.
                if (nodeList == null) {
                    LogManager.i("load file");
                    nodeList = readFileList(context); // ファイルから読み込み
                }
                res = nodeList;
                break;
            }

            LogManager.i("update list");

            // Web Load ============================================
            String param = "";
            {
                param += "{";
                // dataname
                param += "dataname:\"" + context.getString(R.string.url_railmap_dataname) + "-" + Langi18n + "\"";

                param += " }";
            }

            LogManager.i("load...");
            String results = JDSNetworkUtil.postStringFromURL(context.getString(R.string.url_railmap_nodelist), param, true);
            LogManager.i("end");
            // A failed request falls back to the cached list or the file, and either may be
            // outdated or null.
            if (results == null) {
                if (nodeList == null) {
                    nodeList = readFileList(context); // ファイルから読み込み
                }
                res = nodeList;
                break;
            }

            // 変換
            try {
                JSONObject root = new JSONObject(results);
                // The server reply holds the node array under d.Nodes, while the cache file stores
                // it directly under Nodes.
                JSONArray nodeJSONArray = root.getJSONObject("d").getJSONArray(JSONKeyNodes);
                LogManager.i("json to list");
                res = JSONToList(nodeJSONArray);

                LogManager.i("write ver");
                //ファイルへ保存
                DataVersionManager.putValueToHashMap("GetAllNodeList", webVersion);
                DataVersionManager.writeFile(context);

                LogManager.i("write list");
                writeFileList(context, res);

                nodeList = res;

                LogManager.i("end");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // After success this is the new list; after a JSONException it is whatever was cached
            // before, possibly null.
            res = nodeList;

            break;
        }
        return res;
    }

    // バージョン情報をWEB上から取得する
    private static String getWebVersion(Context context) {
        String res = null;

        WebVersionLoader loader = new WebVersionLoader();
        // A failed version load maps to an empty string rather than null.
        if (loader.load(context) == false) {
            res = ""; // 失敗
        }
        else {
            res = loader.valueDBSqliteVersion; // WebVersion
        }

        return res;
    }

    private static boolean writeFileList(Context context, List<RMNode> list) {
        // Stays true in every path; IO and JSON exceptions are printed and not reported through
        // the result.
        boolean res = true;
        try {
            JSONObject root = new JSONObject();
            root.put(JSONKeyNodes, ListToJSON(list));

            FileOutputStream fos = context.openFileOutput(FileName , Context.MODE_PRIVATE);
            PrintWriter pw = new PrintWriter(fos);
            pw.println(root.toString());
            pw.flush();
            fos.close();
            pw.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Returns null when the file has not been written yet or its content is not valid JSON.
     */
    private static List<RMNode> readFileList(Context context) {
        List<RMNode> res = null;
        try {
            LogManager.i("open");
            FileInputStream fis = context.openFileInput(FileName);

            LogManager.i("file to string");
            String fileStr = JDSNetworkUtil.fileInputStreamToString(fis);

            LogManager.i("create json");
            JSONObject root = new JSONObject(fileStr);

            LogManager.i("create json to map");
            res = JSONToList(root.getJSONArray(JSONKeyNodes));

            LogManager.i("end");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    private static List<RMNode> JSONToList(JSONArray jsonArray) {
        int max = jsonArray.length();
        List<RMNode> res = new ArrayList<>(max);

        // Parsing stops at the first entry with a missing or mistyped field and keeps the entries
        // before it. With five entries and the third lacking NR, two nodes are returned.
        for(int i = 0; i < max; i++) {
            try {
                JSONObject o = jsonArray.getJSONObject(i);

                RMNode node = new RMNode();
                node.name = o.getString(KEY_NAME);
                node.nameView = o.getString(KEY_NAMEVIEW);
                // Coordinates travel as a string: ListToJSON writes coord.toString(), and the
                // cache file round-trips only if this constructor reads that same format.
                node.coord = new WGSLatLon(o.getString(KEY_LATLON));
                node.nameForRouteSearch = o.getString(KEY_NAMEFORROUTESEARCH);
                node.setTypeName(o.getString(KEY_TYPENAME));

                res.add(node);

            } catch (JSONException e) {
                e.printStackTrace();
                break;
            }
        }
        return res;
    }

    private static JSONArray ListToJSON(List<RMNode> list) {
        JSONArray jsonArray = new JSONArray();

        for (RMNode node : list) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(KEY_NAME, node.name);
                jsonObject.put(KEY_NAMEVIEW, node.nameView);
                jsonObject.put(KEY_LATLON, node.coord.toString());
                jsonObject.put(KEY_TYPENAME, node.getTypeName());
                jsonObject.put(KEY_NAMEFORROUTESEARCH, node.nameForRouteSearch);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }

        return jsonArray;
    }

    @SuppressLint("NewApi")
    public static void loadAsync(final Context context) {
        // state becomes Processing in onPreExecute, which runs during executeOnExecutor. A second
        // call made after this one returns therefore sees Processing until onPostExecute resets
        // it.
        if (state == CommonUtil.State.Processing) {
            LogManager.w("state already Processing ");
            return;
        }
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                LogManager.i("");
                state = CommonUtil.State.Processing;
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                List<RMNode> list = load(context);
                // Success means only that the list is non-null; the result is just logged.
                return list != null;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                LogManager.i("res:" + result);
                state = CommonUtil.State.None;
            }
        };
        // Uses the shared thread pool, so this task is not queued behind serial AsyncTasks.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }
}
