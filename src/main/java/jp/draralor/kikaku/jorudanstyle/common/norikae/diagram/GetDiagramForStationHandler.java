/*
 * A SAX handler that turns station timetable XML into GetDiagramForStationAPIData records.
 * characters gathers text. endElement stores the trimmed text of each known child tag in a tag
 * field and clears the buffer. When PARTIALSELECTLINE closes, all held fields are copied into a
 * new record. Tag fields are never reset, so a record missing a tag inherits the previous record's
 * value. getResultDiagrams gives the collected list after parsing.
 */
package jp.draralor.kikaku.jorudanstyle.common.norikae.diagram;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;

import org.xml.sax.helpers.DefaultHandler;

/**
 * クロステーブルXMLのSAXパーサー用ハンドラー.
 * 
 */
public class GetDiagramForStationHandler extends DefaultHandler {

	/**タグに囲まれた文字列を結合するバッファ*/
	private final StringBuilder	sb			= new StringBuilder();	
	/**XMLからのクロステーブル用.*/
	private final List<GetDiagramForStationAPIData>		diagrams	= new ArrayList<GetDiagramForStationAPIData>();	
	/**タグの値の一時保持.*/
	private String		tagRosenName;
	private int			tagRosenNo;
	private String		tagRosenImmutableID;
	private String		tagRosenAdd;
	private String		tagLineName;
	private String		tagLineType;
	private int			tagFromDiagramType;
	private Date		tagFromDateTime;
	private String		tagSelectLine;
	private String		tagPlatform;
	private int			tagPlatformCode;
	private String		tagPlatformImmutableID;
	private String		tagDirectionName;
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");	// 時間フォーマット

	
	/**
	 * タグに囲まれた文字列（キャラクタ）をStringBuilderにappendしていきます。
	 */
	@Override
	public void characters(final char[] ch, final int offset, final int length) { 
		// SAX may deliver one element's text in several chunks, so text is appended until the end
		// tag arrives.
		sb.append(new String(ch, offset, length));
	}

	/**
	 * タグの終わりで呼ばれる。
	 * タグ名に応じて値を保持し、PARTIALSELECTLINEの終わりで1件分のデータをリストに追加する。
	 */
	@Override
	public void endElement(final String uri, final String localName, final String qName) {
		if (qName.equals("ROSENNAME")) {
			tagRosenName = sb.toString().trim();
		} else if (qName.equals("ROSENNO") && !sb.toString().trim().equals("")) {
			// An empty ROSENNO keeps the previous number instead of failing.
			tagRosenNo = Integer.parseInt(sb.toString().trim());
		} else if (qName.equals("ROSENADD")) {
			tagRosenAdd = sb.toString().trim();
		} else if (qName.equals("SELECTLINE")) {
			tagSelectLine= sb.toString().trim();
		} else if (qName.equals("LINETYPE")) {
			tagLineType = sb.toString().trim();
		} else if (qName.equals("FROMDIAGRAMTYPE")) {
			// FROMDIAGRAMTYPE and PLATFORMCODE are parsed without an empty check; empty or
			// non-numeric text throws NumberFormatException out of the parse.
			tagFromDiagramType = Integer.parseInt(sb.toString().trim());
		} else if (qName.equals("FROMTIME")) {
			String sbStr = sb.toString().trim();
			if (!StringUtil.isEmpty(sbStr)) {
				// An empty FROMTIME keeps the earlier time. FROMDATETIME below assigns in every
				// case, so an empty one sets null.
				tagFromDateTime = getDateFromString(sbStr);
			}
		} else if (qName.equals("FROMDATETIME")) {
			String sbStr = sb.toString().trim();
			tagFromDateTime = getDateFromString(sbStr);
		} else if (qName.equals("LINENAME")) {
			tagLineName = sb.toString().trim();
		} else if (qName.equals("LINETYPE")) {
			tagLineType = sb.toString().trim();
		} else if (qName.equals("ROSENIMMUTABLEID")) {
			tagRosenImmutableID = sb.toString().trim();
		} else if (qName.equals("PLATFORM")) {
			tagPlatform = sb.toString().trim();
		} else if (qName.equals("PLATFORMCODE")) {
			tagPlatformCode = Integer.parseInt(sb.toString().trim());
		} else if (qName.equals("PLATFORMIMMUTABLEID")) {
			tagPlatformImmutableID = sb.toString().trim();
		} else if (qName.equals("PARTIALSELECTLINE")) {
			// The record takes the value of the latest DIRECTIONNAME closed before this tag; a
			// DIRECTIONNAME closing after it applies to the next record.
			GetDiagramForStationAPIData data = new GetDiagramForStationAPIData();
			data.rosenName =  tagRosenName;
			data.rosenNo =  tagRosenNo;
			data.rosenImmutableID =  tagRosenImmutableID;
			data.rosenAdd =  tagRosenAdd;
			data.lineName =  tagLineName;
			data.lineType =  tagLineType;
			data.fromDiagramType =  tagFromDiagramType;
			data.fromTime =  tagFromDateTime;
			data.selectLine =  tagSelectLine;
			data.platform =  tagPlatform;
			data.platformCode =  tagPlatformCode;
			data.platformImmutableID = tagPlatformImmutableID;
			data.directionName =  tagDirectionName;
			diagrams.add(data);
		} else if (qName.equals("DIRECTIONNAME")) {
			tagDirectionName = sb.toString().trim();
		}

		// The buffer is cleared after every end tag, including unknown ones, so whitespace between
		// sibling tags never leaks into the next value.
		sb.setLength(0);
	}

	/**
	 * データを保持しいているリストを返す
	 * @return
	 */
	public List<GetDiagramForStationAPIData> getResultDiagrams() {
		// The handler's own list is returned, so changes made by the caller show up in it.
		return this.diagrams;
	}

	/**
	 * 時間文字列からDate型に変換する
	 * @param str タグの中の時間文字列
	 * @return
	 */
	public Date getDateFromString(String str) {
		Date ret = null;

		// 時間が空ならnullを返す
		if (StringUtil.isEmpty(str)) {
			return ret;
		}
		
		// XMLの時間文字列→Dateフォーマット
		try {
			// Parses the pattern "yyyy/MM/dd HH:mm:ss" in the default time zone; text that cannot
			// be parsed is logged and gives null.
			ret = dateFormat.parse(str);
		} catch (ParseException ex) {
			ret = null;
			LogManager.e(ex.getMessage());
		}
		return ret;
	}

}
