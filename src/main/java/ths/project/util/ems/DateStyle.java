/*
 * Enumerates date and time pattern strings in dash, slash and Chinese-character separator styles.
 * Each pattern is paired with a boolean flag that showDate() reads back. The constructor only
 * stores both values, so each constant's pattern and flag are fixed where it is declared.
 */
package ths.project.util.ems;

/**
 * 日期格式类，提供常见的相关时间格式
 */
public enum DateStyle {

    YYYY_MM("yyyy-MM",true),
    YYYY_MM_DD("yyyy-MM-dd",true),
    YYYY_MM_DD_HH_MM("yyyy-MM-dd HH:mm",true),
    YYYY_MM_DD_HH_MM_SS("yyyy-MM-dd HH:mm:ss",true),

    YYYY_MM_EN("yyyy/MM",true),
    YYYY_MM_DD_EN("yyyy/MM/dd",true),
    YYYY_MM_DD_HH_MM_EN("yyyy/MM/dd HH:mm",true),
    YYYY_MM_DD_HH_MM_SS_EN("yyyy/MM/dd HH:mm:ss",true),

    YYYY_MM_CN("yyyy年MM月",true),
    YYYY_MM_DD_CN("yyyy年MM月dd日",true),
    YYYY_MM_DD_HH_MM_CN("yyyy年MM月dd日 HH:mm",true),
    YYYY_MM_DD_HH_MM_SS_CN("yyyy年MM月dd日 HH:mm:ss",true),

    /**
     * Month-day patterns carry false for the flag, as do the single-field YYYY, MM and DD.
     */
    MM_DD("MM-dd",false),
    MM_DD_HH_MM("MM-dd HH:mm",false),
    MM_DD_HH_MM_SS("MM-dd HH:mm:ss",false),

    MM_DD_EN("MM/dd",false),
    MM_DD_HH_MM_EN("MM/dd HH:mm",false),
    MM_DD_HH_MM_SS_EN("MM/dd HH:mm:ss",false),

    MM_DD_CN("MM月dd日",false),
    MM_DD_HH_MM_CN("MM月dd日 HH:mm",false),
    MM_DD_HH_MM_SS_CN("MM月dd日 HH:mm:ss",false),

    YYYY("yyyy",false),
    MM("MM",false),
    DD("dd",false),
    /**
     * These carry true although their patterns hold no date fields, since the flag is passed in,
     * not derived from the pattern.
     */
    HH_MM("HH:mm",true),
    HH_MM_SS("HH:mm:ss",true);

    private String value;
    private boolean showDate;

    private DateStyle(String value,boolean showDate) {
        this.value = value;
        this.showDate = showDate;
    }

    public String getValue() {
        return this.value;
    }

    public boolean showDate(){
        return this.showDate;
    }
}
