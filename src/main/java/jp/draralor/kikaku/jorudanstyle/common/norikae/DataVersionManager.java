/*
 * Holds version strings in a static map shared by the whole process, read once from a private JSON
 * file and written back to it; only the GetAllNodeList entry is kept in that file. loadFile fills
 * the map, writeFile saves it, and the get and put helpers work on it between those calls.
 * putValueToHashMap uses the map without a null check, so loadFile must have run first.
 */
package jp.draralor.kikaku.jorudanstyle.common.norikae;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DataVersionManager {

    public static final String FileName = "Version.json";

    public static final String GetAllNodeList = "GetAllNodeList";

    /**
     * Null until loadFile runs; isLoaded treats any non-null map, even an empty one, as loaded.
     */
    public static HashMap<String, String> map = null;

    public static void init() {
    }

    public static boolean isLoaded() {
        if (map != null)
            return true;
        else
            return false;
    }

    /**
     * Creates the map before reading, so a missing file or bad JSON still leaves an empty map and
     * every later call skips the read; returns true in every case.
     */
    public static boolean loadFile(Context context) {
        if (!isLoaded()) {
            map = new HashMap<String, String>();

            try {
                FileInputStream input = null;
                input = context.openFileInput(FileName);
                String fileStr = JDSNetworkUtil.fileInputStreamToString(input);
                JSONObject json = new JSONObject(fileStr);
                // getString throws JSONException when the key is absent; that is caught below and
                // leaves the map empty.
                putValueToHashMap(GetAllNodeList, json.getString(GetAllNodeList));
            } catch (FileNotFoundException e) {
                LogManager.i("file not found");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Replaces the whole file with one JSON object holding GetAllNodeList; res is never changed,
     * so the result is true even when an exception is caught.
     */
    public static boolean writeFile(Context context) {
        boolean res = true;

        try {
            JSONObject root = new JSONObject();
            // When the map has no value or is not loaded, put receives null and the key is left
            // out of the written object.
            root.put(GetAllNodeList, getValueFromHashMap(GetAllNodeList));

            // write file
            FileOutputStream fos = null;
            fos = context.openFileOutput(FileName, Context.MODE_PRIVATE);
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
     * Returns false without touching the map when key or value is null; a value for an existing
     * key overwrites it.
     */
    public static boolean putValueToHashMap(String key, String val) {
        boolean res = false;
        if (key == null){
            return res;
        }
        if (val == null){
            return res;
        }
        else {
            map.put(key, val);
            res = true;
        }
        return res;
    }

    /**
     * Returns null both when the map is not loaded and when the key is absent.
     */
    public static String getValueFromHashMap(String key) {
        String res = null;
        if (map != null) {
            res = map.get(key);
        }
        return res;
    }
}
