package ths.project.util;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import ths.jdp.core.datasource.DBContextHolder;

public class SqlFunctionUtilTest {

	private final String saved = SqlFunctionUtil.DB_DIALET;

	@After
	public void restore() {
		SqlFunctionUtil.DB_DIALET = saved;
	}

	private static String substr(String dialet, int start, int length) {
		SqlFunctionUtil.DB_DIALET = dialet;
		return SqlFunctionUtil.getFieldSubstr("f", start, length);
	}

	/** The dialect comes from the settings; each dialect gets its own one-based start. */
	@Test
	public void fieldSubstrPerDialect() {
		assertEquals(DBContextHolder.getDialet(), saved);
		assertEquals("oracle", saved);
		assertEquals("substr(f,3,4)", substr("oracle", 2, 4));
		assertEquals("substr(f,1,2)", substr("db2", 0, 2));
		assertEquals("substr(f,1,2)", substr("mysql", 0, 2));
		assertEquals("substr(f,3,4)", substr("mysql", 2, 4));
		assertEquals("substring(f,1,2)", substr("sqlserver", 0, 2));
	}

	/** Oracle passes zero and negative starts through; unknown or differently cased dialects get start unchanged. */
	@Test
	public void oracleNonPositiveStartAndUnknownDialect() {
		assertEquals("substr(f,0,2)", substr("oracle", 0, 2));
		assertEquals("substr(f,-3,2)", substr("oracle", -3, 2));
		assertEquals("substr(f,0,2)", substr("MYSQL", 0, 2));
	}
}
