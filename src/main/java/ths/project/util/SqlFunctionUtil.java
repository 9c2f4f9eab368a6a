/*
 * Builds SQL substring expressions for the configured database dialect from a zero-based start
 * offset, so callers write one call for every database. The dialect is read once when the class
 * loads.
 */
package ths.project.util;

import ths.jdp.core.datasource.DBContextHolder;

/**
 * SQL常用函数整理
 *
 */
public class SqlFunctionUtil {

    /**
     * Captured when the class initializes; being public and non-final, it can be reassigned, and
     * later calls use the new value.
     */
    public static String DB_DIALET = DBContextHolder.getDialet(); // 数据库方言类型

    /**
     * 字段截取
     *
     * @param field 字段或字段@值
     * @param start 起始位置，
     * @param length 字符长度
     * @return
     */
    public static String getFieldSubstr(String field,int start,int length){
        StringBuffer substr = new StringBuffer();
        if("oracle".equals(DB_DIALET)){
            // Oracle treats position 0 as 1 and counts negative positions from the end, so only
            // positive offsets are shifted. start 0 gives "substr(f,0,3)" and start 2 gives
            // "substr(f,3,3)".
            if(start>0){
                substr.append("substr(").append(field).append(",").append(start+1).append(",").append(length).append(")");
            }else{
                substr.append("substr(").append(field).append(",").append(start).append(",").append(length).append(")");
            }
        }else if("db2".equals(DB_DIALET)){
            substr.append("substr(").append(field).append(",").append(start+1).append(",").append(length).append(")");
        }else if("mysql".equals(DB_DIALET)){
            // MySQL counts from 1 like DB2, so start is shifted by one. Unknown dialects receive
            // start unchanged.
            substr.append("substr(").append(field).append(",").append(start+1).append(",").append(length).append(")");
        }else if("sqlserver".equals(DB_DIALET)){
            substr.append("substring(").append(field).append(",").append(start+1).append(",").append(length).append(")");
        }else{
            substr.append("substr(").append(field).append(",").append(start).append(",").append(length).append(")");
        }
        return substr.toString();
    }

}
