/*
 * Turns a geographic condition, given as a location field, a point string and a GIS type name,
 * into the map for one Elasticsearch geo clause. buildFilter first runs the point string through
 * the inherited jsonFieldStringValueToNumber and parses it with fastjson. It then picks the clause
 * shape by gisType: geo_distance, geo_polygon (one polygon, or a bool should over several),
 * geo_bounding_box or a geo_shape envelope. For geo_polygon the constructor also switches the
 * inherited filter type to should.
 */
package ths.project.datacenter.es.filter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * gis查询构造，过滤器
 * filter参数type可为must, should
 */
public class EsGisFilter extends EsAbstractFilter {

    private String distance;//距离

    private String locationField;//地理字段

    private String pointValue;//点[{1,1},{2,2}]

    private String gisType;//gis类型[geo_distance,geo_polygon,geo_bounding_box,geo_shape]

    /**
     * gisType must not be null, since it is compared right away. Types other than geo_polygon
     * leave the filter type unchanged.
     */
    public EsGisFilter(String distance, String locationField, String pointValue, String gisType) {
        this.distance = distance;
        this.locationField = locationField;
        this.pointValue = pointValue;
        this.gisType = gisType;
        if (getGisType().equals("geo_polygon")){
            setFilterType("should");
        }
    }

    /**
     * 根据gisType构建地理过滤条件
     */
    @Override
    public Map<String, Object> buildFilter() {
        Map<String, Object> term = new HashMap<String, Object>();
        Map<String, Object> data = new HashMap<String, Object>();
        Map<String, Object> point = new HashMap<String, Object>();
        Map<String, Object> shape = new HashMap<String, Object>();

        // This local pointValue shadows the field, so every branch parses the converted string and
        // not the raw one.
        String pointValue = jsonFieldStringValueToNumber(getPointValue());

        //根据gisType调用不同的过滤器方法
        switch (getGisType()){
            case "geo_distance":
                /**
                 * "geo_distance" : {
                 *     "distance" : 20,  "unit" : "km",
                 *     "location.coord" : "39.714"  （默认走geo_point类型，数据结构为纬度,经度，示例"lat":39.714,"lon":104.190）
                 *   }
                 */
                //以给定位置设置地理点距离(geo_point)的过滤器
                data.put("distance",getDistance());
                // The parsed array goes directly under the location field; for example,
                // "[39.714,104.190]" becomes a two-number array. No unit key is written, so the
                // distance string alone carries any unit.
                data.put(getLocationField(),JSONObject.parseArray(pointValue));
                term.put("geo_distance", data);
                break;
            case "geo_polygon":
                /**
                 * 以(geo_points)多边形类型的过滤器，点的对象之间是双括号 [[]]
                 * {
                 *     "geo_polygon" : {
                 *         "person.location" : {
                 *             "points" : [ [39.51, 104.19], [39.59, 104.19], [40.0, 104.19], [40.0, 104.27], [40.0, 104.78], [39.51, 104.78] ]                    }
                 *     }
                 * }
                 * 获取全部坐标点
                 */
                JSONArray points_all = JSONObject.parseArray(pointValue);

                // Three opening brackets mean a list of polygons, each a list of points, matched
                // with bool should (any polygon). Two mean a single polygon such as
                // [[39.51,104.19],[39.59,104.19],[40.0,104.78]].
                if (pointValue.startsWith("[[[")){
                    if (points_all.size() > 0){
                        List<Map<String, Object>> polygons = new ArrayList<Map<String, Object>>();
                        // Each element is one polygon's point list, wrapped as {"geo_polygon":
                        // {field: {"points": ...}}}. For example,
                        // [[[1,1],[1,2],[2,2]],[[5,5],[5,6],[6,6]]] yields two geo_polygon entries
                        // under bool.should, so a document inside either polygon matches.
                        for (Object points : points_all) {
                            Map<String, Object> polygon = new HashMap<String, Object>();
                            polygon.put("points", points);
                            polygons.add(Collections.<String, Object>singletonMap("geo_polygon", Collections.singletonMap(getLocationField(), polygon)));
                        }
                        term.put("bool", Collections.singletonMap("should", polygons));
                    }
                    break;
                }else {
                    // Single polygon: the whole parsed array becomes points, giving
                    // {"geo_polygon": {field: {"points": [[lat,lon],...]}}}.
                    point.put("points", points_all);
                    data.put(getLocationField(), point);
                    term.put("geo_polygon", data);
                    break;
                }

            case "geo_bounding_box":
                /**
                 *  以地理边界的限制其地理点位于边框的对角拐角，成为边界拐角的形式(geo_points)
                 *  "geo_bounding_box":{"person.location":{"bottom_right":{"lat":39.95,"lon":104.91},"top_left":{"lat":40,"lon":104.8}}}
                 */

                data.put(getLocationField(),JSONObject.parse(pointValue));
                // The text is parsed as any JSON value and stored unchanged under the field, so it
                // has to be an object holding the top_left and bottom_right corners.
                term.put("geo_bounding_box", data);
                break;

            case "geo_shape":
                /**
                 *以地理形状(geo_shape)外包矩形过滤器
                 *  "geo_shape" : { "location" : {
                 *                "shape" : {
                 *                  "type" : "envelope",
                 *                  "coordinates" : [ [39.51, 104.19], [39.59, 104.19], [40.0, 104.19], [40.0, 104.27],[40.0, 104.78], [39.51, 104.78] ]            }        }}}
                 */

                JSONArray points = JSONObject.parseArray(pointValue);
                // The envelope takes the parsed coordinates array exactly as given, with all of
                // its points.
                shape.put("type","envelope");
                shape.put("coordinates",points);
                point.put("shape", shape);
                data.put(getLocationField(), point);
                term.put("geo_shape", data);
                break;
        }
        // A gisType that matches no case writes nothing, so the caller gets an empty map rather
        // than null.
        return term;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getLocationField() {
        return locationField;
    }

    public void setLocationField(String locationField) {
        this.locationField = locationField;
    }

    public String getPointValue() {
        return pointValue;
    }

    public void setPointValue(String pointValue) {
        this.pointValue = pointValue;
    }

    public String getGisType() {
        return gisType;
    }

    public void setGisType(String gisType) {
        this.gisType = gisType;
    }
}
