/*
 * Pairs number patterns in java.text.DecimalFormat syntax with Chinese descriptions, and getCode()
 * returns the pattern.
 */
package ths.project.util.ems;

public enum  NumberEms {
    /**
     * Optional # digits drop trailing zeros, so 2.50 formats as 2.5.
     */
    STYLE_2("###.##","两位小数,无分隔符"),
    STYLE_4("###.####","四位小数,无分隔符"),
    STYLE_SPLIT_2("##,###.##","两位小数,三位分隔符"),
    STYLE_SPLIT_4("##,###.####","四位小数,三位分隔符");

    private String desc;

    private String code;

    NumberEms(String code,String desc){
        this.code = code;
        this.desc = desc;
    }

   public String getCode(){
        return code;
   }

   public String getDesc(){
        return desc;
   }
}
