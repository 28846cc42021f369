/*
 * Keeps one shared instance that fetches suggest, station node, landmark and translation data
 * through JDSSuggestAPIDataLoader, caching the last three in its fields. Each cached load first
 * asks the loader for a current hash and reuses the cached result only when that hash and the
 * request language both equal the stored ones. Otherwise it fetches again, and it stores the hash
 * only when the result is usable, so a failed fetch is retried on the next call. Node loading can
 * also run in an AsyncTask guarded by a state flag. The translation map feeds lookup methods that
 * turn keys and line names into localized text, falling back to their input.
 */
package jp.draralor.kikaku.jorudanstyle.common.suggest;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkData;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.norikae.RMNode;

public class JDSSuggestAPIDataManager {

    /**
     * Created eagerly and the constructor is private, so every caller shares the same cached
     * fields.
     */
    private static JDSSuggestAPIDataManager ourInstance = new JDSSuggestAPIDataManager();

    public static JDSSuggestAPIDataManager getInstance() {
        return ourInstance;
    }

    // Node
    private String mNodeHash;
    /**
     * Language the node list was fetched for; together with mNodeHash it decides whether mNode can
     * be reused.
     */
    private String mNodeLang;
    private ArrayList<RMNode> mNode;
    /**
     * Processing while an asynchronous node load is in flight, None otherwise.
     */
    private CommonUtil.State mNodeState = CommonUtil.State.None;

    // Landmark
    private String mLandmarkHash;
    private String mLandmarkLang;
    private ArrayList<LandmarkData> mLandmark;
    /**
     * Fetched together with mLandmark; an empty map counts as a failed load only when the request
     * language is not JP.
     */
    private HashMap<String, String> mLandmarkMapJP;

    // Translate
    private String mTranslateHash;
    private String mTranslateLang;
    private HashMap<String, String> mTranslate;


//====================================================================================================
//
// Private initializer
//
//====================================================================================================
    private JDSSuggestAPIDataManager(){

    }


//====================================================================================================
//
// Suggest
//
//====================================================================================================
    public HashMap<String, ArrayList<JDSSuggestAPIData>> SuggestLoad(Context context, String[] searchRoute, String word) {
        // Suggest results are never cached: each overload makes a fresh loader and returns its
        // result as is.
        LogManager.d("");

        JDSSuggestAPIDataLoader loader = new JDSSuggestAPIDataLoader();
        HashMap<String, ArrayList<JDSSuggestAPIData>> res = loader.SuggestLoad(context, searchRoute, word);
        return res;
    }

    public HashMap<String, ArrayList<JDSSuggestAPIData>> SuggestLoad(Context context, String[] searchRoute, WGSLatLon loc) {
        LogManager.d("");

        JDSSuggestAPIDataLoader loader = new JDSSuggestAPIDataLoader();
        HashMap<String, ArrayList<JDSSuggestAPIData>> res = loader.SuggestLoad(context, searchRoute, loc);
        return res;
    }

    public HashMap<String, ArrayList<JDSSuggestAPIData>> SuggestLoad(Context context, String[] searchRoute, String word, boolean bStartWithOnly) {
        LogManager.d("");

        JDSSuggestAPIDataLoader loader = new JDSSuggestAPIDataLoader();
        HashMap<String, ArrayList<JDSSuggestAPIData>> res = loader.SuggestLoad(context, searchRoute, word, bStartWithOnly);
        return res;
    }


//====================================================================================================
//
// Node
//
//====================================================================================================
    public ArrayList<RMNode> NodeLoad(Context context) {
        LogManager.d("");

        JDSSuggestAPIDataLoader loader = new JDSSuggestAPIDataLoader();

        // The hash is requested on every call, even when the cache ends up reused.
        String hash = loader.NodeLoadHash(context);
        String lang = CommonUtil.getRequestLanguageId();
        LogManager.d("hash local[" + mNodeHash + "] network[" + hash + "]");
        LogManager.d("lang local[" + mNodeLang + "] request[" + lang + "]");

        // Both must match, so a language switch forces a refetch even when the hash is unchanged.
        if(StringUtil.isEqual(hash, mNodeHash) &&
           StringUtil.isEqual(mNodeLang, lang) ) {
            LogManager.d("use cached data.");
        } else {
            LogManager.d("use network data.");

            // The language is stored before the fetch, so it is kept even when the fetch fails;
            // the hash is cleared in that case, so the next call still refetches.
            mNodeLang = lang;

            ArrayList<RMNode> res = loader.NodeLoad(context);
            mNode = res;
            // The loader gives an empty list when the fetch fails, so no hash is kept then and the
            // next call fetches again.
            mNodeHash = CommonUtil.isListEmpty(res) ? null : hash;
        }

        // May be null if no load has stored a list yet.
        return mNode;
    }

    public void NodeLoadAsync(final Context context){
        LogManager.d("");

        // Stops a second load from starting while one is running.
        if(mNodeState == CommonUtil.State.Processing){
            LogManager.w("state already Processing ");
            return;
        }

        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                LogManager.i("");
                // onPreExecute runs on the calling UI thread before the background work starts, so
                // the state is already Processing when this method returns; repeated calls return
                // early until onPostExecute resets it.
                mNodeState = CommonUtil.State.Processing;
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                ArrayList<RMNode> node = NodeLoad(context);
                // Only success is reported; the list itself is kept in mNode by NodeLoad and is
                // read through NodeCache.
                return (node != null);
            }

            @Override
            protected void onPostExecute(Boolean res) {
                LogManager.d("res:" + res);
                mNodeState = CommonUtil.State.None;
            }
        };
        // Runs on the thread pool, so it can run alongside other AsyncTasks instead of waiting in
        // the serial queue.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public CommonUtil.State NodeState(){
        return mNodeState;
    }

    /**
     * Returns the cached list without fetching; null before any load.
     */
    public ArrayList<RMNode> NodeCache() {
        return mNode;
    }


//====================================================================================================
//
// Landmark
//
//====================================================================================================
    public ArrayList<LandmarkData> LandmarkLoad(Context context, String category_id) {
        LogManager.d("");

        if(!StringUtil.isEmpty(category_id)){
            // a specific category is always loaded directly, without the cache
            LogManager.d("category is no empty.");
            // This path neither reads nor writes the cached fields, so mLandmark keeps holding the
            // full, uncategorized list.
            return LandmarkLoadImmediate(context, category_id);
        }

        JDSSuggestAPIDataLoader loader = new JDSSuggestAPIDataLoader();

        String hash = loader.LandmarkLoadHash(context);
        String lang = CommonUtil.getRequestLanguageId();
        LogManager.d("hash local[" + mLandmarkHash + "] network[" + hash + "]");
        LogManager.d("lang local[" + mLandmarkLang + "] request[" + lang + "]");

        if(StringUtil.isEqual(hash, mLandmarkHash) &&
           StringUtil.isEqual(mLandmarkLang, lang) ) {
            LogManager.d("use cached data.");
        } else {
            LogManager.d("use network data.");

            mLandmarkLang = lang;

            // category_id is null or empty here, so the full list is fetched.
            ArrayList<LandmarkData> res = LandmarkLoadImmediate(context, category_id);
            mLandmark = res;

            mLandmarkMapJP = LandmarkLoadMapJPImmediate();
            // Example: language not JP, 20 landmarks but an empty JP map gives a null hash, so the
            // next call reloads both; with language JP the same result keeps the hash.
            mLandmarkHash = (CommonUtil.isListEmpty(res) || (CommonUtil.isMapEmpty(mLandmarkMapJP) && !CommonUtil.isRequestLanguageIDJP())) ? null : hash;

        }

        return mLandmark;
    }

    public HashMap<String, String> LandmarkMapJP(){
        return mLandmarkMapJP;
    }

    private ArrayList<LandmarkData> LandmarkLoadImmediate(Context context, String category_id) {

        JDSSuggestAPIDataLoader loader = new JDSSuggestAPIDataLoader();
        ArrayList<LandmarkData> res = loader.LandmarkLoad(context, category_id);
        return res;
    }

    private HashMap<String, String> LandmarkLoadMapJPImmediate() {

        JDSSuggestAPIDataLoader loader = new JDSSuggestAPIDataLoader();
        HashMap<String, String> res = loader.LandmarkLoadMapJP();
        return res;
    }

    // トランスレート //
    public HashMap<String, String> TranslateLoad(Context context) {
        LogManager.d("");

        // For JP, a new empty map is returned and mTranslate is left untouched.
        if(CommonUtil.isRequestLanguageIDJP()){
            //no load on JP.
            LogManager.d("no load on JP.");
            return new HashMap<>();
        } else {
            JDSSuggestAPIDataLoader loader = new JDSSuggestAPIDataLoader();

            String hash = loader.TranslateLoadHash(context);
            String lang = CommonUtil.getRequestLanguageId();
            LogManager.d("hash local[" + mTranslateHash + "] network[" + hash + "]");
            LogManager.d("lang local[" + mTranslateLang + "] request[" + lang + "]");

            if (StringUtil.isEqual(hash, mTranslateHash) &&
                    StringUtil.isEqual(mTranslateLang, lang)) {
                LogManager.d("use cached data.");
            } else {
                LogManager.d("use network data.");

                mTranslateLang = lang;

                HashMap<String, String> res = loader.TranslateLoad(context);
                mTranslate = res;
                // An empty map leaves no hash, so the next call fetches again.
                mTranslateHash = CommonUtil.isMapEmpty(res) ? null : hash;
            }
        }
        return mTranslate;
    }

    public String TranslateLocalizedStringNullable(String key){
        // The key comes back unchanged when it is empty, when no map is loaded, or when the
        // language is JP; otherwise the map value is returned, which is null for an absent key.
        if(StringUtil.isEmpty(key)){
            return key;
        }
        if(CommonUtil.isMapEmpty(mTranslate)){
            return key;
        }
        if(CommonUtil.isRequestLanguageIDJP()) {
            return key;
        }

        String val = mTranslate.get(key);
        return val;
    }

    public String TranslateLocalizedString(String key){
        String val = TranslateLocalizedStringNullable(key);
        // Example: a key missing from the map gives null from the lookup, so the key itself is
        // returned.
        if(!StringUtil.isEmpty(val)){
            return val;
        }
        return key;
    }

    // this is invalid
    public String TranslateLocalizedString(String key, String locale){
        // Both arguments are ignored; the result is always an empty string.
        LogManager.w("invalid method call.");
        return "";
    }

    public String TranslateLocalizedLine(String lineName, String rosenName){

        // With no map loaded, lineName is returned as is, even when empty, before the rosenName
        // fallback below is reached.
        if(CommonUtil.isMapEmpty(mTranslate)){
            return lineName;
        }

        if(StringUtil.isEmpty(lineName)){
            return rosenName;
        }

        // level -1 means no ')' seen yet; the first ')' records close and sets level to 1, a later
        // ')' adds one, '(' subtracts one, and reaching 0 marks the matching '(' at index; a '('
        // met before any ')' only drives level further negative.
        int level = -1;
        int index = -1;
        int close = -1;
        // Scanning from the end finds the pair around the last ')'. Example "Line(A(B))": close=9,
        // level goes 1, 2, 1, then 0 at i=4, so prefix "Line" and suffix "A(B)".
        for(int i = lineName.length()-1; i >= 0; i--){
            char c = lineName.charAt(i);
            switch (c){
                case '(': {
                    level--;
                }
                    break;
                case ')': {
                    if(level < 0){
                        close = i;
                    }
                    level = (level < 0) ? 1 : level+1;
                }
                    break;
                default:
                    break;
            }
            if(level == 0){
                index = i;
                break;
            }
        }

        // With no ')' or unbalanced parentheses, index stays -1 and lineName is returned
        // unchanged.
        if(index >= 0){
            String prefix = lineName.substring(0,index);
            // The suffix ends before the matching ')'; any text after it is kept as is.
            String suffix = lineName.substring(index+1, close);

            String trans1 = TranslateLocalizedLine2(prefix, rosenName);
            // The suffix is looked up as one whole string; nested parentheses in it are not split
            // further.
            String trans2 = TranslateLocalizedString(suffix);
            lineName = trans1 + "(" + trans2 + ")" + lineName.substring(close+1);
        }
        return lineName;
    }
    public String TranslateLocalizedLine2(String lineName, String rosenName){
        if(CommonUtil.isMapEmpty(mTranslate)){
            return lineName;
        }

        String str = lineName;
        if(StringUtil.isEmpty(str)){
            return rosenName;
        }
        // Fallback order: a translation of the name, then a translation of rosenName, then the
        // name itself. Example: "P" absent and "Q" mapped to "q" gives "q".
        String val = TranslateLocalizedStringNullable(str);
        if(StringUtil.isEmpty(val)){
            val = TranslateLocalizedStringNullable(rosenName);
            if(StringUtil.isEmpty(val)){
                val = str;
            }
            str = val;
        } else {
            str = val;
        }
        lineName = str;
        return lineName;
    }

}
