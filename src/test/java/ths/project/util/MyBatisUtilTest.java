/*
 * Checks the SQL fragment builders in MyBatisUtil for each database type string, plus primary key
 * generation. A null or empty type takes the Oracle branch, and an unknown type such as "pg"
 * yields an empty string. Date fragments begin with a space so they can be appended straight after
 * SQL text.
 */
package ths.project.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class MyBatisUtilTest {

	/** Date fragments per dialect and a new primary key. */
	@Test
	public void dialectFragmentsAndPrimaryKey() {
		// Each dialect has its own date-to-text call: TO_CHAR, DATE_FORMAT, and CONVERT with style
		// 120 and length 10 or 19.
		assertEquals(" TO_CHAR(d,'yyyy-MM-dd')", MyBatisUtil.setYMDFormat("d", "oracle"));
		assertEquals(" DATE_FORMAT(d,'%Y-%m-%d')", MyBatisUtil.setYMDFormat("d", "mysql"));
		assertEquals(" CONVERT(VARCHAR(10),d,120)", MyBatisUtil.setYMDFormat("d", "sqlserver"));
		// db2 shares Oracle's TO_CHAR pattern.
		assertEquals(" TO_CHAR(d,'yyyy-MM-dd HH24:MI:SS')", MyBatisUtil.setYMDHMSFormat("d", "db2"));
		assertEquals(" DATE_FORMAT(d,'%Y-%m-%d %T')", MyBatisUtil.setYMDHMSFormat("d", "mysql"));
		assertEquals(" CONVERT(VARCHAR(19),d,120)", MyBatisUtil.setYMDHMSFormat("d", "sqlserver"));
		// A key is 32 uppercase hex characters, and two calls give different values.
		String id = MyBatisUtil.getCreatePKID();
		assertTrue(id, id.matches("[0-9A-F]{32}"));
		assertNotEquals(id, MyBatisUtil.getCreatePKID());
	}

	/** null or empty dbtype takes the Oracle branch; an unknown one gets an empty fragment. */
	@Test
	public void defaultAndUnknownDialects() {
		// null and "" both produce Oracle's TO_CHAR fragment.
		assertEquals(" TO_CHAR(d,'yyyy-MM-dd')", MyBatisUtil.setYMDFormat("d", null));
		assertEquals(" TO_CHAR(d,'yyyy-MM-dd HH24:MI:SS')", MyBatisUtil.setYMDHMSFormat("d", ""));
		assertEquals("", MyBatisUtil.setYMDFormat("d", "pg"));
		// Current-time expressions: SYSDATE by default, now(), GETDATE() and CURRENT TIMESTAMP.
		assertEquals(" SYSDATE ", MyBatisUtil.getCurDate(null));
		assertEquals(" now() ", MyBatisUtil.getCurDate("mysql"));
		assertEquals(" GETDATE() ", MyBatisUtil.getCurDate("sqlserver"));
		assertEquals(" CURRENT TIMESTAMP ", MyBatisUtil.getCurDate("db2"));
		assertEquals("", MyBatisUtil.getCurDate("pg"));
		// LENGTH for mysql and LEN for sqlserver.
		assertEquals(" LENGTH(c) ", MyBatisUtil.getDbToLen("c", "mysql"));
		assertEquals(" LEN(c) ", MyBatisUtil.getDbToLen("c", "sqlserver"));
		assertEquals("", MyBatisUtil.getDbToLen("c", "pg"));
	}

	@Test
	public void likeJoinAndSubstringFragments() {
		// Mode 2 puts '%' before the column and 3 after it; mode 1 (default dialect) and 0
		// (sqlserver) put it on both sides.
		assertEquals("CONCAT('%',c)", MyBatisUtil.setLikeConcat("c", 2, "mysql"));
		assertEquals("CONCAT(c,'%')", MyBatisUtil.setLikeConcat("c", 3, "oracle"));
		assertEquals("CONCAT(CONCAT('%',c),'%')", MyBatisUtil.setLikeConcat("c", 1, null));
		// sqlserver joins with '+' rather than CONCAT.
		assertEquals("'%'+c", MyBatisUtil.setLikeConcat("c", 2, "sqlserver"));
		assertEquals("c+'%'", MyBatisUtil.setLikeConcat("c", 3, "sqlserver"));
		assertEquals("'%'+c+'%'", MyBatisUtil.setLikeConcat("c", 0, "sqlserver"));
		// Joining two columns with a separator: '+' for sqlserver, '||' for oracle and db2, nested
		// CONCAT for mysql.
		assertEquals("a +'-'+ b", MyBatisUtil.getConnectField("a", "b", "-", "sqlserver"));
		assertEquals("a || '-' || b", MyBatisUtil.getConnectField("a", "b", "-", "oracle"));
		assertEquals("CONCAT(CONCAT(a, '-'),b)", MyBatisUtil.getConnectField("a", "b", "-", "mysql"));
		assertEquals("a || '-' || b", MyBatisUtil.getConnectField("a", "b", "-", "db2"));
		// Each column is wrapped in a CASE that replaces NULL with the text 'null' before joining.
		assertEquals("CONCAT(CONCAT((CASE WHEN a IS NULL THEN  'null' ELSE a END), '-'),(CASE WHEN b IS NULL THEN  'null' ELSE b END))",
				MyBatisUtil.getConnectNULLField("a", "b", "-", "mysql"));
		assertEquals("(CASE WHEN a IS NULL THEN  'null' ELSE a END) +'-'+ (CASE WHEN b IS NULL THEN  'null' ELSE b END)",
				MyBatisUtil.getConnectNULLField("a", "b", "-", "sqlserver"));
		// Joins all arguments with no separator; no arguments give "".
		assertEquals("ab", MyBatisUtil.setSplitJoin("a", "b"));
		assertEquals("", MyBatisUtil.setSplitJoin());
		// setDBSubStr takes a column and setSubStr quotes a literal; SUBSTRING is used only for
		// sqlserver, and mysql and db2 use SUBSTR.
		assertEquals("SUBSTR(c,1,2)", MyBatisUtil.setDBSubStr("c", 1, 2, "oracle"));
		assertEquals("SUBSTRING(c,1,2)", MyBatisUtil.setDBSubStr("c", 1, 2, "sqlserver"));
		assertEquals("SUBSTR('v',2,3)", MyBatisUtil.setSubStr("v", 2, 3, null));
		assertEquals("SUBSTRING('v',2,3)", MyBatisUtil.setSubStr("v", 2, 3, "sqlserver"));
		assertEquals("SUBSTR(c,1,2)", MyBatisUtil.setDBSubStr("c", 1, 2, "mysql"));
		assertEquals("SUBSTR('v',2,3)", MyBatisUtil.setSubStr("v", 2, 3, "db2"));
	}
}
