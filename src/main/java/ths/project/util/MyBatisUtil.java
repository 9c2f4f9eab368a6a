/*
 * Builds SQL text fragments in the syntax of the database named by dbtype ("oracle", "db2",
 * "mysql" or "sqlserver"), pasting the given column or expression text into the matching function
 * or operator. Six of the methods treat a null or empty dbtype like oracle and return "" for a
 * type they don't list. The two field-joining methods send any other type to ||, and setLikeConcat
 * sends it to CONCAT.
 */
package ths.project.util;

/**
 * 按数据库类型生成SQL片段的工具类
 *
 */
public class MyBatisUtil {
	/**
	 *  使date的类型变为yyyy-MM-dd
	 * @param feild yyyy-MM-dd
	 * @param dbtype
	 * @return
	 */
	public static String setYMDFormat(String feild,String dbtype){
		String dbformat = "";
		if("oracle".equals(dbtype)||"db2".equals(dbtype)||"".equals(dbtype)||null==dbtype){
			// For feild "t.create_time" this gives " TO_CHAR(t.create_time,'yyyy-MM-dd')". The
			// leading space lets the fragment follow other SQL text directly.
			dbformat = " TO_CHAR("+feild+",'yyyy-MM-dd')";
		}else if("mysql".equals(dbtype)){
			dbformat = " DATE_FORMAT("+feild+",'%Y-%m-%d')";
		} else if("sqlserver".equals(dbtype)){
			// Style 120 renders yyyy-mm-dd hh:mi:ss, and VARCHAR(10) cuts that to its first 10
			// characters, the date part.
			dbformat = " CONVERT(VARCHAR(10),"+feild+",120)";
		}
		return dbformat;
	}
	/**
	 *  使date的类型变为yyyy-MM-dd HH24:mi:ss
	 * @param feild yyyy-MM-dd HH24:mi:ss
	 * @param dbtype
	 * @return
	 */
	public static String setYMDHMSFormat(String feild,String dbtype){
		String dbformat = "";
		if("oracle".equals(dbtype)||"db2".equals(dbtype)||"".equals(dbtype)||null==dbtype){
			dbformat = " TO_CHAR("+feild+",'yyyy-MM-dd HH24:MI:SS')";
		}else if("mysql".equals(dbtype)){
			// %T is the 24-hour hh:mm:ss time in MySQL.
			dbformat = " DATE_FORMAT("+feild+",'%Y-%m-%d %T')";
		} else if("sqlserver".equals(dbtype)){
			dbformat = " CONVERT(VARCHAR(19),"+feild+",120)";
		}
		return dbformat;
	}
	
	/**
	 * 字段拼接
	 * @param feilds
	 * @return
	 */
	public static String setSplitJoin(String... feilds){
		StringBuffer strJoint=new StringBuffer();
		// Pieces are appended in order with no separator: ("a", "||", "b") gives "a||b", and no
		// arguments give "".
		if(feilds.length>0){
			for(String feild:feilds){
				strJoint.append(feild);
			}
		}
		return strJoint.toString();
	}
	
	/**
	 *  获得字段的长度
	 * @param feild
	 * @param dbtype
	 * @return
	 */
	public static String getDbToLen(String feild,String dbtype){
		String dbformat = "";
		if("oracle".equals(dbtype)||"db2".equals(dbtype)||"mysql".equals(dbtype)||"".equals(dbtype)||null==dbtype){
			dbformat = " LENGTH("+feild+") ";
		}else if("sqlserver".equals(dbtype)){
			dbformat = " LEN("+feild+") ";
		}
		return dbformat;
	}
	
	/**
	 *  获得数据库当前时间
	 * @param dbtype 数据库类型
	 * @return
	 */
	public static String getCurDate(String dbtype){
		String dbformat = "";
		// Unlike the methods above, db2 is not grouped with oracle here and gets CURRENT
		// TIMESTAMP.
		if("oracle".equals(dbtype)||"".equals(dbtype)||null==dbtype){
			dbformat = " SYSDATE ";
		}else if("mysql".equals(dbtype)){
			dbformat = " now() ";
		} else if("sqlserver".equals(dbtype)){
			dbformat = " GETDATE() ";
		}else if("db2".equals(dbtype)){
			dbformat = " CURRENT TIMESTAMP ";
		}
		return dbformat;
	}
	
	/** 
	 * 模糊查询字段拼接
	 * @param dbtype
	 * @return
	 */
	public static String setLikeConcat(String feilds,int type,String dbtype){
		String strLike = "";
		
		// Type 2 puts % only before the text (match on ending), type 3 only after (match on
		// start), and any other type on both sides. For mysql, feilds "#{name}" with type 3 gives
		// "CONCAT(#{name},'%')".
		if("sqlserver".equals(dbtype)){
			if(type==2){
				strLike="'%'+"+feilds;
			}else if(type==3){
				strLike=feilds+"+'%'";
			}else{
				strLike="'%'+"+feilds+"+'%'";
			}
		}else{
			if(type==2){
				strLike="CONCAT('%',"+feilds+")";
			}else if(type==3){
				strLike="CONCAT("+feilds+",'%')";
			}else{
				// Oracle's CONCAT takes two arguments, so the two-sided form nests one call inside
				// another.
				strLike="CONCAT(CONCAT('%',"+feilds+"),'%')";
			}
		}
		return strLike;
	}
	/**
	 * Puts split between the two expressions as a quoted literal: field1 "a", field2 "b" and split
	 * "-" on oracle give "a || '-' || b".
	 */
	public static String getConnectField(String field1,String field2,String split,String dbtype){
		String dbformat = "";
		if("sqlserver".equals(dbtype)){
			dbformat = field1+" +'"+split+"'+ "+field2;
		}else if("oracle".equals(dbtype)){
			dbformat = field1+" || '"+split+"' || "+field2;
		} else if("mysql".equals(dbtype)){
			dbformat = "CONCAT(CONCAT("+field1+", '"+split+"'),"+field2+")";
		}else {
			dbformat = field1+" || '"+split+"' || "+field2;
		}
		return dbformat;
	}
	
	/**
	 * 
	 * @Title: getConnectNULLField 
	 * @Description: 通过数据库的类型,链接两个字段 
	 * @param field1
	 * @param field2
	 * @param split
	 * @param dbtype
	 * @return String
	 */
	public static String getConnectNULLField(String field1,String field2,String split,String dbtype){
		String dbformat = "";
		// Each side becomes the text 'null' when the column is NULL. One empty column then shows
		// as null in the joined text rather than turning the whole MySQL CONCAT or SQL Server +
		// result into NULL.
		field1="(CASE WHEN "+field1+" IS NULL THEN  'null' ELSE "+field1+" END)";
		field2="(CASE WHEN "+field2+" IS NULL THEN  'null' ELSE "+field2+" END)";
		if("sqlserver".equals(dbtype)){
			dbformat = field1+" +'"+split+"'+ "+field2;
		}else if("oracle".equals(dbtype)){
			dbformat = field1+" || '"+split+"' || "+field2;
		} else if("mysql".equals(dbtype)){
			dbformat = "CONCAT(CONCAT("+field1+", '"+split+"'),"+field2+")";
		}else {
			dbformat = field1+" || '"+split+"' || "+field2;
		}
		return dbformat;
	}	
	/**
	 * 根据数据类型处理SUBSTR取子串
	 * @param feilds	取子串字段
	 * @param pos		开始取字符的位置
	 * @param len		取长度
	 * @param dbtype	数据类型
	 * @return
	 */
	public static String setDBSubStr(String feilds,int pos,int len,String dbtype){
		String dbformat = "";
		// Positions are counted from 1 in SQL. mysql and db2 also have SUBSTR(str,pos,len).
		if("oracle".equals(dbtype)||"mysql".equals(dbtype)||"db2".equals(dbtype)||"".equals(dbtype)||null==dbtype){
			dbformat = "SUBSTR("+feilds+","+pos+","+len+")";
		}else if("sqlserver".equals(dbtype)){
			dbformat = "SUBSTRING("+feilds+","+pos+","+len+")";
		}
		return dbformat;
	}
	/**
	 * 根据数据类型处理SUBSTR取子串
	 * @param value		取子串的值
	 * @param pos		开始取字符的位置
	 * @param len		取长度
	 * @param dbtype	数据类型
	 * @return
	 */
	public static String setSubStr(String value,int pos,int len,String dbtype){
		String dbformat = "";
		if("oracle".equals(dbtype)||"mysql".equals(dbtype)||"db2".equals(dbtype)||"".equals(dbtype)||null==dbtype){
			// value is wrapped in single quotes as a literal: value "ABCDEF", pos 2 and len 3 give
			// "SUBSTR('ABCDEF',2,3)", which the database evaluates to 'BCD'.
			dbformat = "SUBSTR('"+value+"',"+pos+","+len+")";
		}else if("sqlserver".equals(dbtype)){
			dbformat = "SUBSTRING('"+value+"',"+pos+","+len+")";
		}
		return dbformat;
	}
	public static String getCreatePKID() {
		return CommUtil.getCreatePKID();
	}
}
