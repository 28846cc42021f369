/*
 * Holds the network constants and one mutable build target, which every feature predicate below
 * tests. init maps a target-name string to a BuildTarget by comparing it with the upper-case
 * labels from buildTargeEnumToString, and falls back to General when nothing matches. Each
 * is/isEnable predicate reads BUILD_TARGET again on every call. init must therefore run before any
 * predicate is consulted, or the predicates give the answers for General. Most predicates are
 * allow-lists (==, false for General and unlisted targets) or deny-lists (!=, true for General and
 * unlisted targets), while three return a fixed value.
 */
package jp.draralor.kikaku.jorudanstyle.common;

import android.content.Context;

import jp.draralor.kikaku.jorudanstyle.R;

/***
 * ビルド用定数クラス
 ***/
public class JDSBuildConfig {

	// ネットワーク接続設定
	public static final int NETWORK_TIMEOUT = 15 * 1000;     // msec
	/**
	 * NETWORK_TIMEOUT works out to 15 * 1000 = 15000 milliseconds. Both values are compile-time
	 * constants that Java inlines into the classes that read them, so a change needs those classes
	 * recompiled.
	 */
	public static final int NETWORK_RETRY_MAX = 3;
	// ビルドの設定
	public static BuildTarget BUILD_TARGET = BuildTarget.General;
	/**
	 * Each constant needs its own case in buildTargeEnumToString, or it maps to "UNKNOWN" and init
	 * can then select it only when given that exact string. Declaration order does not affect
	 * lookup, because every label is distinct.
	 */
	public enum BuildTarget{
		General,
		Kamomen,
		Yamaman,
		Ikube,
		Hakodate,
		AomoriCity,
		NagoyaKotsu,
		Nanae,
		Okaden,
		Tsugaru,
		KOBENoritsugi,//開発名が電車ナビKOBE
		Kishiwada,
		Akita,
		Yamashina,
		Nagano,
		Shiga,
		Sonae,
		KawaneHoncho,
		ArukumachiKyoto,
		MorinoKyoto,
		HyogoEKenmin,
		TransKOBE,
		MinatoRugby,
		Gunma,
		KTP,
		KUC,
		KyotoUnivResearch,
		KOBEKankyo,
		TokyuBunkamura,
		HakoneTozanBus,

	}

	/**
	 * For example, init("NAGOYA-KOTSU") sets NagoyaKotsu, but init("NagoyaKotsu") or
	 * init("nagano") leaves General, because matching uses the upper-case labels and not the
	 * constant names. A null argument throws NullPointerException inside the lookup.
	 */
	public static void init(String currentTarget){
		BUILD_TARGET = buildTargeStringToEnum(currentTarget);
	}


	/***
	 * 識別名の取得
	 ***/
	public static String getBuildConfigName() {
		// Fixed label that depends neither on BUILD_TARGET nor on what init was given.
		return "RELEASE";
	}
	/**
	 * A null context yields an empty string with no resource lookup. Otherwise the value comes
	 * from the R.string.build_target resource and never from BUILD_TARGET, so the two can disagree
	 * if init received some other string.
	 */
	public static String getBuildTargetName(Context context) {
		if(context==null){
			return "";
		}
		return context.getString(R.string.build_target);
	}
	/**
	 * Labels are the constant names in upper case, with a hyphen added only in NAGOYA-KOTSU and
	 * KYOTOUNIV-RESEARCH. These exact strings are what init must receive. A null argument throws
	 * NullPointerException, as a switch on a null enum does.
	 */
	public static String buildTargeEnumToString(BuildTarget t){
		String result;
		switch (t) {
			case General:
				result = "GENERAL";
				break;
			case Kamomen:
				result = "KAMOMEN";
				break;
			case Yamaman:
				result = "YAMAMAN";
				break;
			case Ikube:
				result = "IKUBE";
				break;
			case Hakodate:
				result = "HAKODATE";
				break;
			case AomoriCity:
				result = "AOMORICITY";
				break;
			case NagoyaKotsu:
				result = "NAGOYA-KOTSU";
				break;
			case Nanae:
				result = "NANAE";
				break;
			case Okaden:
				result = "OKADEN";
				break;
			case Tsugaru:
				result = "TSUGARU";
				break;
			case KOBENoritsugi:
				result = "KOBENORITSUGI";
				break;
			case Kishiwada:
				result = "KISHIWADA";
				break;
			case Akita:
				result = "AKITA";
				break;
			case Yamashina:
				result = "YAMASHINA";
				break;
			case Nagano:
				result = "NAGANO";
				break;
			case Shiga:
				result = "SHIGA";
				break;
			case Sonae:
				result = "SONAE";
				break;
			case KawaneHoncho:
				result = "KAWANEHONCHO";
				break;
			case ArukumachiKyoto:
				result = "ARUKUMACHIKYOTO";
				break;
			case MorinoKyoto:
				result = "MORINOKYOTO";
				break;
			case HyogoEKenmin:
				result = "HYOGOEKENMIN";
				break;
			case TransKOBE:
				result = "TRANSKOBE";
				break;
			case MinatoRugby:
				result = "MINATORUGBY";
				break;
			case Gunma:
				result = "GUNMA";
				break;
			case KTP:
				result = "KTP";
				break;
			case KUC:
				result = "KUC";
				break;
			case KyotoUnivResearch:
				result = "KYOTOUNIV-RESEARCH";
				break;
			case KOBEKankyo:
				result = "KOBEKANKYO";
				break;
			case TokyuBunkamura:
				result = "TOKYUBUNKAMURA";
				break;
			case HakoneTozanBus:
				result = "HAKONETOZANBUS";
				break;
			// Not reached for the thirty constants declared now, since each has its own case. It
			// only catches a constant added later without a case.
			default:
				result = "UNKNOWN";
				break;
		}
		return result;
	}
	/**
	 * Converts each constant to its label and compares the labels with the argument. Matching is
	 * therefore exact and case-sensitive, and the initial General is returned when nothing
	 * matches.
	 */
	public static BuildTarget buildTargeStringToEnum(String targetName){
		BuildTarget currentTarget = BuildTarget.General;
		// Iterates values(), so a newly declared constant is covered once it has a unique label.
		// The loop does not stop at a hit, but at most one constant can match because all labels
		// differ.
		for(BuildTarget t : BuildTarget.values()){
			// equals is called on targetName, so it must be non-null. "AKITA" matches Akita, while
			// "Akita" or "AKITA " match nothing.
			if(targetName.equals(buildTargeEnumToString(t))){
				currentTarget = t;
			}
		}
		return currentTarget;
	}

	//NOTE: 配布先毎に分岐
	public static boolean isEnableTH() {
		// THデフォルト有効
		return (BUILD_TARGET == BuildTarget.Akita ||
				BUILD_TARGET == BuildTarget.Nagano ||
				BUILD_TARGET == BuildTarget.MorinoKyoto ||
				BUILD_TARGET == BuildTarget.HyogoEKenmin ||
				BUILD_TARGET == BuildTarget.TransKOBE ||
				BUILD_TARGET == BuildTarget.Gunma ||
				BUILD_TARGET == BuildTarget.KTP
		);
	}
	/**
	 * The TH, Japanese-only and Japanese/English-only lists share no target. For example, Akita is
	 * only in isEnableTH, Yamashina only here, Shiga only in isEnableJAENOnly, and General in
	 * none, so at most one of the three returns true for any target.
	 */
	public static boolean isEnableJAOnly() {
		// 日本語（TH無視）に設定
		return (BUILD_TARGET == BuildTarget.Yamashina ||
				BUILD_TARGET == BuildTarget.KawaneHoncho ||
				BUILD_TARGET == BuildTarget.KyotoUnivResearch ||
				BUILD_TARGET == BuildTarget.MinatoRugby ||
				BUILD_TARGET == BuildTarget.KOBEKankyo ||
				BUILD_TARGET == BuildTarget.TokyuBunkamura ||
				BUILD_TARGET == BuildTarget.HakoneTozanBus
		);
	}
	public static boolean isEnableJAENOnly() {
		// 日本語・英語のみ
		return (BUILD_TARGET == BuildTarget.Shiga
		);
	}
	/**
	 * Always false for every target, General included; BUILD_TARGET is not read.
	 */
	public static boolean isEnableJAENCNOnly() {
		// 日本語・英語・中国語のみ
		return (false);
	}

	/**
	 * Allow-list of eight targets, so General and any newly added target get false until listed
	 * here.
	 */
	public static boolean isEnableWeekWeather() {
		// アメダスの6,12,18時の実況天気を要求
		return (BUILD_TARGET == BuildTarget.Ikube ||
				BUILD_TARGET == BuildTarget.AomoriCity ||
				BUILD_TARGET == BuildTarget.Tsugaru ||
				BUILD_TARGET == BuildTarget.Kishiwada ||
				BUILD_TARGET == BuildTarget.Hakodate ||
				BUILD_TARGET == BuildTarget.Akita ||
				BUILD_TARGET == BuildTarget.Nanae ||
				BUILD_TARGET == BuildTarget.Nagano
		);
	}
	/**
	 * True only for Nagano, as are isEnableWeatherMini and isEnableTaxiFareLink. Each reads
	 * BUILD_TARGET on its own, so extending one of them does not extend the others.
	 */
	public static boolean isEnableWeekWeatherStation() {
		// 週間天気のアメダス地点名表示
		return (BUILD_TARGET == BuildTarget.Nagano
		);
	}
	public static boolean isEnableWeekWeatherMixedRain() {
		// 週間天気の降水量確率をavg表示
		return (BUILD_TARGET == BuildTarget.HyogoEKenmin ||
				BUILD_TARGET == BuildTarget.Nagano
		);
	}
	public static boolean isEnableWeatherMini() {
		// 出発地/到着地の朝・昼・晩アメダス表示検索
		return (BUILD_TARGET == BuildTarget.Nagano
		);
	}
	/**
	 * Deny-list: built from != and &&, so it is true for General and for every target not named,
	 * and false only for Yamaman, KyotoUnivResearch and NagoyaKotsu.
	 */
	public static boolean isEnableRouteDetail2() {
		// 路線詳細2表示
		return (BUILD_TARGET != BuildTarget.Yamaman &&
				BUILD_TARGET != BuildTarget.KyotoUnivResearch &&
				BUILD_TARGET != BuildTarget.NagoyaKotsu
		);
	}
	/**
	 * Deny-list that is false only for KTP, KUC and NagoyaKotsu. NagoyaKotsu is also excluded by
	 * isEnableRouteDetail2, so that target gets false from both.
	 */
	public static boolean isEnableRouteDetailNoteFooter() {
		// 路線詳細表示にライドシェア用フッター表示
		return (BUILD_TARGET != BuildTarget.KTP &&
				BUILD_TARGET != BuildTarget.KUC &&
				BUILD_TARGET != BuildTarget.NagoyaKotsu
		);
	}
	public static boolean isEnableWalkRouteEnd() {
		// 徒歩ルート表示部分の(お休み)表記・画像表記
		return (BUILD_TARGET == BuildTarget.Kamomen ||
				BUILD_TARGET == BuildTarget.KOBENoritsugi ||
				BUILD_TARGET == BuildTarget.NagoyaKotsu ||
				BUILD_TARGET == BuildTarget.Okaden ||
				BUILD_TARGET == BuildTarget.Nagano ||
				BUILD_TARGET == BuildTarget.Gunma ||
				BUILD_TARGET == BuildTarget.KTP ||
				BUILD_TARGET == BuildTarget.KUC ||
				BUILD_TARGET == BuildTarget.Akita ||
				BUILD_TARGET == BuildTarget.MorinoKyoto ||
				BUILD_TARGET == BuildTarget.HyogoEKenmin ||
				BUILD_TARGET == BuildTarget.TransKOBE ||
				BUILD_TARGET == BuildTarget.Shiga
		);
	}

	public static boolean isEnableBicycleRouteEnd() {
		// 自転車ナビ終端表記・画像表記をNAVITIMEまたはCBTLに変更
		return (BUILD_TARGET == BuildTarget.Akita ||
				BUILD_TARGET == BuildTarget.MorinoKyoto ||
				BUILD_TARGET == BuildTarget.TransKOBE ||
				BUILD_TARGET == BuildTarget.Shiga
		);
	}
	/**
	 * Lists 27 of the 30 targets, so it is false only for General, Yamaman and KyotoUnivResearch.
	 * A new constant stays false here until it is added.
	 */
	public static boolean isEnableOSMRoute() {
		// 地図内ルート位表示
		return (BUILD_TARGET == BuildTarget.Nanae ||
				BUILD_TARGET == BuildTarget.Nagano ||
				BUILD_TARGET == BuildTarget.Sonae ||
				BUILD_TARGET == BuildTarget.KawaneHoncho ||
				BUILD_TARGET == BuildTarget.ArukumachiKyoto ||
				BUILD_TARGET == BuildTarget.MorinoKyoto ||
				BUILD_TARGET == BuildTarget.HyogoEKenmin ||
				BUILD_TARGET == BuildTarget.TransKOBE ||
				BUILD_TARGET == BuildTarget.MinatoRugby ||
				BUILD_TARGET == BuildTarget.Hakodate ||
				BUILD_TARGET == BuildTarget.Ikube ||
				BUILD_TARGET == BuildTarget.AomoriCity ||
				BUILD_TARGET == BuildTarget.Tsugaru ||
				BUILD_TARGET == BuildTarget.Akita ||
				BUILD_TARGET == BuildTarget.NagoyaKotsu ||
				BUILD_TARGET == BuildTarget.Okaden ||
				BUILD_TARGET == BuildTarget.Yamashina ||
				BUILD_TARGET == BuildTarget.Shiga ||
				BUILD_TARGET == BuildTarget.Kishiwada ||
				BUILD_TARGET == BuildTarget.Kamomen ||
				BUILD_TARGET == BuildTarget.KOBENoritsugi ||
				BUILD_TARGET == BuildTarget.Gunma ||
				BUILD_TARGET == BuildTarget.KTP ||
				BUILD_TARGET == BuildTarget.KUC ||
				BUILD_TARGET == BuildTarget.KOBEKankyo ||
				BUILD_TARGET == BuildTarget.TokyuBunkamura ||
				BUILD_TARGET == BuildTarget.HakoneTozanBus
		);
	}
	public static boolean isEnableTaxiByLongDistanceWalk() {
		// 長距離徒歩を距離表示
		return (BUILD_TARGET == BuildTarget.HyogoEKenmin ||
				BUILD_TARGET == BuildTarget.Ikube ||
				BUILD_TARGET == BuildTarget.Nagano ||
				BUILD_TARGET == BuildTarget.Gunma
		);
	}
	/**
	 * Every target here also appears in isEnableTaxiByLongDistanceWalk, which adds Ikube. Ikube is
	 * therefore the one target that is true there and false here.
	 */
	public static boolean isEnableOSMRouteCar2Taxi() {
		// タクシールートの描画/非描画、車ルートをタクシールート表記に置換
		return (BUILD_TARGET == BuildTarget.HyogoEKenmin ||
				BUILD_TARGET == BuildTarget.Nagano ||
				BUILD_TARGET == BuildTarget.Gunma
		);
	}
	/**
	 * Deny-list, so General gets true. It is false only for HyogoEKenmin, MorinoKyoto and
	 * KawaneHoncho, even though HyogoEKenmin is true in most of the route predicates around it.
	 */
	public static boolean isEnableOSMRouteWalkLimit() {
		// 徒歩ルートの時、2km以上で画像を変更
		return (BUILD_TARGET != BuildTarget.HyogoEKenmin &&
				BUILD_TARGET != BuildTarget.MorinoKyoto &&
				BUILD_TARGET != BuildTarget.KawaneHoncho
		);
	}
	public static boolean isEnableTaxiFareLink() {
		// タクシールート表示部分に料金検索リンク表示
		return (BUILD_TARGET == BuildTarget.Nagano
		);
	}
	public static boolean isEnableRouteCompanyLink() {
		// ルート詳細の乗換情報名を押して鉄道会社サイトを起動する(デフォルトは起動しない)
		return (BUILD_TARGET == BuildTarget.Akita ||
				BUILD_TARGET == BuildTarget.KUC ||
				BUILD_TARGET == BuildTarget.KTP ||
				BUILD_TARGET == BuildTarget.Nagano
		);
	}

	//NOTE: 乗換えAPIのオプション
	public static boolean isEnableNorikaeAnnaiLinkKeiroDIV() {
		// 路線図リクエストtime_diffflag=off
		return (BUILD_TARGET == BuildTarget.Gunma ||
				BUILD_TARGET == BuildTarget.HyogoEKenmin ||
				BUILD_TARGET == BuildTarget.Nagano
		);
	}
	public static boolean isEnableNorikaeAnnaiLinkEstimateTimeFromDuration() {
		// 路線図で経過時刻(相対時刻)を計算表示
		return (BUILD_TARGET == BuildTarget.Kamomen ||
				BUILD_TARGET == BuildTarget.Ikube ||
				BUILD_TARGET == BuildTarget.Hakodate ||
				BUILD_TARGET == BuildTarget.AomoriCity ||
				BUILD_TARGET == BuildTarget.Tsugaru ||
				BUILD_TARGET == BuildTarget.KOBENoritsugi ||
				BUILD_TARGET == BuildTarget.Akita ||
				BUILD_TARGET == BuildTarget.Yamashina ||
				BUILD_TARGET == BuildTarget.Nagano ||
				BUILD_TARGET == BuildTarget.MorinoKyoto ||
				BUILD_TARGET == BuildTarget.HyogoEKenmin ||
				BUILD_TARGET == BuildTarget.TransKOBE ||
				BUILD_TARGET == BuildTarget.ArukumachiKyoto ||
				BUILD_TARGET == BuildTarget.Gunma
		);
	}
	/**
	 * Returns true for the same two targets as isEnableNorikaeMarkerAll and isEnableLinkData. Each
	 * list is separate, so changing one leaves the others as they are.
	 */
	public static boolean isEnableNorikaeUserLocationReal() {
		// (路線図限定)ユーザ位置を実際の時刻で計算する
		return (BUILD_TARGET == BuildTarget.HyogoEKenmin ||
				BUILD_TARGET == BuildTarget.Nagano
		);
	}
	public static boolean isEnableNorikaeMarkerAll() {
		// 乗換案内のマーカーデフォルト表示に変更(検索前,マイプレイス時）
		return (BUILD_TARGET == BuildTarget.HyogoEKenmin ||
				BUILD_TARGET == BuildTarget.Nagano
		);
	}
	public static boolean isEnablePhoneNumber() {
		// 電話番号を利用する
		return (BUILD_TARGET == BuildTarget.Ikube ||
				BUILD_TARGET == BuildTarget.Hakodate ||
				BUILD_TARGET == BuildTarget.Nagano
		);
	}
	public static boolean isEnableTopNorikae() {
		// TOPに乗換案内再表示(乗り継ぎモード)
		return (BUILD_TARGET == BuildTarget.KOBENoritsugi ||
				BUILD_TARGET == BuildTarget.NagoyaKotsu ||
				BUILD_TARGET == BuildTarget.Shiga
		);
	}

	/**
	 * Deny-list of eight targets; General and every target not named see true.
	 */
	public static boolean isEnableTimetableDirection2() {
		// 駅時刻表:方向指定タブ表示
		return (BUILD_TARGET != BuildTarget.Kamomen &&
				BUILD_TARGET != BuildTarget.Yamaman &&
				BUILD_TARGET != BuildTarget.Hakodate &&
				BUILD_TARGET != BuildTarget.NagoyaKotsu &&
				BUILD_TARGET != BuildTarget.Nanae &&
				BUILD_TARGET != BuildTarget.Okaden &&
				BUILD_TARGET != BuildTarget.KOBENoritsugi &&
				BUILD_TARGET != BuildTarget.Kishiwada
		);
	}
	public static boolean isEnableSuggestServiceAPI() {
		// Suggest Service APIの利用
		return (BUILD_TARGET == BuildTarget.Ikube ||
				BUILD_TARGET == BuildTarget.Akita ||
				BUILD_TARGET == BuildTarget.Nagano ||
				BUILD_TARGET == BuildTarget.ArukumachiKyoto ||
				BUILD_TARGET == BuildTarget.MorinoKyoto ||
				BUILD_TARGET == BuildTarget.HyogoEKenmin ||
				BUILD_TARGET == BuildTarget.TransKOBE ||
				BUILD_TARGET == BuildTarget.MinatoRugby ||
				BUILD_TARGET == BuildTarget.Gunma ||
				BUILD_TARGET == BuildTarget.KTP ||
				BUILD_TARGET == BuildTarget.KUC ||
				BUILD_TARGET == BuildTarget.KOBEKankyo ||
				BUILD_TARGET == BuildTarget.TokyuBunkamura ||
				BUILD_TARGET == BuildTarget.HakoneTozanBus
		);
	}
	/**
	 * Deny-list of thirteen targets. It stays true for General, Kamomen, Akita, Nagano and the
	 * other targets not named.
	 */
	public static boolean isEnableMySpot2() {
		// マイスポット2表示
		return (BUILD_TARGET != BuildTarget.KOBENoritsugi &&
				BUILD_TARGET != BuildTarget.NagoyaKotsu &&
				BUILD_TARGET != BuildTarget.Yamaman &&
				BUILD_TARGET != BuildTarget.Shiga &&
				BUILD_TARGET != BuildTarget.MorinoKyoto &&
				BUILD_TARGET != BuildTarget.TransKOBE &&
				BUILD_TARGET != BuildTarget.KawaneHoncho &&
				BUILD_TARGET != BuildTarget.Gunma &&
				BUILD_TARGET != BuildTarget.KTP &&
				BUILD_TARGET != BuildTarget.KUC &&
				BUILD_TARGET != BuildTarget.KOBEKankyo &&
				BUILD_TARGET != BuildTarget.TokyuBunkamura &&
				BUILD_TARGET != BuildTarget.HyogoEKenmin
		);
	}

	/*地図情報表示*/
	public static boolean isEnableOriginalOnlineMapTile() {
		// 独自のオンライン地図タイルを使用する
		return (BUILD_TARGET == BuildTarget.KawaneHoncho ||
				BUILD_TARGET == BuildTarget.ArukumachiKyoto ||
				BUILD_TARGET == BuildTarget.MorinoKyoto ||
				BUILD_TARGET == BuildTarget.HyogoEKenmin ||
				BUILD_TARGET == BuildTarget.TransKOBE ||
				BUILD_TARGET == BuildTarget.MinatoRugby ||
				BUILD_TARGET == BuildTarget.KOBEKankyo ||
				BUILD_TARGET == BuildTarget.TokyuBunkamura ||
				BUILD_TARGET == BuildTarget.HakoneTozanBus ||
				BUILD_TARGET == BuildTarget.Nagano ||
				BUILD_TARGET == BuildTarget.NagoyaKotsu
		);
	}
	/**
	 * NagoyaKotsu is also in isEnableOriginalOnlineMapTile, so for that target both return true.
	 * Every other target gets false here, including the other ten that use the original tiles.
	 */
	public static boolean isEnableOriginalOnlineMapTileForXML() {
		//URIの書き方がJSONと異なる
		return (BUILD_TARGET == BuildTarget.NagoyaKotsu);
	}
	public static boolean isEnableMapFuncButtonOnRouteMap() {
		// 徒歩ルートの手段ボタン等の実装
		return (BUILD_TARGET == BuildTarget.Ikube
		);
	}
	public static boolean isEnableSchemeNorikae() {
		// スキーム呼び出しの追加
		return (BUILD_TARGET == BuildTarget.Akita
		);
	}

	//;NOTE:activity_norikaeresultの変更
	public static boolean isEnableNorikaeOuterApp() {
		// 外部アプリ連携ボタン
		return (false
		);
	}
	public static boolean isEnableNorikaeBusLocationLink() {
		// バスロケーションへのリンク表示
		return (BUILD_TARGET == BuildTarget.KOBENoritsugi);
	}
	public static boolean isEnableLandmarkMap() {
		// TOP画面のところに地域マップ表示
		return (BUILD_TARGET == BuildTarget.Ikube ||
				BUILD_TARGET == BuildTarget.Akita ||
				BUILD_TARGET == BuildTarget.KawaneHoncho ||
				BUILD_TARGET == BuildTarget.MorinoKyoto ||
				BUILD_TARGET == BuildTarget.HyogoEKenmin ||
				BUILD_TARGET == BuildTarget.TransKOBE ||
				BUILD_TARGET == BuildTarget.Gunma ||
				BUILD_TARGET == BuildTarget.KTP ||
				BUILD_TARGET == BuildTarget.KUC ||
				BUILD_TARGET == BuildTarget.KOBEKankyo ||
				BUILD_TARGET == BuildTarget.Nagano
		);
	}
	public static boolean isEnableMapInfo2() {
		// ガソリンスタンド表示for神戸環境
		return (BUILD_TARGET == BuildTarget.KOBEKankyo
		);
	}

	/**
	 * Allow-list of twenty targets. General is not listed, so it gets false, as do Yamaman,
	 * Okaden, Kishiwada and the others left out.
	 */
	public static boolean isEnableRouteSearchHTTPMethodGet() {
		// 経路検索をHTTP GETに変更
		return (BUILD_TARGET == BuildTarget.NagoyaKotsu ||
				BUILD_TARGET == BuildTarget.Nanae ||
				BUILD_TARGET == BuildTarget.ArukumachiKyoto ||
				BUILD_TARGET == BuildTarget.Kamomen ||
				BUILD_TARGET == BuildTarget.Ikube ||
				BUILD_TARGET == BuildTarget.Hakodate ||
				BUILD_TARGET == BuildTarget.AomoriCity ||
				BUILD_TARGET == BuildTarget.Tsugaru ||
				BUILD_TARGET == BuildTarget.KOBENoritsugi ||
				BUILD_TARGET == BuildTarget.Akita ||
				BUILD_TARGET == BuildTarget.Yamashina ||
				BUILD_TARGET == BuildTarget.Nagano ||
				BUILD_TARGET == BuildTarget.MorinoKyoto ||
				BUILD_TARGET == BuildTarget.HyogoEKenmin ||
				BUILD_TARGET == BuildTarget.TransKOBE ||
				BUILD_TARGET == BuildTarget.Gunma ||
				BUILD_TARGET == BuildTarget.KTP ||
				BUILD_TARGET == BuildTarget.KUC ||
				BUILD_TARGET == BuildTarget.KOBEKankyo ||
				BUILD_TARGET == BuildTarget.HakoneTozanBus
		);
	}
	public static boolean isEnableRouteSearchSubJapanese() {
		// 経路検索時に言語を英語→日本語に
		return (BUILD_TARGET == BuildTarget.Ikube
		);
	}
	public static boolean isEnableRouteSearchTimeChange() {
		// 経路検索の変更で時間の再変更を可能に
		return (BUILD_TARGET == BuildTarget.Ikube
		);
	}

	public static boolean isEnableRouteDetailBusPlatform() {
		// バスルート詳細画面でプラットホーム表記を時刻と区間のあいだに設置
		return (BUILD_TARGET == BuildTarget.NagoyaKotsu
		);
	}
	// ランドマークマーカーImage化
	public static boolean isEnableImageMarkerLNDTYPE10() {
		// ランドマーク検索で,ランドマークタイプに基づいたIcon画像を取得、出力する
		return (BUILD_TARGET == BuildTarget.Nagano
		);
	}
	public static boolean isEnableLandmarkMultiCategory() {
		// ランドマークでマルチカテゴリを許可する
		return (BUILD_TARGET == BuildTarget.Yamashina
		);
	}

	public static boolean isEnableLandmarkSpecifiedCategoryAndArea() {
		// ランドマーク(トップ画面のみ)で 特定カテゴリ群のエリア検索を実装
		return (BUILD_TARGET == BuildTarget.Nagano
		);
	}

	public static boolean isEnableEventArea() {
		// イベント画面で現在位置周辺の検索対象となる
		// gps情報利用
		return (BUILD_TARGET == BuildTarget.Tsugaru
		);
	}

	// ことなび仕様例:Yamashina
	public static boolean isEnableEventSelectArea() {
		// イベント検索で2段階エリア選択表記を実装
		return (BUILD_TARGET == BuildTarget.Yamashina ||
				BUILD_TARGET == BuildTarget.Akita ||
				BUILD_TARGET == BuildTarget.HyogoEKenmin ||
				BUILD_TARGET == BuildTarget.Nagano
		);
	}

	/**
	 * Matches only Kamomen and KOBENoritsugi by enum identity. TransKOBE and KOBEKankyo return
	 * false here despite their names.
	 */
	public static boolean isKindOfKobe(){
		// 神戸プロジェクトと思しきもの
		return(BUILD_TARGET == BuildTarget.Kamomen||BUILD_TARGET == BuildTarget.KOBENoritsugi);
	}
	public static boolean isKindOfNagoyaKotsu(){
		return(BUILD_TARGET == BuildTarget.NagoyaKotsu);
	}

	//-----------------------------------------------
	public static boolean isEnableGoogleAnalytics() {
		// Google Analyticsの利用
		return (BUILD_TARGET == BuildTarget.Yamaman
		);
	}

	/**
	 * Allow-list of eighteen targets. It includes KyotoUnivResearch, the one target that
	 * isEnableGPSLogConfirm excludes.
	 */
	public static boolean isEnableGPSLog() {
		return (BUILD_TARGET == BuildTarget.Ikube ||
				BUILD_TARGET == BuildTarget.Nanae ||
				BUILD_TARGET == BuildTarget.Shiga ||
				BUILD_TARGET == BuildTarget.KawaneHoncho ||
				BUILD_TARGET == BuildTarget.MorinoKyoto ||
				BUILD_TARGET == BuildTarget.HyogoEKenmin ||
				BUILD_TARGET == BuildTarget.TransKOBE ||
				BUILD_TARGET == BuildTarget.ArukumachiKyoto ||
				BUILD_TARGET == BuildTarget.MinatoRugby ||
				BUILD_TARGET == BuildTarget.Akita ||
				BUILD_TARGET == BuildTarget.Gunma ||
				BUILD_TARGET == BuildTarget.KTP ||
				BUILD_TARGET == BuildTarget.KUC ||
				BUILD_TARGET == BuildTarget.KyotoUnivResearch ||
				BUILD_TARGET == BuildTarget.KOBEKankyo ||
				BUILD_TARGET == BuildTarget.TokyuBunkamura ||
				BUILD_TARGET == BuildTarget.HakoneTozanBus ||
				BUILD_TARGET == BuildTarget.Nagano
		);
	}

	/**
	 * Deny-list of one: true for every target except KyotoUnivResearch, including the many targets
	 * for which isEnableGPSLog is false.
	 */
	public static boolean isEnableGPSLogConfirm() {
		return BUILD_TARGET != BuildTarget.KyotoUnivResearch;
	}

	/**
	 * Deny-list of five targets, so General gets true. It is evaluated separately from
	 * isEnableGlobalMenuWithText; Gunma, for example, is false here but true there.
	 */
	public static boolean isEnableGlobalMenu() {
		// Gunma,KTP,KUC,KyotoUnivResearch,HakoneTozanBusはグローバルメニューを使用しない
		return (BUILD_TARGET != BuildTarget.Gunma &&
				BUILD_TARGET != BuildTarget.KTP && BUILD_TARGET != BuildTarget.KUC && BUILD_TARGET != BuildTarget.KyotoUnivResearch &&
                BUILD_TARGET !=BuildTarget.HakoneTozanBus
        );
	}
	/**
	 * Deny-list of nine targets. For Yamaman this returns false while isEnableGlobalMenu returns
	 * true, so each predicate must be checked on its own.
	 */
	public static boolean isEnableGlobalMenuWithText() {
		return (BUILD_TARGET != BuildTarget.Kamomen &&
				BUILD_TARGET != BuildTarget.Yamaman &&
				BUILD_TARGET != BuildTarget.Ikube &&
				BUILD_TARGET != BuildTarget.Hakodate &&
				BUILD_TARGET != BuildTarget.AomoriCity &&
				BUILD_TARGET != BuildTarget.NagoyaKotsu &&
				BUILD_TARGET != BuildTarget.Nanae &&
				BUILD_TARGET != BuildTarget.Okaden &&
				BUILD_TARGET != BuildTarget.Tsugaru
		);
	}
	/**
	 * 国際化対応の際、駅の読みがな表示を行う対象。
	 **/
	public static boolean isYomiganaInI18n() {
		// 岸和田、秋田、長野
		return (
				BUILD_TARGET == BuildTarget.Kishiwada ||
				BUILD_TARGET == BuildTarget.Akita ||
				BUILD_TARGET == BuildTarget.Nagano
		);
	}
	/**
	 * Its three targets share none with the three in isEnableQuestionTop, so no target is true for
	 * both.
	 */
	public static boolean isEnableQuestionTopLegacy() {
		// Top画面で、アンケートタグ識別子がq0とq00の時
		// 初見では判断ができない3つのプロジェクトに対し、個別の判断を可能とするための区別。
		// アンケートのキャッチを表示すべきと判断された3プロジェクトは、Top画面でアンケートの要否判断を行う
		// 画面下部所定の場所にスクリプトからアンケートボタン表記
		return(BUILD_TARGET==BuildTarget.Yamashina||BUILD_TARGET==BuildTarget.KOBEKankyo||BUILD_TARGET==BuildTarget.HyogoEKenmin
        );
	}
	public static boolean isEnableQuestionTop() {
		// Top画面で、アンケートタグ識別子がprofileでかつ属性値がmenu
		// 初見では判断ができない3つのプロジェクトに対し、個別の判断を可能とするための区別。
		return(BUILD_TARGET==BuildTarget.Akita|| BUILD_TARGET==BuildTarget.Nagano || BUILD_TARGET==BuildTarget.TransKOBE);
	}
	public static boolean isEnableQuestionNorikae() {
		// 到着時間設定選択
		// 乗換案内の下部に表示選択画面を出し、イベント対象を選択させる
		return (BUILD_TARGET==BuildTarget.Ikube
		);
	}
	/**
	 * Allow-list of nineteen targets; General and Yamaman, among others, get false.
	 */
	public static boolean isEnableDynamicAppConfig() {
		// 動的な御知らせ指定
		return (BUILD_TARGET == BuildTarget.Tsugaru || BUILD_TARGET == BuildTarget.Nagano ||
				BUILD_TARGET == BuildTarget.Akita || BUILD_TARGET == BuildTarget.Ikube || BUILD_TARGET == BuildTarget.Shiga ||
				BUILD_TARGET == BuildTarget.Sonae || BUILD_TARGET == BuildTarget.KawaneHoncho ||
				BUILD_TARGET == BuildTarget.ArukumachiKyoto ||  BUILD_TARGET == BuildTarget.MorinoKyoto ||
				BUILD_TARGET == BuildTarget.HyogoEKenmin || BUILD_TARGET == BuildTarget.TransKOBE ||
				BUILD_TARGET == BuildTarget.MinatoRugby || BUILD_TARGET == BuildTarget.Gunma ||
				BUILD_TARGET == BuildTarget.KTP || BUILD_TARGET == BuildTarget.KUC || BUILD_TARGET == BuildTarget.KOBEKankyo ||
				BUILD_TARGET == BuildTarget.TokyuBunkamura ||
                BUILD_TARGET == BuildTarget.HakoneTozanBus ||
				BUILD_TARGET == BuildTarget.NagoyaKotsu
		);
	}
	/**
	 * The lists here and in isEnableDynamicAppConfig overlap only partly. Yamashina, Nanae and
	 * Kishiwada are true only here, while Tsugaru, Shiga, ArukumachiKyoto, HakoneTozanBus and
	 * NagoyaKotsu are true only there.
	 */
	public static boolean isEnableDynamicCode() {
		// 動的なコード情報指定
		return (BUILD_TARGET == BuildTarget.Akita ||
				BUILD_TARGET == BuildTarget.Nagano ||
				BUILD_TARGET == BuildTarget.Yamashina ||
				BUILD_TARGET == BuildTarget.Nanae ||
				BUILD_TARGET == BuildTarget.Ikube ||
				BUILD_TARGET == BuildTarget.Kishiwada ||
				BUILD_TARGET == BuildTarget.Sonae ||
				BUILD_TARGET == BuildTarget.KawaneHoncho ||
				BUILD_TARGET == BuildTarget.MorinoKyoto ||
				BUILD_TARGET == BuildTarget.HyogoEKenmin ||
				BUILD_TARGET == BuildTarget.TransKOBE ||
				BUILD_TARGET == BuildTarget.MinatoRugby ||
				BUILD_TARGET == BuildTarget.Gunma ||
				BUILD_TARGET == BuildTarget.KTP ||
				BUILD_TARGET == BuildTarget.KUC ||
				BUILD_TARGET == BuildTarget.KOBEKankyo ||
				BUILD_TARGET == BuildTarget.TokyuBunkamura
		);
	}
	public static boolean isEnableTop2() {
		// TOPの文言修正とアニメーション
        return (BUILD_TARGET == BuildTarget.Yamashina
        );
	}
	public static boolean isEnableStepSensor() {
		// オリジナル歩数計を使用する。(For Yamashina)
		return (BUILD_TARGET == BuildTarget.Yamashina);
	}
	public static boolean isEnableNorthCompass(){
		// 北にコンパスを向けるモノ
		return (BUILD_TARGET == BuildTarget.Kamomen || BUILD_TARGET == BuildTarget.Yamashina);
	}
	public static boolean isEnableInfoPlace() {
		// 案内モデルにお知らせスポットを挟む for Yamaman
		return (BUILD_TARGET == BuildTarget.Yamaman);
	}
	public static boolean isEnableLinkData() {
		// 交通計画課TH仕様
		// 現在地周辺のバス停・駅データへ自動で経路検索
		return (BUILD_TARGET == BuildTarget.HyogoEKenmin ||
				BUILD_TARGET == BuildTarget.Nagano);
	}
	public static boolean isEnablePushNews() {
		// NEWSプッシュ通信を実装する
		return (BUILD_TARGET == BuildTarget.Yamashina);
	}
	public static boolean isEnableGeneralAreaChange(){
		// 地域選択のデータを読みだす
		return (BUILD_TARGET == BuildTarget.Akita ||
				BUILD_TARGET == BuildTarget.HyogoEKenmin ||
				BUILD_TARGET == BuildTarget.Nagano);
	}
	public static boolean isEnableShare(){
		// Share機能を利用する
		return (BUILD_TARGET == BuildTarget.Kishiwada);
	}
	/**
	 * Deny-list of one, so it is true for General and every target except Sonae.
	 */
	public static boolean isEnableDetailImageViewer(){
		//外部のwebページからダウンロードした画像を提供、回転・ズームイン アウトができる
		return (BUILD_TARGET != BuildTarget.Sonae);
	}
	/**
	 * Returns true for every target; BUILD_TARGET is not read.
	 */
	public static boolean isEnableDetailButton2(){
		// 通常詳細画面において、アクション対象となるボタンを横並びからタグで記載された場所に設置する(mapボタン等
		return(true);
	}

	public static boolean isEnableWiFi() {
		// 赤外線通信やNFCタグなどによりWiFi設定ができる機能
		return(BUILD_TARGET==BuildTarget.Ikube||BUILD_TARGET==BuildTarget.Hakodate||BUILD_TARGET==BuildTarget.Nanae||BUILD_TARGET==BuildTarget.Akita);
	}
	public static boolean isEnableTreasureTOP2() {
		// 宝探しrogaineのTOP2を実装する
		return BUILD_TARGET==BuildTarget.Tsugaru;
	}
	public static boolean isEnableWebSiteArchive() {
		// web上にアーカイブしたサイトのscheme解釈実装
		return BUILD_TARGET==BuildTarget.Gunma;
	}
	public static boolean isEnableTopCharaExternalLinkMultiLang() {
		// eventタグ等でurlを受け取った時に言語設定で変換
		return BUILD_TARGET==BuildTarget.Ikube;
	}

	/**
	 * True for KOBEKankyo, HyogoEKenmin and Nagano. This set shares no target with
	 * isEnablePushNews, which is true only for Yamashina.
	 */
	public static boolean isEnablePush2(){
	    return BUILD_TARGET==BuildTarget.KOBEKankyo||BUILD_TARGET==BuildTarget.HyogoEKenmin||BUILD_TARGET==BuildTarget.Nagano;
    }

}
