/*
 * A SAX handler that turns line timetable XML into GetDiagramSelectLinesAPIData records, including
 * arrival time and station names. A SELECTLINE with a diffgr:id attribute closes a record. A
 * SELECTLINE without that attribute is read as the selectLine value, and startElement tracks which
 * kind is open through inSelectLineInner. endElement keeps trimmed child text in tag fields. Apart
 * from TOTIME, a tag missing from a record keeps the previous record's value.
 */
package jp.draralor.kikaku.jorudanstyle.common.norikae.diagram;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * クロステーブルXMLのSAXパーサー用ハンドラー.
 * 
 */
public class GetDiagramSelectLinesHandler extends DefaultHandler {

	/**タグに囲まれた文字列を結合するバッファ*/
	private final StringBuilder	sb			= new StringBuilder();	
	/**XMLからのクロステーブル用.*/
	private final List<GetDiagramSelectLinesAPIData> diagrams	= new ArrayList<GetDiagramSelectLinesAPIData>();	
	/**タグの値の一時保持.*/
	private String tagRosenName;
	private int tagRosenNo;
	private String tagRosenImmutableID;
	private String tagRosenAdd;
	private String tagLineName;
	private String tagLineType;
	private int tagFromDiagramType;
	private Date tagFromTime;
	private Date tagToTime;
	private String tagFromEkiName;
	private String tagToEkiName;
	private String tagSelectLine;
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");	// 時間フォーマット
	/**
	 * True between the start and the end of a SELECTLINE that has no diffgr:id, so its end tag is
	 * read as a value and does not close a record.
	 */
	private Boolean inSelectLineInner = false;	// SELECTLINEを複数つ持っているので、開始タグの属性が1つ→2つの場合
	
	public GetDiagramSelectLinesHandler(){
	}

	/**
	 * タグに囲まれた文字列（キャラクタ）をStringBuilderにappendしていきます。
	 */
	@Override
	public void characters(final char[] ch, final int offset, final int length) { 
		sb.append(new String(ch, offset, length));
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// SELECTLINEを複数つ持っているので、開始タグの属性が1つ→2つの場合
		if (StringUtil.isEqual(qName, "SELECTLINE") && attributes != null && (attributes.getValue("diffgr:id") == null)) {
			inSelectLineInner = true;
		}

	}

	/**
	 * タグの終わりで呼ばれる。
	 * タグ名に応じて値を保持し、外側のSELECTLINEの終わりで1件分のデータをリストに追加する。
	 */
	@Override
	public void endElement(final String uri, final String localName, final String qName) {

		if (qName.equals("ROSENNAME")) {
			tagRosenName = sb.toString().trim();
		} else if (qName.equals("ROSENNO") && !sb.toString().trim().equals("")) {
			tagRosenNo = Integer.parseInt(sb.toString().trim());
		} else if (qName.equals("ROSENIMMUTABLEID")) {
			tagRosenImmutableID = sb.toString().trim();
		} else if (qName.equals("ROSENADD")) {
			tagRosenAdd = sb.toString().trim();
		} else if (qName.equals("LINENAME")) {
			tagLineName = sb.toString().trim();
		} else if (qName.equals("LINETYPE")) {
			String sbStr = sb.toString().trim();
			// An empty LINETYPE keeps the previous record's type.
			if (!StringUtil.isEmpty(sbStr)) {
				tagLineType = sb.toString().trim();
			}
		} else if (qName.equals("FROMDIAGRAMTYPE")) {
			// Empty or non-numeric text throws NumberFormatException out of the parse.
			tagFromDiagramType = Integer.parseInt(sb.toString().trim());
		} else if (qName.equals("FROMTIME")) {
			String sbStr = sb.toString().trim();
			if (!StringUtil.isEmpty(sbStr)) {
				tagFromTime = getDateFromString(sbStr);
			}
		} else if (qName.equals("TOTIME")) {
			// ★一部のデータでTOTIMEがないので(NULL)、うまく取れないかもしれない.
			String sbStr = sb.toString().trim();
			// When TOTIME is empty, tagToTime is cleared to null.
			if (!StringUtil.isEmpty(sbStr)) {
				tagToTime = getDateFromString(sbStr);
			} else {
				tagToTime = null;
			}
		} else if (qName.equals("FROMEKINAME")) {
			tagFromEkiName = sb.toString().trim();
		} else if (qName.equals("TOEKINAME")) {
			tagToEkiName = sb.toString().trim();
		} else if (qName.equals("SELECTLINE") && inSelectLineInner) {
			// SELECTLINEを複数つ持っているので、開始タグの属性が1つ→2つの場合
			tagSelectLine = sb.toString().trim();
			// Clearing the flag lets the next outer SELECTLINE end emit the record.
			inSelectLineInner = false;
		} else if (qName.equals("SELECTLINE") && !inSelectLineInner) {
			// Each record is a snapshot of the current tag fields, taken when the outer SELECTLINE
			// closes.
			GetDiagramSelectLinesAPIData data = new GetDiagramSelectLinesAPIData();
			data.rosenName = tagRosenName;
			data.rosenNo = tagRosenNo;
			data.rosenImmutableID = tagRosenImmutableID;
			data.rosenAdd = tagRosenAdd;
			data.lineName = tagLineName;
			data.lineType = tagLineType;
			data.fromDiagramType = tagFromDiagramType;
			data.fromTime = tagFromTime;
			data.toTime = tagToTime;
			data.fromEkiName = tagFromEkiName;
			data.toEkiName = tagToEkiName;
			data.selectLine = tagSelectLine;
			diagrams.add(data);
		} 
		// The buffer is cleared after every end tag, so whitespace between tags never joins the
		// next value.
		sb.setLength(0);
	}

	/**
	 * データを保持しいているリストを返す
	 * @return
	 */
	public List<GetDiagramSelectLinesAPIData> getResultDiagrams() {
		// The handler's own list is returned, not a copy made here.
		return diagrams;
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
