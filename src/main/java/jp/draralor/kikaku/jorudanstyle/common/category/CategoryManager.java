/*
 * Turns string-array resources into lists of code/name items for shop, area, extended-area,
 * D-area, landmark and hazard categories, capping most lists at 18 entries to fit a grid of nine
 * rows with two buttons each. ShowCategory picks one list, fills the grid and toggles it between
 * shown and hidden. A click hides the grid, updates the per-category selection set when a select
 * mode is on, and then notifies the registered OnCategorySelect. Landmark items come first from a
 * static language-keyed map that other code fills, and from resources when that map yields
 * nothing. The constructor loads area arrays before building mAreas, then landmarks, then resets
 * the selection state.
 */
package jp.draralor.kikaku.jorudanstyle.common.category;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.aroundmap.MapActivity;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkActivity;
import jp.draralor.kikaku.jorudanstyle.activity.landmarkmap.JDSLandmarkMapActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.code.CodeData;

public class CategoryManager {

	/**
	 * Static, so every constructor call reloads them and all instances share the latest values.
	 */
	private static String[] HazardNames;
	private static String[] HazardFlags;
	
	/**
	 * Parallel arrays matched by index; the getters below give an empty name, WGS or zoom when a
	 * secondary array is shorter than its codes array.
	 */
	private String[] ShopCodes, ShopNames;
	private String[] AreaCodes, AreaNames, AreaWGSs, AreaZooms;
	private String[] AreaExtCodes, AreaExtNames, AreaExtWGSs, AreaExtZooms;
	private String[] LandmarkCodes, LandmarkNames, LandmarkSizes;
	private String[] AreaDCodes;
	
	/**
	 * Area items built once at construction and used by AreaIds2String, so later changes to the
	 * area arrays are not reflected here.
	 */
	private CodeAndName[] mAreas;

	/**
	 * Category ids; ids 0 to 8 each get a selection list, and ids 0 to 6 index mUpperArrowPos.
	 */
	public static final int CATEGORY_NONE = 0;
	public static final int CATEGORY_AREA = 1;
	public static final int CATEGORY_LANDMARK = 2;
	public static final int CATEGORY_HAZARD = 3;
	public static final int CATEGORY_AREAEXT = 4;
	public static final int CATEGORY_AREAD = 5;
	public static final int CATEGORY_SHOP = 6;
	public static final int CATEGORY_ORIGINAL1 = 7;
	public static final int CATEGORY_ORIGINAL2 = 8;
	public static final int CATEGORY_MAX = 9;

	/**
	 * Each cap is 18 because the grid has 18 button and text slots.
	 */
	private static final int AreaNumMax = 18;
	private static final int AreaExtNumMax = 18;
	private static final int LandmarkNumMax = 18;
	private static final int AreaDNumMax = 18;
	private static final int ShopNumMax = 18;
	public static final int _DEFAULT_TEXT_SIZE = 14;

	/**
	 * Item shown in one grid cell; the constructor used decides whether it carries a text size,
	 * hazard flags, or a location and zoom.
	 */
	public static class CodeAndName {
	    public CodeAndName(String code, String name) {
			Code = code;
			Name = name;
		}
	    /**
	     * A size of 0 keeps the default of 14, which is how the "0" written by updateLandmarks
	     * means normal size.
	     */
	    public CodeAndName(String code, String name, int size) {
			Code = code;
			Name = name;
			if (size != 0)
				Size = size;
		}
	    public CodeAndName(String code, String name, int[] flags ) {
			Code = code;
			Name = name;
			// Cloned so later writes to the caller's array do not change this item.
			Flags = flags.clone();
		}
	    public CodeAndName(String code, String name, String wgs, String zoom) {
			Code = code;
			Name = name;
			WGS = new WGSLatLon(wgs);
			Zoom = 0;
			// An empty zoom leaves 0; any other text goes through Float.valueOf, which throws
			// NumberFormatException on non-numeric text.
			if (!StringUtil.isEmpty(zoom))
				Zoom = Float.valueOf(zoom);
		}

		public String Code;
		public String Name;
		public int Size = _DEFAULT_TEXT_SIZE;
		public WGSLatLon WGS;
		public float Zoom;
	    public int[] Flags;
		/**
		 * Compares Code only, so two items with the same code but different names count as equal;
		 * a null argument throws.
		 */
		public boolean isEqual(CodeAndName ca) {
			return StringUtil.isEqual(Code, ca.Code);
		}
	}

	public CategoryManager(Context context) {
		ShopCodes = context.getResources().getStringArray(R.array.codes_shoptype);
		ShopNames = context.getResources().getStringArray(R.array.names_shoptype);

		AreaCodes = context.getResources().getStringArray(R.array.codes_area);
		AreaNames = context.getResources().getStringArray(R.array.names_area);
		AreaWGSs = context.getResources().getStringArray(R.array.wgss_area);
		AreaZooms = context.getResources().getStringArray(R.array.zooms_area);

		AreaExtCodes = context.getResources().getStringArray(R.array.codes_areaext);
		AreaExtNames = context.getResources().getStringArray(R.array.names_areaext);
		AreaExtWGSs = context.getResources().getStringArray(R.array.wgss_areaext);
		AreaExtZooms = context.getResources().getStringArray(R.array.zooms_areaext);

		AreaDCodes = context.getResources().getStringArray(R.array.codes_aread);

		HazardNames = context.getResources().getStringArray(R.array.hazardbutton_names);
		HazardFlags = context.getResources().getStringArray(R.array.hazardbutton_flags);
		
		// Must follow the area array loads above, since getAreas reads them.
		mAreas = getAreas();

		// 通信で地図絵表のデータが取れない場合に使用するfallbackデータのセット
		updateLandmarks(context);
		
		// Selection starts in mode None with an empty list for every category.
		SelectedMapInit();
	}

	/**
	 * Size text missing or null gives 0 and so the default 14, e.g. "11" yields Size 11 and "0"
	 * yields 14; non-numeric size text throws from parseInt.
	 */
	public CodeAndName[] getLandmarks() {
	    int length = LandmarkCodes.length;
	    if (length > LandmarkNumMax)
	        length = LandmarkNumMax;
	    CodeAndName[] landmarks = new CodeAndName[length];
	    for (int i = 0; i < length; i++) {
	    	String name = "";
	        if (LandmarkNames.length >= i + 1)
	        	name = LandmarkNames[i];
    		int size = 0;
	        if (LandmarkSizes != null && LandmarkSizes.length > i && LandmarkSizes[i] != null)
	        	size = Integer.parseInt(LandmarkSizes[i]);
    		landmarks[i] = new CodeAndName(LandmarkCodes[i], name, size);
	    }
	    return landmarks;
	}

	/**
	 * Rebuilds the three landmark arrays, either from the network map for the request language or,
	 * when that list is null or empty, from the fallback resources.
	 */
	public void updateLandmarks(Context context) {
		List<CodeData> list = LandmarksMapFromNetworkGet(CommonUtil.getRequestLanguageId());
		if (CommonUtil.isListEmpty(list)) {
			LandmarkCodes = context.getResources().getStringArray(R.array.codes_landtype);
			LandmarkNames = context.getResources().getStringArray(R.array.names_landtype);
			LandmarkSizes = context.getResources().getStringArray(R.array.sizes_landtype);
		} else {
			List<String> codes = new ArrayList<String>();
			List<String> names = new ArrayList<String>();
			List<String> sizes = new ArrayList<String>();
			for (int i = 0; i < list.size(); i++) {
				CodeData elm = list.get(i);

				// ここで地図絵表を選別する（地図・看板の切り替えを行う）
				if (!(context instanceof JDSLandmarkMapActivity)) {
					// Outside JDSLandmarkMapActivity, an AROUNDMAP-scene item is kept only in a
					// MapActivity and a LANDMARK-scene item only in a LandmarkActivity; items with
					// any other scene are kept everywhere.
					if ((elm.mEnableScene != CodeData.ENABLE_SCENE.AROUNDMAP || context instanceof MapActivity)
							&& (elm.mEnableScene != CodeData.ENABLE_SCENE.LANDMARK || context instanceof LandmarkActivity)) {
						// do nothing
					} else {
						continue;
					}
				}
				
				codes.add(elm.mCode);
				names.add(elm.mName);
				// SMALL becomes "11"; anything else becomes "0", which CodeAndName turns into the
				// default size 14.
				if (elm.mTextSize == CodeData.TEXT_SIZE.SMALL) {
					sizes.add("11");
				} else {
					sizes.add("0");	// NORMAL_SIZE
				}
			}
			// The three lists gain one entry per kept item, so the arrays stay parallel.
			LandmarkCodes = codes.toArray(new String[codes.size()]);
			LandmarkNames = names.toArray(new String[names.size()]);
			LandmarkSizes = sizes.toArray(new String[sizes.size()]);
		}
	}
	
	/**
	 * Capped at 18; a missing name becomes an empty string.
	 */
	public CodeAndName[] getShops() {
	    int length = ShopCodes.length;
	    if (length > ShopNumMax)
	        length = ShopNumMax;
	    CodeAndName[] shops = new CodeAndName[length];
	    for (int i = 0; i < length; i++) {
	    	String name = "";
	        if (ShopNames.length >= i + 1)
	        	name = ShopNames[i];
	    	shops[i] = new CodeAndName(ShopCodes[i], name);
	    }
	    return shops;
	}

	/**
	 * Builds a new array on each call, so callers may modify the result without affecting later
	 * calls.
	 */
	public CodeAndName[] getAreas() {
	    int length = AreaCodes.length;
	    if (length > AreaNumMax)
	        length = AreaNumMax;
	    CodeAndName[] areas = new CodeAndName[length];
	    for (int i = 0; i < length; i++) {
	    	String name = "";
	        if (AreaNames.length >= i + 1)
	        	name = AreaNames[i];
	    	String wgs = "";
	        if (AreaWGSs.length >= i + 1)
	        	wgs = AreaWGSs[i];
	    	String zoom = "";
	        if (AreaZooms.length >= i + 1)
	        	zoom = AreaZooms[i];
	    	areas[i] = new CodeAndName(AreaCodes[i], name, wgs, zoom);
	    }
	    return areas;
	}

	/**
	 * Linear search over a freshly built list; returns null when no code matches.
	 */
	public CodeAndName getArea(String code) {
		CodeAndName res = null;
		for (CodeAndName item : getAreas()) {
			if (item.Code.equals(code)) {
				res = item;
				break;
			}
		}
		return res;
	}

	public CodeAndName[] getAreasExt() {
	    int length = AreaExtCodes.length;
	    if (length > AreaExtNumMax)
	        length = AreaExtNumMax;
	    CodeAndName[] areasext = new CodeAndName[length];
	    for (int i = 0; i < length; i++) {
	    	String name = "";
	        if (AreaExtNames.length >= i + 1)
	        	name = AreaExtNames[i];
	    	String wgs = "";
	        if (AreaExtWGSs.length >= i + 1)
	        	wgs = AreaExtWGSs[i];
	    	String zoom = "";
	        if (AreaExtZooms.length >= i + 1)
	        	zoom = AreaExtZooms[i];
	    	areasext[i] = new CodeAndName(AreaExtCodes[i], name, wgs, zoom);
	    }
	    return areasext;
	}

	/**
	 * Pairs each D-area code with the extended-area name, WGS and zoom at the same index without
	 * length checks, so those arrays must be at least as long as the capped code list.
	 */
	public CodeAndName[] getAreasD() {
	    int length = AreaDCodes.length;
	    if (length > AreaDNumMax)
	        length = AreaDNumMax;
	    CodeAndName[] areasd = new CodeAndName[length];
	    for (int i = 0; i < length; i++) {
	    	areasd[i] = new CodeAndName(AreaDCodes[i],
	    			AreaExtNames[i],
	    			AreaExtWGSs[i],
	    			AreaExtZooms[i]);
	    }
	    return areasd;
	}

	/**
	 * Not capped; the result is sized by HazardFlags but filled by HazardNames, so the two
	 * resource arrays must match in length. Hazard items have an empty code.
	 */
	public CodeAndName[] getHazardCodes() {
		CodeAndName[] codes = new CodeAndName[HazardFlags.length];
		for (int i = 0; i < HazardNames.length; i++) {
			// Splits on commas, dropping spaces around them, e.g. "1, 3,5" gives flags [1, 3, 5].
			List<String> _tmpAry = Arrays.asList(HazardFlags[i].split("\\s*,\\s*"));
			int[] flags = new int[_tmpAry.size()];
			for (int n = 0; n < _tmpAry.size(); n++) {
				flags[n] = Integer.parseInt(_tmpAry.get(n));
			}
	    	codes[i] = new CodeAndName("", HazardNames[i], flags);
	    }
	    return codes;
	}

	public interface OnCategorySelect {
		public void OnSelect(int category, CodeAndName ca);
	}
	protected OnCategorySelect mOnCategorySelect = null;
	public void setOnCategorySelect(OnCategorySelect c) {
		mOnCategorySelect = c;
	}

    /**
     * Slot i pairs button i with text i, and sits in row i / 2 of CategoryTable.
     */
    int[] CategoryButtonIds = new int[] {
            R.id.category_table_image_button_type_01,
            R.id.category_table_image_button_type_02,
            R.id.category_table_image_button_type_03,
            R.id.category_table_image_button_type_04,
            R.id.category_table_image_button_type_05,
            R.id.category_table_image_button_type_06,
            R.id.category_table_image_button_type_07,
            R.id.category_table_image_button_type_08,
            R.id.category_table_image_button_type_09,
            R.id.category_table_image_button_type_10,
            R.id.category_table_image_button_type_11,
            R.id.category_table_image_button_type_12,
            R.id.category_table_image_button_type_13,
            R.id.category_table_image_button_type_14,
            R.id.category_table_image_button_type_15,
            R.id.category_table_image_button_type_16,
            R.id.category_table_image_button_type_17,
            R.id.category_table_image_button_type_18
            };
    int[] CategoryTextIds = new int[] {
            R.id.category_table_text_type_01,
            R.id.category_table_text_type_02,
            R.id.category_table_text_type_03,
            R.id.category_table_text_type_04,
            R.id.category_table_text_type_05,
            R.id.category_table_text_type_06,
            R.id.category_table_text_type_07,
            R.id.category_table_text_type_08,
            R.id.category_table_text_type_09,
            R.id.category_table_text_type_10,
            R.id.category_table_text_type_11,
            R.id.category_table_text_type_12,
            R.id.category_table_text_type_13,
            R.id.category_table_text_type_14,
            R.id.category_table_text_type_15,
            R.id.category_table_text_type_16,
            R.id.category_table_text_type_17,
            R.id.category_table_text_type_18
            };
    int[] CategoryTable = new int[] {
            R.id.category_table_row01,
            R.id.category_table_row02,
            R.id.category_table_row03,
            R.id.category_table_row04,
            R.id.category_table_row05,
            R.id.category_table_row06,
            R.id.category_table_row07,
            R.id.category_table_row08,
            R.id.category_table_row09,
            };
	/**
	 * Per-category arrow position as a fraction of the width, indexed by category id 0 to 6.
	 */
	float mUpperArrowPos[] =new  float[] {
			0.00f, 0.25f, 0.75f, 0.25f, 0.75f, 0.75f, 0.75f };
	public void setUpperArrowPos(int category, float fromLeft) {
		mUpperArrowPos[category] = fromLeft;
	}
	/**
	 * Category currently shown, or CATEGORY_NONE when the grid is hidden; used to decide whether a
	 * repeat call hides the grid.
	 */
	int CurStateCategoryView = 0;
	/**
	 * Chooses the item list for the category and uses the stored arrow position for it.
	 */
	public void ShowCategory(int stateCategoryView, final Activity activity, boolean isMapActivity) {
		CodeAndName[] ca = null;
		switch (stateCategoryView) {
		case CATEGORY_LANDMARK:
			ca = getLandmarks();
			break;
		case CATEGORY_AREA:
			ca = getAreas();
			break;
		case CATEGORY_AREAEXT:
			ca = getAreasExt();
			break;
		case CATEGORY_AREAD:
			ca = getAreasD();
			break;
		case CATEGORY_SHOP:
			ca = getShops();
			break;
		case CATEGORY_HAZARD:
			ca = getHazardCodes();
			break;
		}
		ShowCategory(stateCategoryView, activity, isMapActivity,
				ca, mUpperArrowPos[stateCategoryView]);
	}
	/**
	 * Calling again with the category already shown hides the grid; any other call shows it and
	 * refills all 18 slots from ca.
	 */
	public void ShowCategory(
			final int stateCategoryView, final Activity activity, boolean isMapActivity,
			CodeAndName[] ca, float pos) {
		final TableLayout tl = (TableLayout) activity.findViewById(R.id.category_table_layout);

		if (tl.getVisibility() == View.VISIBLE && CurStateCategoryView == stateCategoryView) {
			CurStateCategoryView = CATEGORY_NONE;
			tl.setVisibility(View.GONE);
		} else {
			CurStateCategoryView = stateCategoryView;
			tl.setVisibility(View.VISIBLE);
			// Colors are read as text and parsed with Color.parseColor when the selection state is
			// drawn.
			final String category_text_color_active = activity.getString(R.color.color_white); 
			final String category_text_color_inactive = activity.getString(R.color.color_text);
			
			ImageView iv = (ImageView) activity.findViewById(R.id.category_table_image_type_up_arrow);
			// The spacer gets weight pos and the arrow 1 - pos, e.g. pos 0.25 gives the spacer a
			// quarter of the row and the arrow three quarters.
			iv.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1 - pos));
			View v = (View) activity.findViewById(R.id.category_table_image_type_up_arrow_front_dumy);
			v.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, pos));
			
			for (int i = 0; i < CategoryButtonIds.length; i++) {
				// A row is shown when its left slot has an item, e.g. with 5 items rows 0 to 2
				// show and rows 3 to 8 are hidden.
				if (((i % 2) == 0)) {  // Group of 2 row => 1 row
					TableRow tr = (TableRow) activity.findViewById(CategoryTable[i / 2]);
					tr.setVisibility( i < ca.length ? View.VISIBLE : View.GONE );
				}
				final ImageButton ib = (ImageButton) activity.findViewById(CategoryButtonIds[i]);
				// Buttons are reused across categories, so the selected state is cleared before it
				// is set again.
				ib.setSelected(false);
				TextView tv = (TextView) activity.findViewById(CategoryTextIds[i]);
				if (i < ca.length) {
					final CodeAndName c = ca[i];
					//
					// 地図画面ではWGSが空のAreaを選択不可にする
					//
					if (stateCategoryView == CATEGORY_AREA && AreaWGSs[i].length() == 0 && isMapActivity) {
				        tv.setText("");
				        ib.setEnabled(false);
				        if ( (i % 2) == 1 && stateCategoryView == CATEGORY_AREA && AreaWGSs[i - 1].length() == 0 && isMapActivity ) {
				        	// 左右の２つがともに選択不可の場合、その行を非表示にする
							TableRow tr = (TableRow) activity.findViewById(CategoryTable[(i - 1) / 2]);
							tr.setVisibility(View.GONE);
				        }
				        continue;  // 選択不可のAreaには以降の設定をしない
					}
					
					tv.setText(c.Name);
					ib.setEnabled(true);
			        // Text size is in dip, e.g. 14 for a default item and 11 for a small landmark.
			        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, c.Size);

					// The click hides the grid first, then flips the item's selection, then calls
					// the listener, so the listener sees the updated selection.
					ib.setOnClickListener(new View.OnClickListener() {
		                @Override
		                public void onClick(View v) {
		        			CurStateCategoryView = CATEGORY_NONE;
		        			tl.setVisibility(View.GONE);
		
		        			if (mSelectMode != SelectMode.None) {
        	    				// A negative index means the item is not yet selected, so the call
        	    				// adds it; otherwise it removes it.
        	    				SelectedMapSet(stateCategoryView, c, SelectedMapIsSet(stateCategoryView, c) < 0);
	    					}

		        			if (mOnCategorySelect != null) {
		        				mOnCategorySelect.OnSelect(stateCategoryView, c);
		        			}
		                }
		            });
	    			// Selected items get the selected state and the active color; others get the
	    			// inactive color.
	    			if (mSelectMode != SelectMode.None) {
		    			boolean flag = SelectedMapIsSet(stateCategoryView, c) >= 0;
		       			ib.setSelected(flag);
				        tv.setTextColor(Color.parseColor(category_text_color_inactive));
				        if (flag)
					        tv.setTextColor(Color.parseColor(category_text_color_active));
					}
				} else {
			        // Slots beyond the list are blanked and disabled.
			        tv.setText("");
			        ib.setEnabled(false);
				}
			}
		}
	}

	
	/*
	 *  地図絵表 (from network) 
	 */
	public static HashMap<String, List<CodeData>> mLandmarksMapFromNetwork;

	/* 地図絵表の設定パラメータのセット */
	public static void LandmarksMapFromNetworkInit() {
		// Until this or LandmarksMapFromNetworkSet runs, lookups return null.
		mLandmarksMapFromNetwork = new HashMap<String, List<CodeData>>();
	}
	/**
	 * A null map is ignored; a non-null one replaces the whole map rather than merging.
	 */
	public static void LandmarksMapFromNetworkSet(HashMap<String, List<CodeData>> map) {
		if (map != null)
			mLandmarksMapFromNetwork = map;
	}

	/*
	 * リクエスト用言語IDに対する地図絵表を返す
	 */
	public static List<CodeData> LandmarksMapFromNetworkGet(String langId) {
		// Falls back when the requested list is null or empty: English falls back to Japanese; any
		// other non-Japanese language tries English, then Japanese; Japanese itself yields an
		// empty list. The result can be null when the fallback key is absent.
		List<CodeData> res = null;
		if (mLandmarksMapFromNetwork == null) {
			res = null;
		} else {
			// mLandmarksMapFromNetworkから、ある言語におけるIDが空の場合、チェーンの順(EN,JP)に従い検索する
			res = mLandmarksMapFromNetwork.get(langId);
			if (CommonUtil.isListEmpty(res)) {
				res = new ArrayList<CodeData>();
				if (StringUtil.isEqualIgnoreCase(langId, CommonUtil.LANGID_EN)) {
					//  言語=英語対して空の場合、日本語で再検索する
					res = mLandmarksMapFromNetwork.get(CommonUtil.LANGID_JP);
				} else if (!StringUtil.isEqualIgnoreCase(langId, CommonUtil.LANGID_EN)
						&& !StringUtil.isEqualIgnoreCase(langId, CommonUtil.LANGID_JP)) {
					// 日本語以外 対して空の場合、英語で検索し、それでも空の場合は日本語で再検索する
					res = mLandmarksMapFromNetwork.get(CommonUtil.LANGID_EN);
					if (CommonUtil.isListEmpty(res)) {
						res = mLandmarksMapFromNetwork.get(CommonUtil.LANGID_JP);
					}
				}
			}
		}
		return res;
	}


	/*
	 *  Area Items
	 */
	public String AreaIds2String(String[] CategoryIds) {
		// For each id in order, appends the names of all cached areas with that code,
		// comma-separated; unknown ids add nothing, e.g. ids "02","01" give "name02,name01".
		String categories = "";
		for (String id : CategoryIds) {
			for (CodeAndName c : mAreas) {
				if (id.equals(c.Code)) {
					if (!categories.isEmpty()) { categories += ","; }
					categories += c.Name;
				}
			}
		}
		return categories;
	}


	/**
	 * None turns off selection tracking in ShowCategory; Single keeps at most one item per
	 * category; Multi keeps any number.
	 */
	public enum SelectMode { None, Single, Multi };
	private SelectMode mSelectMode;
	/**
	 * Category id to selected items; SelectedMapInit fills ids 0 to 8 so lookups for them never
	 * return null.
	 */
	private HashMap<Integer, ArrayList<CodeAndName>> mSelectedMap;
	
	private void SelectedMapInit() {
		mSelectMode = SelectMode.None;
		mSelectedMap = new HashMap<Integer, ArrayList<CodeAndName>>();
		for (int i = 0; i < CATEGORY_MAX; i++) {
			mSelectedMap.put(new Integer(i), new ArrayList<CodeAndName>());
		}
	}
	public void SelectedMapSetMode(SelectMode mode) { mSelectMode = mode; }
	public SelectMode SelectedMapMode() { return mSelectMode; }

	/**
	 * Returns the stored list itself, so changes to it alter the selection.
	 */
	public ArrayList<CodeAndName> SelectedMap(int category) {
		return mSelectedMap.get(new Integer(category));
	}
	/**
	 * With flag true the item is added only when its code is absent, after clearing the category
	 * in Single mode; with flag false it is removed only when present.
	 */
	public void SelectedMapSet(int category, CodeAndName ca, boolean flag) {
    	int no = SelectedMapIsSet(category, ca);
		ArrayList<CodeAndName> array = mSelectedMap.get(new Integer(category));
    	if (flag) {
    		if (no < 0) {
    			if (SelectedMapMode() == CategoryManager.SelectMode.Single)
    				SelectedMapClear(category);
    			array.add(ca);
    		}
    	} else {
    		if (no >= 0) {
				array.remove(no);
			}
		}
	}

	/**
	 * Replaces the whole list for the category; a null list would make later lookups on that
	 * category throw.
	 */
	protected void SelectedMapSet(int category, ArrayList<CodeAndName> array) {
		mSelectedMap.put(category, array);
	}

	/**
	 * Returns the index of the first item with the same code, or -1 when none matches.
	 */
	protected int SelectedMapIsSet(int category, CodeAndName ca) {
		int res = -1;
		ArrayList<CodeAndName> array = mSelectedMap.get(new Integer(category));
		for (int i = 0; i < array.size(); i++) {
			CodeAndName ca2 = array.get(i);
			if (ca.isEqual(ca2)) { res = i; break; }
		}
		return res;
	}

	public void SelectedMapClear(int category) {
		ArrayList<CodeAndName> array = mSelectedMap.get(new Integer(category));
		array.clear();
	}
	
	/**
	 * Joins the selected codes with sep between them and none at the end, e.g. codes A and B with
	 * "," give "A,B"; an empty selection gives "".
	 */
	public String SelectedMapJoinedString(int category, String sep) {
		String res = "";
		ArrayList<CodeAndName> array = SelectedMap(category);
		for (int i = 0; i < array.size(); i++) {
			CodeAndName ca = array.get(i);
			res += ca.Code;
			if (i != array.size() - 1)
				res += sep;
		}
		return res;
	}
	
}
