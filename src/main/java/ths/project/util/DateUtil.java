package ths.project.util;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;

import ths.project.util.ems.DateStyle;
import ths.project.util.ems.DateWeek;

/**
 * 类功能描述：日期操作工具类
 *  
 */
public class DateUtil extends DateUtils {
    /**
     * Holds one reusable formatter per thread; see getDateFormat for the rules on sharing it.
     */
    private static final ThreadLocal<SimpleDateFormat> threadLocal = new ThreadLocal<SimpleDateFormat>();

    /**
     * 功能方法描述：判断输入的字符串是否为日期型
     * 
     * @param date 判断的日期型字符串
     * @return boolean
     */
    public static boolean isDate(String date) {
        // True only when getDateStyle finds exactly one matching style, so a string that fits two
        // styles does not count as a date.
        boolean isDate = false;
        if (StringUtil.isNotEmpty(date)) {
            if (!"".equals(getDateStyle(date))) {
                isDate = true;
            }
        }
        return isDate;
    }

    /**
     * 功能方法描述：返回字符串的日期格式
     * 
     * @param date 日期字符串
     * @return String
     */
    @SuppressWarnings("unchecked")
    public static String getDateStyle(String date) {
        String returnStr = "";
        Map map = new HashMap();
        if (StringUtil.isNotEmpty(date)) {
            Date dateTmp = null;
            // A style matches only when the non-lenient parse succeeds and the pattern is as long
            // as the input. A pattern like yyyy-MM-dd therefore accepts only 10-character strings.
            // parse with a ParsePosition returns null on failure rather than throwing.
            for (DateStyle style : DateStyle.values()) {
                dateTmp = null;
                if (style.showDate()) {
                    try {
                        ParsePosition pos = new ParsePosition(0);
                        dateTmp = getDateFormat(style.getValue()).parse(date, pos);
                        if (style.getValue().length() != date.length()) {
                            dateTmp = null;
                        }
                    } catch (Exception e) {
                    } finally {
                        if (dateTmp != null) {
                            map.put(style, style.getValue());
                        }
                    }
                }
            }
        }
        // A pattern is returned only when exactly one style matched. No match, or an ambiguous
        // string that fits several styles, both give "".
        if (map.size() == 1) {
            returnStr = map.get(map.keySet().toArray()[0]).toString();
        }
        return returnStr;
    }

    /**
     * 功能方法描述：返回字符串DETE型日期
     * 
     * @param date
     * @return Date
     */
    public static Date strToDate(String date) {
        Date myDate = null;
        String style = getDateStyle(date);
        // Only a string that matches exactly one known style is parsed; anything else gives null.
        if (!"".equals(style)) {
            myDate = strToDate(date, style);
        }
        return myDate;
    }

    /**
     * 功能方法描述：按照输入的样式返回字符串日期
     * 
     * @param date
     * @param pattern
     * @return Date
     */
    public static Date strToDate(String date, String pattern) {
        Date myDate = null;
        if (date != null) {
            try {
                // Format.parse reads from the start of the string and may stop before its end. Any
                // parse error is swallowed and yields null, as does a null date.
                myDate = getDateFormat(pattern).parse(date);
            } catch (Exception e) {
            }
        }
        return myDate;
    }

    /**
     * 功能方法描述：返回日期字符串 日期字符串按照yyyy-MM-dd格式返回
     * 
     * @param date 日期对象
     * @return String 日期字符串
     */
    public static String dateOfStr(String date) {
        String returnStr = "";
        String style = getDateStyle(date);
        // The input is parsed with its detected style and always written out in the
        // DateStyle.YYYY_MM_DD pattern.
        if (!"".equals(style)) {
            returnStr = dateToStr(strToDate(date, style), DateStyle.YYYY_MM_DD.getValue());
        }
        return returnStr;
    }

    /**
     * 功能方法描述：返回日期字符串 日期按照dStyle输入的格式进行转换
     * 
     * @param date 日期对象
     * @param dStyle
     * @return String 日期字符串
     */
    public static String dateOfStr(String date, String dStyle) {
        String returnStr = "";
        String style = getDateStyle(date);
        if (!"".equals(style) && StringUtil.isNotEmpty(dStyle)) {
            returnStr = dateToStr(strToDate(date, style), dStyle);
        }
        return returnStr;
    }

    /**
     * 功能方法描述：返回日期字符串 日期字符串按照yyyy-MM-dd格式返回
     * 
     * @param date 日期对象
     * @return String 日期字符串
     */
    public static String dateToStr(Date date) {
        return dateToStr(date, DateStyle.YYYY_MM_DD.getValue());
    }

    /**
     * 功能方法描述：返回日期字符串
     * 
     * @param date 日期对象
     * @param pattern 取样
     * @return String 日期字符串
     */
    public static String dateToStr(Date date, String pattern) {
        String returnStr = "";
        // Returns "" when the date is empty, the pattern is empty, or formatting throws.
        if (!StringUtil.isEmpty(date)) {
            if (StringUtil.isNotEmpty(pattern)) {
                try {
                    returnStr = getDateFormat(pattern).format(date);
                } catch (Exception e) {
                }
            }
        }
        return returnStr;
    }

    /**
     * 功能方法描述：获得当前年
     * 
     * @param date
     * @return String 年
     */
    public static String getYear(String date) {
        return dateOfStr(date, DateStyle.YYYY.getValue());
    }

    /**
     * 功能方法描述：获得当前月
     * 
     * @param date
     * @return String 月
     */
    public static String getMonth(String date) {
        return dateOfStr(date, DateStyle.MM.getValue());
    }

    /**
     * 功能方法描述：获得天
     * 
     * @param date
     * @return String 天
     */
    public static String getDay(String date) {
        return dateOfStr(date, DateStyle.DD.getValue());
    }

    /**
     * 功能方法描述：返回年偏移量
     * 
     * @param date
     * @param offset
     * @return String
     */
    public static String yearOffset(String date, int offset) {
        return offsetDate(date, Calendar.YEAR, offset);
    }

    /**
     * 功能方法描述：返回月偏移量
     * 
     * @param date
     * @param offset
     * @return String
     */
    public static String monthOffset(String date, int offset) {
        return offsetDate(date, Calendar.MONTH, offset);

    }

    /**
     * 功能方法描述：返回天偏移量
     * 
     * @param date
     * @param offset
     * @return String
     */
    public static String dayOffset(String date, int offset) {
        return offsetDate(date, Calendar.DAY_OF_MONTH, offset);
    }

    /**
     * 功能方法描述：返回小时偏移量
     * 
     * @param date
     * @param offset
     * @return String
     */
    public static String hourOffset(String date, int offset) {
        return offsetDate(date, Calendar.HOUR_OF_DAY, offset);
    }

    /**
     * 功能方法描述：返回分钟偏移量
     * 
     * @param date
     * @param offset
     * @return String
     */
    public static String minuteOffset(String date, int offset) {
        return offsetDate(date, Calendar.MINUTE, offset);
    }

    /**
     * 功能方法描述：日期偏移量
     * 
     * @param date
     * @param field
     * @param offset
     * @return String
     */
    public static String offsetDate(String date, int field, int offset) {
        String returnStr = "";
        String dStyle = getDateStyle(date);
        if (StringUtil.isNotEmpty(dStyle)) {
            returnStr = offsetDate(date, dStyle, field, offset);
        }
        return returnStr;
    }

    /**
     * 功能方法描述：日期偏移量
     * 
     * @param date
     * @param dStyle
     * @param field
     * @param offset
     * @return String
     */
    public static String offsetDate(String date, String dStyle, int field, int offset) {
        String returnStr = "";
        if (StringUtil.isNotEmpty(date) && StringUtil.isNotEmpty(dStyle) && isDate(date)) {
            Calendar calendar = new GregorianCalendar();
            // The time is taken from the style re-detected from date, not from dStyle; dStyle only
            // sets the output format.
            calendar.setTime(strToDate(date));
            // Calendar.add clamps the day when the target month is shorter, so adding one month to
            // January 31 gives the last day of February.
            calendar.add(field, offset);
            returnStr = dateToStr(calendar.getTime(), dStyle);
        }
        return returnStr;
    }

    /**
     * 功能方法描述：返回相差天数
     * 
     * @param fromDate
     * @param toDate
     * @return String
     */
    public static String dayDiff(String fromDate, String toDate) {
        String returnStr = "";
        Date dates = strToDate(fromDate);
        Date datee = strToDate(toDate);
        if (StringUtil.isEmpty(dates) || StringUtil.isEmpty(datee)) {
        } else {
            // Both strings must match a single known style; if either does not, "" is returned
            // instead of a number.
            returnStr = String.valueOf(dayDiff(dates, datee));
        }
        return returnStr;
    }

    /**
     * 功能方法描述：返回相差天数
     * 
     * @param fromDate
     * @param toDate
     * @return int
     */
    public static int dayDiff(Date fromDate, Date toDate) {
        // The result is fromDate minus toDate in whole days, truncated toward zero. From
        // 2024-01-03 to 2024-01-01 gives 2, the reverse gives -2, and a gap of 23 hours gives 0.
        return (int) ((fromDate.getTime() - toDate.getTime()) / MILLIS_PER_DAY);
    }

    /**
     * 功能方法描述：string日期为工作日则返回true
     * 
     * @param date
     * @return boolean
     */
    public static boolean isWorkDay(String date) {
        Date datee = strToDate(date);
        if (StringUtil.isEmpty(datee)) {
            return false;
        }
        return isWorkDay(datee);
    }

    /**
     * 功能方法描述：date为工作日则返回true
     * 
     * @param date
     * @return boolean
     */
    public static boolean isWorkDay(Date date) {
        Calendar cd = Calendar.getInstance();
        cd.setTime(date);
        int dayOfWeek = cd.get(Calendar.DAY_OF_WEEK);
        // Only weekends count as non-working days; holidays are not considered.
        if (dayOfWeek == Calendar.SUNDAY || dayOfWeek == Calendar.SATURDAY) {
            return false;
        }
        return true;
    }

    /**
     * 功能方法描述：返回string日期星期
     * 
     * @param date
     * @return DateWeek
     */
    public static DateWeek getWeek(String date) {
        Date toDate = strToDate(date);
        if (StringUtil.isEmpty(toDate)) {
            return null;
        }
        return getWeek(toDate);
    }

    /**
     * 功能方法描述：返回date日期星期
     * 
     * @param date
     * @return DateWeek
     */
    public static DateWeek getWeek(Date date) {
        DateWeek week = null;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Subtracting 1 maps DAY_OF_WEEK 1..7 to 0 (Sunday) through 6 (Saturday). The default
        // branch cannot be reached and would leave null.
        int weekNumber = calendar.get(Calendar.DAY_OF_WEEK) - 1;

        switch (weekNumber) {
            case 0:
                week = DateWeek.SUNDAY;
                break;
            case 1:
                week = DateWeek.MONDAY;
                break;
            case 2:
                week = DateWeek.TUESDAY;
                break;
            case 3:
                week = DateWeek.WEDNESDAY;
                break;
            case 4:
                week = DateWeek.THURSDAY;
                break;
            case 5:
                week = DateWeek.FRIDAY;
                break;
            case 6:
                week = DateWeek.SATURDAY;
                break;
            default:
                break;
        }
        return week;
    }

    /**
     * 功能方法描述：返回日期sql date类型
     * 
     * @param date
     * @return sql date
     */
    public static java.sql.Date strToSqlDate(String date) {
        Date toDate = strToDate(date);
        if (!StringUtil.isEmpty(toDate)) {
            return new java.sql.Date(toDate.getTime());
        }
        return null;
    }

    /**
     * 功能方法描述：返回日期sql time类型
     * 
     * @param date
     * @return sql time
     */
    public static Time strToSqlTime(String date) {
        Date toDate = strToDate(date);
        if (!StringUtil.isEmpty(toDate)) {
            // Time keeps the full millisecond value, including the date part.
            return new Time(toDate.getTime());
        }
        return null;
    }

    /**
     * 返回日期sql timestamp类型
     * 
     * @Title: strToSqlTimestamp
     * @param date
     * @return Timestamp
     */
    public static Timestamp strToSqlTimestamp(String date) {
        Date toDate = strToDate(date);
        if (!StringUtil.isEmpty(toDate)) {
            return new Timestamp(toDate.getTime());
        }
        return null;
    }

    /**
     * 功能方法描述：得到SimpleDateFormat对象
     * 
     * @param pattern
     * @return 返回SimpleDateFormat对象
     */
    private static SimpleDateFormat getDateFormat(String pattern) throws RuntimeException {
        // Each thread keeps one SimpleDateFormat, since that class is not thread-safe. The same
        // formatter is reused for every pattern, so use the returned formatter before this thread
        // calls getDateFormat again, because the next call replaces its pattern.
        SimpleDateFormat dateFormat = threadLocal.get();
        if (dateFormat == null) {
            synchronized (new Object()) {
                if (dateFormat == null) {
                    dateFormat = new SimpleDateFormat(pattern);
                    // Non-lenient parsing is set once, when the thread's formatter is created, and
                    // it stays in force after later applyPattern calls. Out-of-range fields such
                    // as month 13 or February 30 therefore fail instead of rolling over.
                    dateFormat.setLenient(false);
                    threadLocal.set(dateFormat);
                }
            }
        }
        // applyPattern runs on every call, so the cached formatter always carries the last
        // requested pattern.
        dateFormat.applyPattern(pattern);
        return dateFormat;
    }

    /**
     * @Title: getCurrentTime
     * @Description: 获得当前系统日期/时间
     * @param format 格式化字符串
     * @return String 当前系统时间
     */
    public static String getCurrentTime(String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(new Date());
    }

    /**
     * 功能方法描述：获取指定月的天数
     * @param year 年
     * @param month 月
     * @return 天数
     */
    public static int getNowMonthDays(String year, String month) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current date and time, so only the given year and month decide the
        // result. month is 1-based and is shifted to Calendar's 0-based field: year "2024", month
        // "2" gives 29. Non-numeric input throws NumberFormatException.
        calendar.clear();
        calendar.set(Calendar.YEAR, Integer.parseInt(year));
        calendar.set(Calendar.MONTH, Integer.parseInt(month) - 1);
        int days = calendar.getActualMaximum(Calendar.DATE);
        return days;
    }

    /**
     * 功能方法描述：获取当前日期
     * @param format 格式化字符串
     * @return 当前日期
     */
    public static String getFormatTime(String format) {
        DateFormat sdf = new SimpleDateFormat(format);
        Date currentTime = new Date();
        String datime = sdf.format(currentTime);
        return datime;
    }

    /**
     * 功能方法描述：获取昨天日期
     * @return 昨天日期
     */
    public static String getYesterDay() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
        return yesterday;
    }

    /**
     * 功能方法描述：获取当前日期
     * @return 当前日期，格式yyyy-MM-dd
     */
    public static String getCurrentData() {
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date currentTime = new Date();
        String datime = sdf.format(currentTime);
        return datime;
    }

    /**
     * 功能方法描述：获取当前年
     * @return 当前年
     */
    public static String getSysYear() {
        return dateOfStr(getCurrentData(), DateStyle.YYYY.getValue());
    }

    /**
     * 功能方法描述：获取当前月
     * @return 当前月
     */
    public static String getSysMonth() {
        return dateOfStr(getCurrentData(), DateStyle.MM.getValue());
    }

    /**
     * 功能方法描述：获取当前天
     * @return 当前天
     */
    public static String getSysDay() {
        return dateOfStr(getCurrentData(), DateStyle.DD.getValue());
    }

    /**
     * 功能方法描述：将毫秒值转日期字符串
     * @param sdate 毫秒值
     * @return 日期字符串
     */
    public static String getLongToDateStr(String sdate) {
        return getLongToDateStr(sdate, DateStyle.YYYY_MM_DD.getValue());
    }

    /**
     * 功能方法描述：将毫秒值转日期字符串
     * @param sdate 毫秒值
     * @param pattern 格式化字符串
     * @return 日期字符串
     */
    public static String getLongToDateStr(String sdate, String pattern) {
        try {
            // Input is epoch milliseconds; a non-numeric string or a formatting error returns "".
            Date date = new Date(Long.parseLong(sdate));
            return getDateFormat(pattern).format(date);
        } catch (Exception e) {
            e.getStackTrace();
            return "";
        }
    }

    /**
     * 功能方法描述: 获取指定日期是第几周
     * 
     * @param day 日期
     * @return int 周数
     */
    public static int getWeekOfDay(String day) {
        Calendar calender = Calendar.getInstance(TimeZone.getDefault(), Locale.CHINA);
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date d = df.parse(day);
            calender.setTime(d);
        } catch (ParseException e) {
            e.printStackTrace();
            throw new IllegalArgumentException(day, e);
        }
        // Week numbering follows Locale.CHINA rules, under which a late-December date can fall
        // into week 1 of the next year.
        int weekOfYear = calender.get(Calendar.WEEK_OF_YEAR);
        // Characters 5 to 7 hold the month only for yyyy-MM-dd input, the same pattern parsed
        // above.
        String month_s = StringUtils.substring(day, 5, 7);
        int month = Integer.valueOf(month_s);
        if (month == 12 && weekOfYear == 1) {// 12月中落入下一年第一周的日期记为第53周
            weekOfYear = 53;
        }
        return weekOfYear;
    }

    /**
     * 功能方法描述: 1 2 3月为第一季度；4 5 6为第二季度；7 8 9为第三季度；10 11 12为第四季度
     * 
     * @param month 月份，1到12
     * @return int
     */
    public static int getSeasonOfMonth(int month) {
        // Each row is {quarter, first month, last month}. Month 8 falls in {3, 7, 9} and returns
        // 3; a month outside 1 to 12 matches no row and returns 1.
        int seasonarr[][] =  {{1, 1, 3}, {2, 4, 6}, {3, 7, 9}, {4, 10, 12}};
        int result = 1;
        for (int[] season : seasonarr) {
            if ((season[1] <= month) && (month <= season[2])) {
                result = season[0];
                break;
            }
        }
        return result;
    }

    /**
     * 功能方法描述: 获取7天前的日期
     * 
     * @return String
     */
    public static String getSevenDaysTime() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -7);
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
        return yesterday;
    }

    /**
     * 功能方法描述: 获取当前时间几小时后的时间
     * 
     * @param format 格式化字符串
     * @param n n小时后
     * @return String
     */
    public static String getAfterHourStr(String format, int n) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR_OF_DAY, n);
        return new SimpleDateFormat(format).format(c.getTime());
    }

    /**
     * 功能方法描述: 获取当前时间几分钟后的时间
     * @param format 格式化字符串
     * @param n n分钟后
     * @return String
     */
    public static String getAfterMinutesStr(String format, int n) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, n);
        return new SimpleDateFormat(format).format(c.getTime());
    }

    /**
     * 功能方法描述: 获取当前时间几天后的时间
     * @param format 格式化字符串
     * @param n n天后
     * @return String 格式化后时间
     */
    public static String getAfterDayStr(String format, int n) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, n);
        return new SimpleDateFormat(format).format(c.getTime());
    }

    /**
     * 功能方法描述: 获取指定日期几天后的日期
     * @param date 日期字符串
     * @param format 格式化字符串
     * @param n n天后
     * @return String 格式化后日期，解析失败返回null
     */
    public static String getAfterDayStr(String date, String format, int n) {
        Calendar c = Calendar.getInstance();
        try {
            // Parsed with a lenient default formatter; a string that fails to parse returns null
            // instead of a date.
            c.setTimeInMillis(new SimpleDateFormat(format).parse(date).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        c.add(Calendar.DAY_OF_MONTH, n);
        return new SimpleDateFormat(format).format(c.getTime());
    }

    /**
     * 功能方法描述: 获取当前时间几个月后的时间
     * 
     * @param format 格式化字符串
     * @param n n个月后的
     * @return String 几个月后的格式化日期
     */
    public static String getAfterMonthStr(String format, int n) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, n);
        return new SimpleDateFormat(format).format(c.getTime());
    }

    /**
     * 功能方法描述: 获取当前时间几年后的时间
     * 
     * @param format 格式化字符串
     * @param n n年后
     * @return String n年后的时间
     */
    public static String getAfterYearStr(String format, int n) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, n);
        return new SimpleDateFormat(format).format(c.getTime());
    }

    /**
     * 功能方法描述:获取指定日期几年后的日期
     * 
     * @param date 日期
     * @param format 格式化字符串
     * @param n n年后
     * @return String 几年后的时间
     */
    public static String getAfterYearStr(Date date, String format, int n) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.YEAR, n);
        return new SimpleDateFormat(format).format(c.getTime());
    }

    /**
     * 功能方法描述:获取指定日期几年后的日期
     * @param dateStr 日期字符串
     * @param format 格式化
     * @param n n年后的
     * @return String
     */
    public static String getAfterYearStr(String dateStr, String format, int n) {
        Calendar c = Calendar.getInstance();
        Date date = DateUtil.parseStringDate(dateStr, format);
        c.setTime(date);
        c.add(Calendar.YEAR, n);
        return new SimpleDateFormat(format).format(c.getTime());
    }

    /**
     * 功能方法描述: 获取指定日期几小时后的日期
     * 
     * @param dateStr 日期字符串
     * @param format 格式化字符串
     * @param n n小时后
     * @return String 几小时后的日期
     */
    public static String getAfterHourStr(String dateStr, String format, int n) {
        Date date = DateUtil.parseStringDate(dateStr, format);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.HOUR_OF_DAY, n);
        return new SimpleDateFormat(format).format(c.getTime());
    }

    /**
     * 功能方法描述: 获取指定日期几分钟后的日期
     * 
     * @param dateStr 日期字符串
     * @param format 格式化
     * @param n n分钟后
     * @return String 几分钟后的日期
     */
    public static String getAfterMinutesStr(String dateStr, String format, int n) {
        Date date = DateUtil.parseStringDate(dateStr, format);

        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.MINUTE, n);
        return new SimpleDateFormat(format).format(c.getTime());
    }

    /**
     * 功能方法描述: 获取指定日期所在周的第n天（周日为第1天）
     * 
     * @param date 日期
     * @param format 格式化
     * @param n 第几天
     * @return String
     */
    public static String getDayOfWeekByStringDate(Date date, String format, int n) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so shifting by n - dayWeek lands on
        // day n of the same Sunday-started week. A Wednesday (4) with n = 2 moves back 2 days to
        // Monday. Values of n outside 1 to 7 reach into neighbouring weeks.
        int dayWeek = cal.get(Calendar.DAY_OF_WEEK);
        // 从date移动到所在周的第n天
        cal.add(Calendar.DAY_OF_MONTH, n - dayWeek);
        return DateUtil.formatJavaUtilDate(cal.getTime(), format);
    }

    /**
     * 功能方法描述: 获取指定日期所在周的第n天（周日为第1天）
     * 
     * @param date 日期字符串
     * @param format 格式化
     * @param n 第几天
     * @return String 周的第n天
     */
    public static String getDayOfWeekByStringDate(String date, String format, int n) {
        return getDayOfWeekByStringDate(DateUtil.parseStringDate(date, format), format, n);
    }

    /**
     * 功能方法描述:获取指定日期所在年的第一个月
     * 
     * @param date 日期
     * @return String
     */
    public static String getFirstMonthOfYearByStringDate(String date) {
        Date temp = DateUtil.parseStringDate(date, "yyyy-MM");
        // The result is January of the parsed year: 2024-08 gives 2024-01.
        temp.setDate(1);
        temp.setMonth(0);
        return DateUtil.formatJavaUtilDate(temp, "yyyy-MM");
    }

    /**
     * 功能方法描述:取得上个月的月份
     * @param date 日期
     * @return String
     */
    public static String getTopMonthByUtilDate(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        Calendar cal = null;
        try {
            Date tdate = sdf.parse(date);
            cal = Calendar.getInstance();
            cal.setTime(tdate);
            // January steps back to December of the previous year: 2024-01 gives 2023-12.
            cal.add(Calendar.MONTH, -1);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return DateUtil.formatJavaUtilDate(cal.getTime(), "yyyy-MM");
    }

    /**
     * 功能方法描述: 取得日期所在的周数，WWStyle为WW时只返回周数，否则返回“年-周数”；日期为空时取当前日期
     * 
     * @param startDate 日期
     * @param WWStyle 周样式
     * @return String
     */
    public static String getWeekStr(Date startDate, String WWStyle) {
        Calendar cal = Calendar.getInstance();
        // A null startDate means the current date and time.
        if (startDate != null) {
            cal.setTime(startDate);
        } else {
            cal.setTime(new Date());
        }

        if ("WW".equals(WWStyle)) {
            return String.valueOf(cal.get(Calendar.WEEK_OF_YEAR));
        } else {
            // Year and week come from separate fields, so a late-December date that the calendar
            // counts as week 1 gives "<that year>-1" and not the following year. Week rules follow
            // the default locale.
            return cal.get(Calendar.YEAR) + "-" + cal.get(Calendar.WEEK_OF_YEAR);
        }
    }

    /**
     * 功能方法描述：某个时间上截取某个时间段 参数field可用值为：Calendar.YEAR，Calendar.MONTH ，Calendar.DATE， 等
     * 
     * @param dateStr 日期字符串
     * @param format 格式化字符串
     * @param field 时间段
     * @return int
     */
    public static int getDateField(String dateStr, String format, int field) {
        Date date = DateUtil.parseStringDate(dateStr, format);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(field);
    }

    /**
     * 功能方法描述：取得30天前
     * 
     * @param date 日期
     * @return String
     */
    public static String getTop30ByUtilDate(Date date) {
        // Copying the argument keeps the caller's Date unchanged.
        date = new Date(date.getTime());
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, -30);
        return DateUtil.formatJavaUtilDate(cal.getTime(), "yyyy-MM-dd");
    }

    /**
     * 功能方法描述：取得某月的最后一天
     * 
     * @param date 日期
     * @return String
     */
    public static String getLastDayOfMonthByUtilDate(Date date) {
        // This works on a copy, so the caller's Date is not modified. The last day comes from
        // getActualMaximum, for example 28 or 29 for February.
        date = new Date(date.getTime());
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        date.setTime(cal.getTimeInMillis());
        return DateUtil.formatJavaUtilDate(date, "yyyy-MM-dd");
    }

    /**
     * 功能方法描述：取得某月的第一天
     * 
     * @param date 日期
     * @return String 月份第一天
     */
    public static String getFirstDayOfMonthByUtilDate(Date date) {

        // The copy protects the caller's Date from setDate, which changes the object in place.
        date = new Date(date.getTime());
        date.setDate(1);
        return DateUtil.formatJavaUtilDate(date, "yyyy-MM-dd");
    }

    /**
     * 功能方法描述：取得某月得最后一天
     * @param date 日期字符串
     * @return String
     */
    public static String getLastDayOfMonthByStringDate(String date) {
        Date temp = DateUtil.parseStringDate(date, "yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.setTime(temp);
        cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        temp.setTime(cal.getTimeInMillis());
        return DateUtil.formatJavaUtilDate(temp, "yyyy-MM-dd");
    }

    /**
     * 功能方法描述：是否为闰年
     * 
     * @param year 年
     * @return boolean
     */
    public static boolean isLeapYear(int year) {
        // Gregorian rule: 2024 and 2000 are leap years, 1900 is not.
        return (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0);
    }

    /**
     * 功能方法描述：取得某年的最后一天
     * @param date 时间
     * @param format 格式化
     * @return String
     */
    public static String getLastDayOfYear(String date, String format) {
        Date tempdate = DateUtil.parseStringDate(date, format);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy");
        String years = dateFormat.format(tempdate);
        // The year comes from the parsed date and is always followed by "-12-31", whatever input
        // format was used.
        return years + "-12-31";

    }

    /**
     * 功能描述：取得某月的天数
     * 
     * @param year 年
     * @param month 月
     * @return int
     */
    public static int getLastDayOfMonth(int year, int month) {
        // month is 1-based; any value outside 1 to 12 returns 0.
        if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10
                || month == 12) {
            return 31;
        }
        if (month == 4 || month == 6 || month == 9 || month == 11) {
            return 30;
        }
        if (month == 2) {
            if (isLeapYear(year)) {
                return 29;
            } else {
                return 28;
            }
        }
        return 0;
    }

    /**
     * 功能方法描述：取得某季度第一天
     * @param date 某日
     * @return String
     */
    public static String getThisSeasonFirstDay(String date) {

        Date tempdate = DateUtil.parseStringDate(date, "yyyy-MM-dd");
        // Date.getMonth is 0-based, hence the +1. For example, 2024-08-15 falls in quarter 3 and
        // yields 2024-07-01.
        int month = tempdate.getMonth() + 1;
        int[][] array = { { 1, 2, 3 }, { 4, 5, 6 }, { 7, 8, 9 }, { 10, 11, 12 } };
        int season = 1;
        if (month >= 1 && month <= 3)
            season = 1;
        if (month >= 4 && month <= 6)
            season = 2;
        if (month >= 7 && month <= 9)
            season = 3;
        if (month >= 10 && month <= 12)
            season = 4;
        int start_month = array[season - 1][0];
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy");
        String years = dateFormat.format(tempdate);
        int years_value = Integer.parseInt(years);
        int start_days = 1;
        // Month and day are zero-padded by hand to keep the yyyy-MM-dd shape.
        String seasonDate = years_value + "-" + (start_month > 9 ? start_month : ("0" + start_month))
                + "-" + (start_days > 9 ? start_days : ("0" + start_days));

        return seasonDate;
    }

    /**
     * 功能方法描述：取得某季度最后一天
     * @param date 某日
     * @return String
     */
    public static String getThisSeasonLastDay(String date) {

        Date tempdate = DateUtil.parseStringDate(date, "yyyy-MM-dd");
        // Date.getMonth is 0-based, hence the +1. For example, 2024-08-15 gives 2024-09-30 and
        // 2024-11-02 gives 2024-12-31.
        int month = tempdate.getMonth() + 1;
        int[][] array = { { 1, 2, 3 }, { 4, 5, 6 }, { 7, 8, 9 }, { 10, 11, 12 } };
        int season = 1;
        if (month >= 1 && month <= 3)
            season = 1;
        if (month >= 4 && month <= 6)
            season = 2;
        if (month >= 7 && month <= 9)
            season = 3;
        if (month >= 10 && month <= 12)
            season = 4;
        int end_month = array[season - 1][2];
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy");
        String years = dateFormat.format(tempdate);
        int years_value = Integer.parseInt(years);
        // The day count comes from getLastDayOfMonth with a 1-based month: 31 for March and
        // December, 30 for June and September.
        int end_days = getLastDayOfMonth(years_value, end_month);
        String seasonDate = years_value + "-"
                + (end_month > 9 ? end_month : ("0" + end_month)) + "-"
                + (end_days > 9 ? end_days : ("0" + end_days));

        return seasonDate;
    }

    /**
     * 功能方法描述：计算某月的第一天
     * 
     * @param date 日期字符串
     * @return String
     */
    public static String getFirstDayOfMonthByStringDate(String date) {
        Date temp = DateUtil.parseStringDate(date, "yyyy-MM-dd");
        // For example, 2024-08-15 gives 2024-08-01.
        temp.setDate(1);
        return DateUtil.formatJavaUtilDate(temp, "yyyy-MM-dd");
    }

    /**
     * 功能方法描述：取得date所在年的第一天
     * 
     * @param date 日期字符串
     * @return String
     */
    public static String getFirstDayOfYearByStringDate(String date) {
        Date temp = DateUtil.parseStringDate(date, "yyyy-MM-dd");
        // For example, 2024-08-15 gives 2024-01-01.
        temp.setDate(1);
        temp.setMonth(0);
        return DateUtil.formatJavaUtilDate(temp, "yyyy-MM-dd");
    }

    /**
     * 功能方法描述：取得day后number天的日期
     * 
     * @param day
     * @param number
     * @return String
     */
    public static String afterByDayCount(String day, int number) {
        Date d = DateUtil.parseStringDate(day, "yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(d.getTime());
        // add() carries across year boundaries: 2024-12-30 plus 5 days gives 2025-01-04.
        cal.add(Calendar.DAY_OF_YEAR, number);
        return DateUtil.formatJavaUtilDate(cal.getTime(), "yyyy-MM-dd");
    }

    /**
     * 功能方法描述：按照formatStyle格式来格式化date日期
     * 
     * @param date 日期
     * @param formatStyle 格式
     * @return String
     */
    public static String formatJavaUtilDate(Date date, String formatStyle) {
        SimpleDateFormat simple = new SimpleDateFormat(formatStyle);
        return simple.format(date);
    }

    /**
     * 功能方法描述：按照parseStyle格式解析日期date
     * 
     * @param date 日期
     * @param parseStyle
     * @return Date
     */
    public static Date parseStringDate(String date, String parseStyle) {
        // Unlike getDateFormat, this formatter is lenient, so overflowing fields roll over:
        // "2024-13-01" with yyyy-MM-dd parses as 2025-01-01. A string that does not parse gives
        // null.
        SimpleDateFormat simple = new SimpleDateFormat(parseStyle);
        Date temp = null;
        try {
            temp = simple.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return temp;
    }

    /**
     * 功能方法描述：将parseStyle格式日期转换为targetFormat格式日期
     * 
     * @param datestr 日期
     * @param parseStyle 解析样式
     * @param targetFormat 目标格式
     * @return String
     */
    public static String formatDateStr(String datestr, String parseStyle, String targetFormat) {

        Date tempdate = DateUtil.parseStringDate(datestr, parseStyle);
        return DateUtil.formatJavaUtilDate(tempdate, targetFormat);

    }

    /**
     * 功能方法描述：获取上一个年日期的字符串值
     * @param date 日期
     * @param format 格式化
     * @return String 上一个年格式化日期
     */
    public static String getLastSameDateStr(Date date, String format) {
        Calendar cal = null;
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        cal = Calendar.getInstance();
        cal.setTime(date);
        // Subtracting a year from February 29 clamps to February 28.
        cal.add(Calendar.YEAR, -1);
        return sdf.format(cal.getTime());
    }

    /**
     * 功能方法描述：获取上一个年日期的字符串值
     * @param dataStr 日期字符串
     * @param format 格式化
     * @return String 上一个年格式化日期
     */
    public static String getLastSameDateStr(String dataStr, String format) {
        Date date = DateUtil.parseStringDate(dataStr, format);
        return getLastSameDateStr(date, format);
    }

    /**
     * 功能方法描述：取得上一年
     * @param date 日期
     * @return String
     */
    public static String getTopYearByUtilDate(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        Calendar cal = null;
        try {
            Date tdate = sdf.parse(date);
            cal = Calendar.getInstance();
            cal.setTime(tdate);
            // For example, "2024" gives "2023".
            cal.add(Calendar.YEAR, -1);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return DateUtil.formatJavaUtilDate(cal.getTime(), "yyyy");
    }

    /**
     * 功能方法描述： 月偏移量
     * @param date 日期字符串
     * @param type 类型，last上个月，next下个月
     * @return String
     */
    public static String getMonth(String date, String type) {
        Date temp = DateUtil.parseStringDate(date, "yyyyMM");

        Calendar cal = Calendar.getInstance();
        cal.setTime(temp);
        // Any type other than "last" or "next" returns the same month, reformatted as yyyyMM.
        if ("last".equals(type)) {
            cal.add(Calendar.MONTH, -1);
        }
        if ("next".equals(type)) {
            cal.add(Calendar.MONTH, 1);
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMM");
        return format.format(cal.getTime());
    }

    /**
     * 功能方法描述：取得月份的第一天
     * 
     * @param date 日期
     * @return Date
     */
    public static Date getFirstDayOfMonth(Date date) {
        Calendar cDay = Calendar.getInstance();
        cDay.setTime(date);
        cDay.set(Calendar.DAY_OF_MONTH, 1);
        return cDay.getTime();
    }

    /**
     * 功能方法描述：取得月份的最后一天
     * 
     * @param date 日期
     * @return Date
     */
    public static Date getLastDayOfMonth(Date date) {
        Calendar cDay = Calendar.getInstance();
        cDay.setTime(date);
        cDay.set(Calendar.DAY_OF_MONTH, cDay.getActualMaximum(Calendar.DATE));
        return cDay.getTime();
    }

    /**
     * 功能方法描述：将yyyy-MM-dd日期转为不补零的“年-月-日”字符串
     * @param date 日期
     * @return String
     */
    public static String formatTime(String date) {
        Date temp = DateUtil.parseStringDate(date, "yyyy-MM-dd");

        Calendar cal = Calendar.getInstance();
        cal.setTime(temp);
        int n_year = cal.get(Calendar.YEAR);
        int n_month = cal.get(Calendar.MONTH) + 1;
        int n_day = cal.get(Calendar.DAY_OF_MONTH);
        // Fields are not zero-padded: 2024-03-05 becomes "2024-3-5".
        String nowDate = n_year + "-" + n_month + "-" + n_day + "";
        return nowDate;
    }

    /**
     * 功能方法描述：取得星期一日期
     * 
     * @param date 日期
     * @return Date
     */
    public static Date getMonday(Date date) {
        Calendar cDay = Calendar.getInstance();
        cDay.setTime(date);
        // Setting DAY_OF_WEEK stays within the calendar's current week, whose first day depends on
        // the default locale. With weeks starting on Sunday, a Sunday input maps to the following
        // day.
        cDay.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        return cDay.getTime();
    }

    /**
     * 功能方法描述：取得星期日日期
     * 
     * @param date 日期
     * @return Date
     */
    public static Date getSunday(Date date) {
        Calendar cDay = Calendar.getInstance();
        cDay.setTime(date);
        // The Sunday six days after the Monday that getMonday gives for the same date.
        cDay.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        cDay.add(Calendar.DAY_OF_YEAR, 6);
        return cDay.getTime();
    }


}
