/*
 * Names the JSON keys used when building Elasticsearch query bodies, each constant holding the
 * exact key string that getValue returns, for example BOOL gives "bool" and MUST_NOT gives
 * "must_not".
 */
package ths.project.datacenter.es.mapping;

public enum  EsQueryFlag{
    
    _SOURCE("_source"),QUERY("query"),BOOL("bool"),MUST("must"), MUST_NOT("must_not"), MATCH_ALL("match_all"),
    FILTER("filter"), RANGE("range"), SORT("sort"), FROM("from"), SIZE("size"),AGGS("aggs"),GENDERS("genders"), 
    TERMS("terms"), FIELD("field"), LOGDATE("logdate"), GTE("gte"), LTE("lte"),SEXPROF("sexprof"),
    SCRIPT("script"),INLINE("inline"),SOURCE("source");

    private String value;

    EsQueryFlag(String value){
        this.value = value;
    }

    public String getValue(){
        return this.value;
    }
}
