/*
 * Builds a date range clause for one field, either from explicit start and end strings or, with
 * the two-argument constructor, from a relative span ending now. buildFilter widens date-only
 * bounds to whole days and always sends a format and a +08:00 time zone. buildExtendedBounds
 * produces min/max bounds for a day or hour interval from the same start and end, with
 * isCurrentDay and buildDateFormat supporting the hour case.
 */
package ths.project.datacenter.es.filter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 时间范围查询
 * 参考：
 * {"range": {"capability.genetic.standard_deviation": {"gte": 5}}}
 */
public class EsRangeDateFilter extends EsAbstractFilter {

    private String startTime;
    private String endTime;
    // 相对当前时间的时长，查询范围为now-times至now
    private String times;
    private String format = "yyyy-MM-dd HH:mm:ss";
    private boolean useEq = true;

    /**
     * 构造函数，useEq指定是否闭合区间
     */
    public EsRangeDateFilter(String field, String startTime, String endTime, boolean useEq) {
        setField(field);
        setType("range");
        this.useEq = useEq;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * 构造函数，默认闭合区间
     */
    public EsRangeDateFilter(String field, String startTime, String endTime) {
        // useEq keeps its default of true, which gives an inclusive range.
        setField(field);
        setType("range");
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * 构造函数
     * @param field
     * @param times
     */
    public EsRangeDateFilter(String field, String times) {
        setField(field);
        setType("range");
        this.times = times;
        // For example, times "7d" gives startTime "now-7d" and endTime "now". Because times is
        // set, buildFilter will not append clock times to these bounds.
        this.startTime = "now-" + times;
        this.endTime = "now";
    }

    /**
     * 构建过滤条件
     */
    @Override
    public Map<String, Object> buildFilter() {
        Map<String, Object> range = new HashMap<>();
        Map<String, Object> rangeField = new HashMap<String, Object>();
        Map<String, Object> rangeData = new HashMap<String, Object>();
        if (StringUtils.isNotBlank(this.getStartTime())) {
            // A start with no space after its first character, and no relative times set, is taken
            // as a bare day. " 00:00:00" is appended so it fits the yyyy-MM-dd HH:mm:ss pattern
            // and begins at the day's first second.
            if(this.getStartTime().indexOf(" ")<=0 && !StringUtils.isNotBlank(times)){
                rangeData.put((useEq ? "gte" : "gt"), getStartTime()+" 00:00:00");
            }else{
                rangeData.put((useEq ? "gte" : "gt"), getStartTime());
            }
        }
        if (StringUtils.isNotBlank(this.getEndTime())) {
            // A bare end day likewise gets " 23:59:59", so the whole last day is covered; with
            // useEq false the key is lt, which leaves out only that final second.
            if (this.getEndTime().indexOf(" ")<=0 && !StringUtils.isNotBlank(times)){
                rangeData.put((useEq ? "lte" : "lt"), getEndTime()+" 23:59:59");
            }else{
                rangeData.put((useEq ? "lte" : "lt"), getEndTime());
            }
        }
        // The format and time zone go with every clause, so explicit bounds must be written in
        // this pattern and are read as +08:00 times.
        rangeData.put("format",format);
        rangeData.put("time_zone","+08:00");
        rangeField.put(getField(), rangeData);
        range.put("range", rangeField);
        return range;
    }

    /**
     * 构造时间范围边界值查询过滤参数
     * @param interval
     * @return
     */
    public Map<String,Object> buildExtendedBounds(String interval){
        // Only day and hour produce bounds; any other interval returns an empty map.
        Map<String,Object> bonder = new HashMap<>();
        if("day".equals(interval)){
            if (StringUtils.isNotBlank(getStartTime())) {
                bonder.put("min", this.getStartTime());
            }

            if (StringUtils.isNotBlank(getEndTime())) {
                bonder.put("max", getEndTime());
            }
        }else if("hour".equals(interval)){
            SimpleDateFormat sdf = new SimpleDateFormat(this.buildDateFormat(interval));
            if(StringUtils.isNotBlank(getStartTime())){
                // For hours, the start becomes the first hour of its day, "<day> 00", matching the
                // yyyy-MM-dd HH pattern when startTime is a bare day.
                bonder.put("min",this.getStartTime()+" 00");
            }

            if (StringUtils.isNotBlank(getEndTime())) {
                // If the end day is today, max is the current hour, so hours that have not yet
                // come are not included. Otherwise max is the end day's last hour, "<day> 23".
                if(this.isCurrentDay()){
                    bonder.put("max",sdf.format(new Date()));
                }else{
                    bonder.put("max", getEndTime()+" 23");
                }
            }
        }
        return bonder;
    }

    /**
     * Compares endTime with today's date, formatted as yyyy-MM-dd in the JVM default time zone; an
     * end that carries a clock time never matches.
     */
    public boolean isCurrentDay(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String now = sdf.format(new Date());
        if(now.equals(getEndTime())){
            return true;
        }

        return false;
    }

    public String buildDateFormat(String interval){
        String format = "yyyy-MM-dd";
        if("hour".equals(interval)){
            format = "yyyy-MM-dd HH";
        }

        return format;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getTimes() {
        return times;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public boolean isUseEq() {
        return useEq;
    }

    public void setUseEq(boolean useEq) {
        this.useEq = useEq;
    }
}
