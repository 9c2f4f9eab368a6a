/*
 * Checks that StaticSession's static fields are filled from the live property map and refilled by
 * setStaticValue(). @Before copies the map and every public static field of StaticSession, read by
 * reflection; @After puts both back, so values written by one test do not reach the next.
 */
package ths.project.datacenter.consts;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import ths.jdp.core.context.PropertyConfigure;

public class StaticSessionTest {

	/**
	 * The live map, not a copy: entries put here are what setStaticValue() reads, and restore()
	 * refills it in place.
	 */
	private final Map<String, Object> settings = PropertyConfigure.getCtxPropertiesMap();
	private final Map<String, Object> savedSettings = new HashMap<String, Object>();
	private final Map<Field, Object> savedFields = new HashMap<Field, Object>();

	@Before
	public void save() throws Exception {
		savedSettings.putAll(settings);
		for (Field f : StaticSession.class.getFields()) {
			// getFields() also returns instance fields, which the static check skips; static
			// values are read with a null receiver.
			if (Modifier.isStatic(f.getModifiers())) savedFields.put(f, f.get(null));
		}
	}

	@After
	public void restore() throws Exception {
		settings.clear();
		settings.putAll(savedSettings);
		for (Map.Entry<Field, Object> e : savedFields.entrySet()) e.getKey().set(null, e.getValue());
	}

	/** Values come from the settings file, and setStaticValue() reloads changed settings. */
	@Test
	public void loadsSettingsAndReloads() throws Exception {
		String meta = (String) PropertyConfigure.getProperty("jdp.meta.api.clienturl");
		assertTrue(meta, meta.startsWith("http://127.0.0.1"));
		// One setting feeds several fields: the meta URL fills both DEPLOY_META_URL and its JSP
		// variant.
		assertEquals(meta, StaticSession.DEPLOY_META_URL);
		assertEquals(meta, StaticSession.DEPLOY_META_URL_JSP);
		assertEquals(PropertyConfigure.getProperty("DCP_DB_TMAIN_SCHEMA"), StaticSession.DCP_DB_TMAIN_SCHEMA);
		assertEquals(PropertyConfigure.getProperty("dcp.tag.api.clienturl"), StaticSession.DEPLOY_LTS_URL);

		settings.put("data_authority_is_open", "true");
		settings.put("region_showlevel_name", "广东省");
		settings.put("region_showlevel_code", "3");
		settings.put("DCP_DB_TMAIN_SCHEMA", "TMAIN2");
		settings.put("jdp.server.api.clienturl", "http://127.0.0.1:1/srv");
		settings.put("dcp.tag.api.clienturl", "http://127.0.0.1:1/tag");
		settings.put("dcp.psa.api.clienturl", "http://127.0.0.1:1/psa");
		// After the reload, the server URL also fills both report URLs, and the tag URL, not the
		// psa URL, fills the psa and smart-search JSP fields; the psa key only sets
		// DEPLOY_PSA_URL.
		StaticSession.setStaticValue();

		assertTrue(StaticSession.DATA_AUTHORITY_IS_OPEN);
		assertEquals("广东省", StaticSession.REGION_SHOWLEVEL_NAME);
		assertEquals("3", StaticSession.REGION_SHOWLEVEL_CODE);
		assertEquals("TMAIN2", StaticSession.DCP_DB_TMAIN_SCHEMA);
		assertEquals("http://127.0.0.1:1/srv", StaticSession.DEPLOY_SERVER_URL_JSP);
		assertEquals("http://127.0.0.1:1/srv", StaticSession.DEPLOY_REPORT_URL);
		assertEquals("http://127.0.0.1:1/srv", StaticSession.DEPLOY_REPORT_URL_JSP);
		assertEquals("http://127.0.0.1:1/tag", StaticSession.DEPLOY_TAG_URL_JSP);
		assertEquals("http://127.0.0.1:1/psa", StaticSession.DEPLOY_PSA_URL);
		assertEquals("http://127.0.0.1:1/tag", StaticSession.DEPLOY_PSA_URL_JSP);
		assertEquals("http://127.0.0.1:1/tag", StaticSession.DEPLOY_SMARTSEARCH_URL_JSP);
	}

	/** A missing or empty key keeps the field's current value; flags parse leniently. */
	@Test
	public void missingOrEmptyKeysKeepCurrentValues() throws Exception {
		// " TRUE " reads as true, so flags are trimmed and case-insensitive; "yes" below reads as
		// false.
		settings.put("data_region_is_open", " TRUE ");
		settings.put("gdwry_data_menu_is_show", "true");
		settings.put("region_showlevel_code", "2");
		settings.put("DCP_DB_TQUALITY_SCHEMA", "Q2");
		// A separate key overrides the JSP variant of the meta URL.
		settings.put("jdp.meta.api.clienturl.jsp", "http://127.0.0.1:1/jsp");
		StaticSession.setStaticValue();
		assertTrue(StaticSession.DATA_REGION_IS_OPEN);
		assertTrue(StaticSession.GDWRY_DATA_MENU_IS_SHOW);
		assertEquals("http://127.0.0.1:1/jsp", StaticSession.DEPLOY_META_URL_JSP);

		settings.remove("region_showlevel_code");
		settings.remove("data_region_is_open");
		settings.put("DCP_DB_TQUALITY_SCHEMA", "");
		settings.put("gdwry_data_menu_is_show", "yes");
		StaticSession.setStaticValue();
		assertEquals("2", StaticSession.REGION_SHOWLEVEL_CODE);
		assertTrue(StaticSession.DATA_REGION_IS_OPEN);
		assertEquals("Q2", StaticSession.DCP_DB_TQUALITY_SCHEMA);
		assertFalse(StaticSession.GDWRY_DATA_MENU_IS_SHOW);
	}
}
