/*
 * Holds a logo image URL and four info image URLs, read from a JDSJSONObject under key names that
 * default to logo_img and info1_img through info4_img. setImageURLFromURLJSON copies the strings
 * as they are. setImageURLFromHashJSON passes each string through hash2Url, which a subclass has
 * to supply because the base version returns null.
 */
package jp.draralor.kikaku.jorudanstyle.common;

import android.content.Context;

import java.io.Serializable;

import org.json.JSONException;

public class APIData implements Serializable {
	public String LogoImageUrl;
	public String ImageURLs[] = new String[4];
	protected String LogoImageUrlKey;
	protected String[] ImageURLKeys;

	public APIData(){
		this.setLogoImageUrlKey( "logo_img");
		this.ImageURLKeys = new String[4];
		this.setImageURLKeys( 0 , "info1_img");
		this.setImageURLKeys( 1 , "info2_img");
		this.setImageURLKeys( 2 , "info3_img");
		this.setImageURLKeys( 3 , "info4_img");
	}

	/**
	 * Reads the logo first, then slots 0 to 3 in order. If a read throws JSONException, the trace
	 * is printed and every field after it keeps its earlier value.
	 */
	public void setImageURLFromHashJSON( Context ctx , JDSJSONObject j_obj ){
		try{
			LogoImageUrl = this.hash2Url(ctx, j_obj.getString(LogoImageUrlKey));
			ImageURLs[0] = this.hash2Url(ctx, j_obj.getString(ImageURLKeys[0]));
			ImageURLs[1] = this.hash2Url(ctx, j_obj.getString(ImageURLKeys[1]));
			ImageURLs[2] = this.hash2Url(ctx, j_obj.getString(ImageURLKeys[2]));
			ImageURLs[3] = this.hash2Url(ctx, j_obj.getString(ImageURLKeys[3]));
		}catch( JSONException e){ e.printStackTrace(); }}

	public void setImageURLFromURLJSON( JDSJSONObject j_obj ){
		try{
			LogoImageUrl = j_obj.getString( LogoImageUrlKey);
			ImageURLs[0] = j_obj.getString( ImageURLKeys[0]);
			ImageURLs[1] = j_obj.getString( ImageURLKeys[1]);
			ImageURLs[2] = j_obj.getString( ImageURLKeys[2]);
			ImageURLs[3] = j_obj.getString( ImageURLKeys[3]);
		}catch( JSONException e){ e.printStackTrace(); }}

	// 必ずoverrideすること
	// ここに来た場合はinvalid method callのログが出力され nullresponseになる
	public String hash2Url( Context ctx , String JSON_hash_data ){
		LogManager.w(  "invalid method call" );
		return null;
	}

	public void setLogoImageUrlKey( String k){ LogoImageUrlKey = k;}
	/**
	 * The index must be 0 to 3, because ImageURLKeys has four slots that pair by index with the
	 * four ImageURLs slots.
	 */
	public void setImageURLKeys( int index , String k){ ImageURLKeys[ index ] = k;}

}
