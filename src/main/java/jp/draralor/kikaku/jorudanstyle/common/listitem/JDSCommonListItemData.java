/*
 * Holds one row's values for the common list adapter in public fields: a name, an optional
 * subname, a check flag and a drawable resource id.
 */
package jp.draralor.kikaku.jorudanstyle.common.listitem;

public class JDSCommonListItemData {


    public  String  mName;
    public  String  mSubName;

    public  boolean mIsChecked;
    public  int     mImageID;



    public JDSCommonListItemData() {

        super();
        

    }


    public JDSCommonListItemData(String name,String subName,boolean isChecked,int imageId ) {

        super();

        mName = name;
        mSubName = subName;


        mIsChecked = isChecked;
        mImageID = imageId;


    }





}
