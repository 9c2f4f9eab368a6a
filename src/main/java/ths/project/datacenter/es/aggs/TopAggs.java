/*
 * Holds the settings for a terms aggregation with a nested top_hits sub-aggregation and writes it
 * into a caller's XContentBuilder, giving the best topSize documents of each group. Values are set
 * through the constructor or setters, and buildAggs reads them back through the getters as it
 * emits the JSON.
 */
package ths.project.datacenter.es.aggs;

import java.io.IOException;

import org.elasticsearch.common.xcontent.XContentBuilder;

/**
 * es分组取组内TopSize记录
 */
public class TopAggs {

    private String aggField;
    /**
     * Kept as a String, so it is written as a JSON string under terms.size rather than as a
     * number.
     */
    private String aggSize;
    private String sortField;
    /**
     * Defaults: descending order and one hit per group.
     */
    private String sortType = "desc";
    private String[] source;
    private int topSize = 1;

    public TopAggs() {
    }

    public TopAggs(String aggField, String aggSize, String sortField, String sortType, String[] source, int topSize) {
        this.aggField = aggField;
        this.aggSize = aggSize;
        this.sortField = sortField;
        this.sortType = sortType;
        this.source = source;
        this.topSize = topSize;
    }

    /**
     * Writes a field named top_tag_hits, so the caller must already have an object open on the
     * builder; a null builder writes nothing. The result has this shape: top_tag_hits { terms {
     * field, size }, aggs { top_tag_hits { top_hits { sort [ { sortField: { order } } ], _source {
     * includes }, size } } } }. The outer aggregation and the inner one share the name
     * top_tag_hits.
     */
    public void buildAggs(XContentBuilder jsonBulder) throws IOException {
        if (jsonBulder == null) {
            return;
        }
        jsonBulder.field("top_tag_hits")
                .startObject()
                .field("terms")
                .startObject()
                .field("field", getAggField())  // 分组取Top记录
                .field("size", getAggSize())
                .endObject()
                .field("aggs")
                .startObject()
                .field("top_tag_hits")
                .startObject()
                .field("top_hits")
                .startObject()
                .field("sort")
                .startArray()
                .startObject()
                .field(getSortField())
                .startObject()
                .field("order", getSortType())
                .endObject()
                .endObject()
                .endArray()
                .field("_source")
                .startObject()
                .array("includes", getSource())    //指定top记录返回的字段信息
                .endObject()
                .field("size", getTopSize())        //每组获取top记录的条数
                .endObject()
                .endObject()
                .endObject()
                .endObject();
    }

    public String getAggField() {
        return aggField;
    }

    public void setAggField(String aggField) {
        this.aggField = aggField;
    }

    public String getAggSize() {
        return aggSize;
    }

    public void setAggSize(String aggSize) {
        this.aggSize = aggSize;
    }

    public String getSortField() {
        return sortField;
    }

    public void setSortField(String sortField) {
        this.sortField = sortField;
    }

    public String getSortType() {
        return sortType;
    }

    public void setSortType(String sortType) {
        this.sortType = sortType;
    }

    public String[] getSource() {
        return source;
    }

    public void setSource(String[] source) {
        this.source = source;
    }

    public int getTopSize() {
        return topSize;
    }

    public void setTopSize(int topSize) {
        this.topSize = topSize;
    }
}
