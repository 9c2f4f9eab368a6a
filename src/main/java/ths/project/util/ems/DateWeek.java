/*
 * Lists the seven weekdays, each with a Chinese name, English full name, English abbreviation and
 * number, which the getters return unchanged.
 */
package ths.project.util.ems;

public enum  DateWeek {
    /**
     * Numbers run from 1 for Monday to 7 for Sunday, unlike ordinal() values 0 to 6. Abbreviations
     * are not a fixed length: Tues and Thur have four letters.
     */
    MONDAY("星期一","Monday","Mon",1),
    TUESDAY("星期二","Tuesday","Tues",2),
    WEDNESDAY("星期三","Wednesday","Wed",3),
    THURSDAY("星期四","Thursday","Thur",4),
    FRIDAY("星期五","Friday","Fri",5),
    SATURDAY("星期六","Saturday","Sat",6),
    SUNDAY("星期日","Sunday","Sun",7);

    private String name_cn;

    private String name_en;

    private String name_enShort;

    private int number;

    private DateWeek(String name_cn,String name_en,String name_enShort,int number){
        this.name_cn = name_cn;
        this.name_en = name_en;
        this.name_enShort = name_enShort;
        this.number = number;
    }

    public String getCNName(){
        return name_cn;
    }

    public String getENName(){
        return name_en;
    }

    public String getSTName(){
        return name_enShort;
    }

    public int getNumber(){
        return number;
    }
}
