/*
 * Static string helpers used across the app: comparisons and searches where null and "" count as
 * the same empty value, number and distance formatting, mapping between character offsets and line
 * numbers in multi-line text, and loose normalization of Japanese text for matching. Most helpers
 * route their null checks through isEmpty, so a null argument gives the same result as "".
 * normalize is the only part with shared state: it reads two static tables that are built on first
 * use and reused on every later call.
 */
package jp.draralor.kikaku.jorudanstyle.common;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
    public static boolean isEmpty(String str) {
        if (str==null || str.length()==0)
            return true;

        return false;
    }

    public static int length(String str) {
        if (isEmpty(str))
            return 0;

        return str.length();
    }

    /**
     * Two empty values (null or "") count as equal, and one empty value against a non-empty one is
     * never equal. For example, isEqual(null, "") is true and isEqual("", "a") is false.
     */
    public static boolean isEqual(String str1, String str2 ) {
        boolean ret = false;

        if (isEmpty(str1) == false && isEmpty(str2) == false) {
            ret = str1.equals(str2);
        } else if ((isEmpty(str1) == false && isEmpty(str2) == true) || (isEmpty(str1) == true && isEmpty(str2) == false)) {
            ret = false;
        } else {
            ret = true;
        }

        return ret;
    }

    /**
     * Uses the same empty rules as isEqual, but compares non-empty strings with equalsIgnoreCase.
     */
    public static boolean isEqualIgnoreCase(String str1, String str2 ) {
        boolean ret = false;

        if (isEmpty(str1) == false && isEmpty(str2) == false) {
            ret = str1.equalsIgnoreCase(str2);
        } else if ((isEmpty(str1) == false && isEmpty(str2) == true) || (isEmpty(str1) == true && isEmpty(str2) == false)) {
            ret = false;
        } else {
            ret = true;
        }

        return ret;
    }

    /**
     * Returns false whenever either side is empty, including when both are. So isContains("abc",
     * "") is false, even though String.contains would return true.
     */
    public static boolean isContains(String str1, String str2 ) {
        boolean ret = false;

        if (isEmpty(str1) == false && isEmpty(str2) == false) {
            ret = str1.contains(str2);
        } else if (isEmpty(str1) == true && isEmpty(str2) == false) {
            ret = false;
        } else if (isEmpty(str1) == false && isEmpty(str2) == true) {
            ret = false;
        } else {
            ret = false;
        }

        return ret;
    }

    public static String replace(String str, String retTarget, String replace ) {
        // A null source returns null instead of throwing; every other argument goes straight to
        // String.replace, which replaces each literal occurrence.
        if (str == null)
            return null;

        return str.replace(retTarget, replace);
    }

    /**
     * Always returns a non-null value: "" for null, otherwise a new String holding the same
     * characters.
     */
    public static String StringNoNull(String str) {
        String noNullStr = "";
        if( str != null) {
            noNullStr = new String(str);
        }
        return noNullStr;
    }

    /**
     * Only the low 8 bits are used, as two uppercase hex digits. For example 10 gives "0A", 255
     * gives "FF", and 256 gives "00" because higher bits are masked off.
     */
    public static String Decimal2HexString(int oneByteCode)
    {
        char[] hex = new char[2];
        hex[0] = Character.forDigit((oneByteCode >> 4) & 0xF, 16);
        hex[1] = Character.forDigit((oneByteCode & 0xF), 16);

        String str = new String(hex);

        return str.toUpperCase();
    }

    /**
     * Empty input is rejected first, because the pattern's * would otherwise accept "". Only ASCII
     * 0-9 pass, so full-width digits such as "１" return false, as does "12a".
     */
    public static boolean isNumber (String saNum) {
        if (isEmpty(saNum) == true) {
            return false;
        }

        String patternNum = "^[0-9]*$";
        Pattern pattern = Pattern.compile(patternNum);
        Matcher matcher = pattern.matcher(saNum);
        boolean rCheckNum = matcher.matches();

        return rCheckNum;
    }


    public static String fullWidthNumber2HalfWidthNumber(String saPre) {
        // Null and "" are returned unchanged. Other characters keep their positions, so the output
        // is the same length as the input. For example "１２a" becomes "12a".
        if (isEmpty(saPre) == false) {
            StringBuffer sbAfter = new StringBuffer(saPre);
            for (int i = 0 ; i < saPre.length() ; i++) {
                char charPre = saPre.charAt(i);
                if( ('０' <= charPre) && (charPre <= '９') ){
                    // Full-width digits are contiguous like ASCII ones, so subtracting '０' and
                    // adding '0' maps each digit by its offset.
                    int intAfter = charPre - '０' + '0';
                    sbAfter.setCharAt(i, (char)intAfter);
                }
            }
            saPre = sbAfter.toString();
        }
        return saPre;
    }


    /**
     * Null or empty arrays give "". A separator is added only once the builder already holds text,
     * so leading empty elements add no separator: {"", "a"} joined with "," gives "a", while {"a",
     * "b"} gives "a,b".
     */
    public static String array2SeparateString(String[] originalArray,String separate) {
        String result = "";

        if (originalArray == null) {
            return result;
        }
        if (originalArray.length == 0) {
            return result;
        }

        StringBuilder stringBuilder = new StringBuilder();
        for(String str : originalArray) {
            if(stringBuilder.length() > 0) {
                stringBuilder.append(separate);
            }
            stringBuilder.append(str);
        }
        result = stringBuilder.toString();

        return result;
    }


    /**
     * Copies the list into an array and delegates, so list joins follow the array version's rules.
     */
    public static String array2SeparateString(ArrayList<String> originalArray,String separate) {
        String result = "";

        if(originalArray == null) {
            return result;
        }
        if( originalArray.size() == 0) {
            return result;
        }

        String[] listAray =  originalArray.toArray(new String[originalArray.size()]);
        result = array2SeparateString(listAray , separate);

        return result;
    }


    static public boolean hasPrefix(String str, String pre) {
        // An empty string or an empty prefix is never a match, unlike String.startsWith with "".
        if(isEmpty(str) || isEmpty(pre))
            return false;

        return str.startsWith(pre);
    }

    static public boolean hasPrefixIgnoreCase(String originStr, String preStr) {
        boolean flag = false;

        if(!isEmpty(originStr) && !isEmpty(preStr)) {
            // Both sides are upper-cased before the prefix test, so the comparison ignores case.
            String str1 = originStr.toUpperCase();
            String str2 = preStr.toUpperCase();
            flag = hasPrefix(str1,str2);
        }

        return flag;
    }

    public static String formattedNumber(int num) {
        // Grouping separators come from the device's default locale. In a locale that groups with
        // commas, 12345 formats as "12,345".
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        return numberFormat.format(num);
    }

    public static String formattedDistance(int dist) {
        String result;

        // At 1000 and above the value is shown in km with one truncated decimal, and the decimal
        // is dropped when it is 0. For example 12345 gives 12 km plus (12345 - 12000) / 100 = 3,
        // so "12.3km"; 1050 gives "1km"; 999 stays "999m".
        if (dist >= 1000) {
            int distDiv = dist / 1000;
            int distPoint = (dist - (distDiv * 1000)) / 100;
            if (distPoint == 0) {
                result = String.format("%skm", formattedNumber(distDiv));
            } else {
                result = String.format("%s.%dkm", formattedNumber(distDiv), distPoint);
            }
        } else {
            result = String.format("%sm", formattedNumber(dist));
        }

        return result;
    }

    static public String substring(String originStr, int startIndex, int length) {
        String result = "";

        if(isEmpty(originStr))
            return result;

        // A start at or past the end is moved to the last character, so the result is non-empty
        // whenever the source is non-empty and length is positive. For example "abcde" with start
        // 10 and length 3 gives start 4, length clamped to 1, result "e".
        int lengthText = length(originStr);
        if (startIndex >= lengthText)
            startIndex = lengthText - 1;

        // clamp the length so the end does not run past the text
        int overTextLength = startIndex + length > lengthText ? lengthText - startIndex : length;
        result = originStr.substring(startIndex, startIndex + overTextLength);

        return result;
    }

    static public int location2LineNo(String text, int location) {
        int lineNo = 0;

        // Returns the zero-based line of a character offset. An offset outside the text, or a null
        // or empty text, gives 0.
        if(location < 0 || location >= length(text))
            return lineNo;

        String preText = text.substring(0 , location);
        // The -1 limit keeps a trailing empty segment, so a newline just before the offset still
        // counts as a new line. For example "ab\ncd" at offset 3 splits "ab\n" into ["ab", ""], so
        // the line is 2 - 1 = 1.
        String textLines[] = preText.split("\n", -1);
        lineNo = CommonUtil.lengthStringArray(textLines)-1;

        return lineNo;
    }

    static public int lineNoLocation(String text ,int lineNo) {
        int startLocation = 0;
        int allLength = 0;

        if(text == null) {
            return startLocation;
        }

        String textLines[] = text.split("\n");
        int linesSize = CommonUtil.lengthStringArray(textLines);
        if(lineNo >= linesSize ) {
            return 0;
        }

        int lineCount = 0;
        for(lineCount=0; lineCount<lineNo; lineCount++){
            allLength = allLength + length(textLines[lineCount]);
            allLength = allLength + "\n".length();
        }

        startLocation = allLength;

        return startLocation;
    }


    static public int lineLength(String text ,int lineNo) {
        int lineLength = 0;

        if(text == null) {
            return lineLength;
        }
        // Splits the same way as lineNoLocation, so both agree on line numbering. An out-of-range
        // line gives length 0.
        String textLines[] = text.split("\n");
        int linesSize = CommonUtil.lengthStringArray(textLines);
        if(lineNo >= linesSize ) {
            return lineLength;
        }

        lineLength = length(textLines[lineNo]);

        return lineLength;
    }

    static public boolean isKanji(char ch) {
        // Tests only the Unicode block of this single char. Kana, Latin letters and symbols all
        // return false.
        Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(ch);
        if (unicodeBlock ==  Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
            || unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
            || unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
            || unicodeBlock == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
            || unicodeBlock == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Lazily filled caches for normalize. Once set, both are reused for the life of the process.
     */
    private static String[] _StringNormalizeRemoveChars = null;
    private static HashMap<String, String> _StringNormalizeReplaceMap = null;

    static private String[] normalizeRemoveChars() {
        if (_StringNormalizeRemoveChars != null) {
            return _StringNormalizeRemoveChars;
        }
        // Dashes, tildes, long-vowel marks, middle dots, and half- and full-width spaces are
        // stripped after mapping.
        _StringNormalizeRemoveChars =
                new String[]{"～", "~", "-", "ー", "－", " ", "　", "・"};
        return _StringNormalizeRemoveChars;
    }

    static private HashMap<String, String> normalizeReplaceMap() {
        if (_StringNormalizeReplaceMap != null) {
            return _StringNormalizeReplaceMap;
        }
        // Maps small and voiced kana to their plain hiragana forms, ASCII, full-width and kanji
        // digits to hiragana readings, and both forms of ヶ to か. Every key is a single character,
        // because normalize looks up one char at a time.
        _StringNormalizeReplaceMap = new HashMap<String, String>();
        _StringNormalizeReplaceMap.put("ぁ", "あ");
        _StringNormalizeReplaceMap.put("ぃ", "い");
        _StringNormalizeReplaceMap.put("ぅ", "う");
        _StringNormalizeReplaceMap.put("ぇ", "え");
        _StringNormalizeReplaceMap.put("ぉ", "お");
        _StringNormalizeReplaceMap.put("っ", "つ");
        _StringNormalizeReplaceMap.put("ゃ", "や");
        _StringNormalizeReplaceMap.put("ゅ", "ゆ");
        _StringNormalizeReplaceMap.put("ょ", "よ");
        _StringNormalizeReplaceMap.put("が", "か");
        _StringNormalizeReplaceMap.put("ぎ", "き");
        _StringNormalizeReplaceMap.put("ぐ", "く");
        _StringNormalizeReplaceMap.put("げ", "け");
        _StringNormalizeReplaceMap.put("ご", "こ");
        _StringNormalizeReplaceMap.put("ざ", "さ");
        _StringNormalizeReplaceMap.put("じ", "し");
        _StringNormalizeReplaceMap.put("ず", "す");
        _StringNormalizeReplaceMap.put("ぜ", "せ");
        _StringNormalizeReplaceMap.put("ぞ", "そ");
        _StringNormalizeReplaceMap.put("だ", "た");
        _StringNormalizeReplaceMap.put("ぢ", "ち");
        _StringNormalizeReplaceMap.put("づ", "つ");
        _StringNormalizeReplaceMap.put("で", "て");
        _StringNormalizeReplaceMap.put("ど", "と");
        _StringNormalizeReplaceMap.put("ば", "は");
        _StringNormalizeReplaceMap.put("び", "ひ");
        _StringNormalizeReplaceMap.put("ぶ", "ふ");
        _StringNormalizeReplaceMap.put("べ", "へ");
        _StringNormalizeReplaceMap.put("ぼ", "ほ");
        _StringNormalizeReplaceMap.put("ぱ", "は");
        _StringNormalizeReplaceMap.put("ぴ", "ひ");
        _StringNormalizeReplaceMap.put("ぷ", "ふ");
        _StringNormalizeReplaceMap.put("ぺ", "へ");
        _StringNormalizeReplaceMap.put("ぽ", "ほ");
        _StringNormalizeReplaceMap.put("1", "いち");
        _StringNormalizeReplaceMap.put("2", "に");
        _StringNormalizeReplaceMap.put("3", "さん");
        _StringNormalizeReplaceMap.put("4", "よん");
        _StringNormalizeReplaceMap.put("5", "こ");
        _StringNormalizeReplaceMap.put("6", "ろく");
        _StringNormalizeReplaceMap.put("7", "なな");
        _StringNormalizeReplaceMap.put("8", "はち");
        _StringNormalizeReplaceMap.put("9", "きゆう");
        _StringNormalizeReplaceMap.put("１", "いち");
        _StringNormalizeReplaceMap.put("２", "に");
        _StringNormalizeReplaceMap.put("３", "さん");
        _StringNormalizeReplaceMap.put("４", "よん");
        _StringNormalizeReplaceMap.put("５", "こ");
        _StringNormalizeReplaceMap.put("６", "ろく");
        _StringNormalizeReplaceMap.put("７", "なな");
        _StringNormalizeReplaceMap.put("８", "はち");
        _StringNormalizeReplaceMap.put("９", "きゆう");
        _StringNormalizeReplaceMap.put("一", "いち");
        _StringNormalizeReplaceMap.put("二", "に");
        _StringNormalizeReplaceMap.put("三", "さん");
        _StringNormalizeReplaceMap.put("四", "よん");
        _StringNormalizeReplaceMap.put("五", "こ");
        _StringNormalizeReplaceMap.put("六", "ろく");
        _StringNormalizeReplaceMap.put("七", "なな");
        _StringNormalizeReplaceMap.put("八", "はち");
        _StringNormalizeReplaceMap.put("九", "きゆう");
        _StringNormalizeReplaceMap.put("ヶ", "か");
        _StringNormalizeReplaceMap.put("ケ", "か");

        return _StringNormalizeReplaceMap;
    }

    static public String normalize(String preStr) {
        // Null and "" are returned as given, so null stays null.
        if (isEmpty(preStr)) {
            return preStr;
        }

        HashMap<String, String> strNorMap = StringUtil.normalizeReplaceMap();
        String[] strIgnoreArray = StringUtil.normalizeRemoveChars();

        String resultStr = "";
        int ptr = 0;
        char first = 0;

        String chr = "";
        // Pass one replaces mapped characters one at a time; unmapped characters are copied as
        // they are.
        for (ptr = 0; ptr < preStr.length(); ptr++) {
            first = preStr.charAt(ptr);

            chr = String.valueOf(first);

            if (strNorMap.containsKey(chr)) {
                resultStr += strNorMap.get(chr);
            } else {
                resultStr += chr;
            }
        }

        // Removal runs after mapping, on the mapped text. For example "がっこう・１" maps to "かつこう・いち",
        // then "・" is removed to give "かつこういち".
        preStr = resultStr;

        for (int i = 0; i < strIgnoreArray.length; i++) {
            String ignoreStr = String.valueOf(strIgnoreArray[i]);
            preStr = preStr.replace(ignoreStr, "");
        }

        return preStr;

    }

}
