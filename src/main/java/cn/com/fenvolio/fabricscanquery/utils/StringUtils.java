/*
 * Treats null, empty, whitespace-only and the exact text "null" as blank, e.g. "  " and "null"
 * return true but "NULL" returns false.
 */
package cn.com.fenvolio.fabricscanquery.utils;

public class StringUtils {

    /**
     * 判断字符串是否是null、空串、'null'、null字节、空格
     * @return true:String为空
     * */
    public static boolean isNoneOrBlank(String inputStr){
        return  null==inputStr
                || "".equals(inputStr)
                || "null".equals(inputStr)
                || inputStr.length() == 0
                || inputStr.trim().length() == 0;
    }
}
