/*
 * One variable enquete question parsed from a JSONObject: its title, ID, type and either the
 * choice lists (LIST) or an input limit (TEXT). create validates the fields in order and returns
 * null at the first missing or inconsistent one, so a non-null result always has a title, an ID
 * and a type of List or Text. The copy constructor duplicates the two choice lists so edits to a
 * copy do not reach the source.
 */
package jp.draralor.kikaku.jorudanstyle.activity.stamp.data;

import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;

import org.json.JSONObject;

/**
 * スタンプ用変動アンケートデータ
 */
public class JDSStampVariableEnqueteData {

    public enum Type{
        List,
        Text,
        Unknown,
    }

    public String mTitle;
    /**
     * mSelect and mSelectForSend are parallel: index i of one pairs with index i of the other.
     */
    public ArrayList<String> mSelect;
    public ArrayList<String> mSelectForSend;
    public Type mType;
    public String mID;
    /**
     * Set only for TEXT questions; stays 0 for LIST.
     */
    public int mLimit;

    /**
     * コンストラクタ
     */
    public JDSStampVariableEnqueteData(){
        mSelect = new ArrayList<String>();
        mSelectForSend = new ArrayList<String>();
    }

   /**
     * コンストラクタ
     * @param data
     */
     public JDSStampVariableEnqueteData(JDSStampVariableEnqueteData data){
         // With a null argument every field, including both lists, stays null.
         if( data != null ){
            // コピーする
             mTitle = data.mTitle;
             mType = data.mType;
             mID = data.mID;
             // New lists are made, but the String items are shared with the source, which is
             // harmless since strings are immutable.
             mSelect = new ArrayList<String>( data.mSelect );
             mSelectForSend = new ArrayList<String>( data.mSelectForSend );
             mLimit = data.mLimit;
        }
    }

    /**
     * デバッグログ出力
     */
    public void log(){
        int cnt;

        LogManager.d("TITLE:" + mTitle);
        LogManager.d("TYPE:" + mType);
        LogManager.d("ID:" + mID);
        for( cnt =0;cnt<mSelect.size();cnt++ ){
            LogManager.d("SELECT " + cnt + ":" + mSelect.get(cnt));
        }
        for( cnt =0;cnt<mSelectForSend.size();cnt++ ){
            LogManager.d("SELECT_SEND " + cnt + ":" + mSelectForSend.get(cnt));
        }
        LogManager.d("LIMIT:" + mLimit);
    }

    /**
     * JSONオブジェクトからインスタンス生成
     * @param obj
     * @return インスタンス(失敗時はnull)
     */
    public static JDSStampVariableEnqueteData create(JSONObject obj) {
        if( obj == null ){ return null; }

        JDSStampVariableEnqueteData res = new JDSStampVariableEnqueteData();

        String typeStr = JSONUtil.getString(obj,"TYPE");
        // Only "LIST" and "TEXT" are accepted; any other value, including a missing TYPE, rejects
        // the whole object, so create never yields Type.Unknown.
        if( StringUtil.isEqual(typeStr,"LIST") ){
            res.mType = Type.List;
        }else if( StringUtil.isEqual(typeStr,"TEXT") ){
            res.mType = Type.Text;
        }else{
            // 不明の種類
            return null;
        }
        res.mTitle = JSONUtil.getString(obj,"TITLE");
        if( StringUtil.isEmpty(res.mTitle) ){
            // タイトル不明
            return null;
        }
        res.mID = JSONUtil.getString(obj,"ID");
        if( StringUtil.isEmpty(res.mID) ){
            // ID不明
            return null;
        }
        if( res.mType == Type.List ){

            String[] select = JSONUtil.getStringArray(obj,"SELECT");
            String[] select_send = JSONUtil.getStringArray(obj,"SELECT_SEND");
            if( select == null ){ return null; }
            if( select_send == null ){ return null; }
            // Arrays of different lengths are rejected so that every label has a matching send
            // value.
            if( select.length != select_send.length ){ return null; }

            // リストにコピー
            for(int cnt = 0; cnt< select.length;cnt++ ) {
                res.mSelect.add(select[cnt]);
                res.mSelectForSend.add(select_send[cnt]);
            }

        }else  if( res.mType == Type.Text ){

            int limit = JSONUtil.getInt(obj,"LIMIT");
            // A LIMIT of 0 rejects the question.
            if( limit == 0 ){ return null; }
            res.mLimit = limit;
        }

        return res;
    }
}
