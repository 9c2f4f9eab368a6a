/*
 * Holds process-wide settings in public static fields: data-permission switches, region display
 * limits, service base URLs and database schema names. Defaults come from the field initializers.
 * The static block then calls setStaticValue, which overwrites each field with a lookup in
 * PropertyConfigure's context properties map. Each lookup passes either the field's current value
 * or, for several URLs, a sibling URL as the third argument. Other code reads the fields directly,
 * so a value is only as fresh as the last setStaticValue call, and the fields are plain mutable
 * statics.
 */
package ths.project.datacenter.consts;

import ths.jdp.core.context.PropertyConfigure;
import ths.project.util.MapUtil;

/**
 * <p>Title: StaticSession.java</p>
 * <p>Description:  < 静态变量 ></p>
 */
public class StaticSession {
	/** 菜单管理页面是否显示“广东营销数据”*/
	public static boolean GDWRY_DATA_MENU_IS_SHOW = false;


	/**
	 * 数据权限配置
	 *
	 * 注意：
	 * REGION_SHOWLEVEL_NAME、REGION_SHOWLEVEL_CODE、REGION_IGNORE_LEVEL_TWO需结合使用
	 *
	 * 例如：假如只显示广东省及广东省下辖城市数据，需要配置以下参数
	 * REGION_SHOWLEVEL_NAME=广东省
	 * REGION_SHOWLEVEL_CODE=3
	 * REGION_IGNORE_LEVEL_TWO=true
	 */

	/**	数据权限规则是否开启	 */
	public static boolean DATA_AUTHORITY_IS_OPEN = false;
	/**	行政区域数据权限规则是否开启	 */
	public static boolean DATA_REGION_IS_OPEN = false;
	/**
	 *	显示数据的行政区域名称，只能为省、直辖市、自治区
	 *  例子: REGION_SHOWLEVEL_NAME=广东省
	 *  不限制该参数，默认为空则可查询全国数据
	 */
	public static String REGION_SHOWLEVEL_NAME;
	/**
	 * 显示数据的行政区域代码级别
	 * 0 = 全国
	 * 1 = 省、直辖市、自治区
	 * 2 = 地级市级别
	 * 3 = 县、县级市、市辖区
	 * 4 = 乡
	 * eg: REGION_SHOWLEVEL_CODE=3
	 */
	public static String REGION_SHOWLEVEL_CODE;
	/**	是否隐藏地级市级别数据（即：code最后四位数字为0级别的行政区域数据）	 */
	public static boolean REGION_IGNORE_LEVEL_TWO = false;




	/**	平台默认数据加载地址	 */
	public static String DEPLOY_META_URL = "";
	/**	jsp数据加载接口地址 */
	public static String DEPLOY_META_URL_JSP = "";
	/**	数据服务接口地址（包含数据运维，数据分析）zf-jdp-server*/
	public static String DEPLOY_SERVER_URL = "";
	/**	数据服务接口地址（包含数据运维，数据分析）zf-jdp-server-jsp*/
	public static String DEPLOY_SERVER_URL_JSP = "";
	/**
	 * Report service URLs; setStaticValue passes DEPLOY_SERVER_URL, not these fields, as the third
	 * argument when loading both of them.
	 */
	public static String DEPLOY_REPORT_URL = "";
	public static String DEPLOY_REPORT_URL_JSP = "";

	/**
	 * Tag service URL pair; DEPLOY_TAG_URL is also what setStaticValue passes as the third
	 * argument for every PSA, DCM, asset, quality, LTS and smart-search URL below, JSP variants
	 * included.
	 */
	public static String DEPLOY_TAG_URL = "";
	public static String DEPLOY_TAG_URL_JSP = "";

	public static String DEPLOY_PSA_URL = "";
	public static String DEPLOY_PSA_URL_JSP = "";

	public static String DEPLOY_DCM_URL = "";
	public static String DEPLOY_DCM_URL_JSP = "";

	public static String DEPLOY_ASSET_URL = "";
	public static String DEPLOY_ASSET_URL_JSP = "";

	public static String DEPLOY_QUALITY_URL = "";
	public static String DEPLOY_QUALITY_URL_JSP = "";

	public static String DEPLOY_LTS_URL = "";
	public static String DEPLOY_LTS_URL_JSP = "";

	public static String DEPLOY_SMARTSEARCH_URL = "";
	public static String DEPLOY_SMARTSEARCH_URL_JSP = "";

	/**	当前区*/
	public static String CUR = "cur";

	/**	下区*/
	public static String NEXT = "next";

	/**	全部*/
	public static String ALL = "all";

	/**
	 * Database schema names, initialized to their uppercase names and looked up in setStaticValue
	 * under property keys spelled exactly like the field names.
	 */
	public static String DCP_DB_TMAIN_SCHEMA = "TMAIN";
	public static String DCP_DB_TMAINBAK_SCHEMA = "TMAINBAK";
	public static String DCP_DB_TQUALITY_SCHEMA = "TQUALITY";
	public static String DCP_DB_TRESOURCE_SCHEMA = "TRESOURCE";
	public static String DCP_DB_JDP_META_SCHEMA = "JDP_META";


	static {
		// This block sits after every field initializer, and Java runs static initializers in
		// textual order, so the loaded values overwrite the defaults; moving it above the fields
		// would let the initializers reset them.
		try {
			setStaticValue();
		} catch (Exception e) {
			// A failure is only printed, so class loading still succeeds; fields assigned before
			// the failing lookup keep their loaded values while the rest keep their initializers.
			e.printStackTrace();
		}
	}
	
	/**
	 * Each assignment calls PropertyConfigure.getCtxPropertiesMap() again, so calling this method
	 * later re-reads the properties; the order of assignments matters because some later lookups
	 * pass fields set earlier in this method.
	 */
	public static void setStaticValue() throws Exception {
		DATA_AUTHORITY_IS_OPEN = MapUtil.getBoolean(
				PropertyConfigure.getCtxPropertiesMap(), "data_authority_is_open",
				DATA_AUTHORITY_IS_OPEN);
		
		DATA_REGION_IS_OPEN = MapUtil.getBoolean(
				PropertyConfigure.getCtxPropertiesMap(), "data_region_is_open",
				DATA_REGION_IS_OPEN);
		
		// REGION_SHOWLEVEL_NAME and REGION_SHOWLEVEL_CODE have no initializers, so on the first
		// load null is what gets passed as the third argument here and on the next lookup.
		REGION_SHOWLEVEL_NAME = MapUtil.getString(
				PropertyConfigure.getCtxPropertiesMap(), "region_showlevel_name",
				REGION_SHOWLEVEL_NAME);
		
		REGION_SHOWLEVEL_CODE = MapUtil.getString(
				PropertyConfigure.getCtxPropertiesMap(), "region_showlevel_code",
				REGION_SHOWLEVEL_CODE);
		
		REGION_IGNORE_LEVEL_TWO = MapUtil.getBoolean(
				PropertyConfigure.getCtxPropertiesMap(), "region_ignore_level_two",
				REGION_IGNORE_LEVEL_TWO);

		GDWRY_DATA_MENU_IS_SHOW = MapUtil.getBoolean(
				PropertyConfigure.getCtxPropertiesMap(), "gdwry_data_menu_is_show",
				GDWRY_DATA_MENU_IS_SHOW);
		// Schema keys are uppercase, unlike the lowercase region and menu keys above.
		DCP_DB_TMAIN_SCHEMA = MapUtil.getString(
				PropertyConfigure.getCtxPropertiesMap(), "DCP_DB_TMAIN_SCHEMA",
				DCP_DB_TMAIN_SCHEMA);
		DCP_DB_TMAINBAK_SCHEMA = MapUtil.getString(
				PropertyConfigure.getCtxPropertiesMap(), "DCP_DB_TMAINBAK_SCHEMA",
				DCP_DB_TMAINBAK_SCHEMA);
		DCP_DB_TQUALITY_SCHEMA = MapUtil.getString(
				PropertyConfigure.getCtxPropertiesMap(), "DCP_DB_TQUALITY_SCHEMA",
				DCP_DB_TQUALITY_SCHEMA);
		DCP_DB_TRESOURCE_SCHEMA = MapUtil.getString(
				PropertyConfigure.getCtxPropertiesMap(), "DCP_DB_TRESOURCE_SCHEMA",
				DCP_DB_TRESOURCE_SCHEMA);
		DCP_DB_JDP_META_SCHEMA = MapUtil.getString(
				PropertyConfigure.getCtxPropertiesMap(), "DCP_DB_JDP_META_SCHEMA",
				DCP_DB_JDP_META_SCHEMA);

		// The JSP lookup on the next line passes DEPLOY_META_URL, which has just been reassigned
		// here, so it receives the newly loaded meta URL rather than its own previous value.
		DEPLOY_META_URL = MapUtil.getString(PropertyConfigure.getCtxPropertiesMap(),
				"jdp.meta.api.clienturl", DEPLOY_META_URL);
		DEPLOY_META_URL_JSP = MapUtil.getString(PropertyConfigure.getCtxPropertiesMap(),
				"jdp.meta.api.clienturl.jsp", DEPLOY_META_URL);
		// DEPLOY_SERVER_URL must be loaded before the report URLs below, because they pass it as
		// their third argument; with only jdp.server.api.clienturl present, both report lookups
		// are handed that same loaded value.
		DEPLOY_SERVER_URL = MapUtil.getString(PropertyConfigure.getCtxPropertiesMap(),
				"jdp.server.api.clienturl", DEPLOY_SERVER_URL);
		DEPLOY_SERVER_URL_JSP = MapUtil.getString(PropertyConfigure.getCtxPropertiesMap(),
				"jdp.server.api.clienturl.jsp", DEPLOY_SERVER_URL);

		DEPLOY_REPORT_URL = MapUtil.getString(PropertyConfigure.getCtxPropertiesMap(),
				"jdp.report.api.clienturl", DEPLOY_SERVER_URL);
		DEPLOY_REPORT_URL_JSP = MapUtil.getString(PropertyConfigure.getCtxPropertiesMap(),
				"jdp.report.api.clienturl.jsp", DEPLOY_SERVER_URL);

		// DEPLOY_TAG_URL is loaded first because every following lookup in this method, including
		// DEPLOY_TAG_URL_JSP, passes it as the third argument, so moving this line down would hand
		// them the previous value.
		DEPLOY_TAG_URL = MapUtil.getString(PropertyConfigure.getCtxPropertiesMap(),
				"dcp.tag.api.clienturl", DEPLOY_TAG_URL);
		DEPLOY_TAG_URL_JSP = MapUtil.getString(PropertyConfigure.getCtxPropertiesMap(),
				"dcp.tag.api.clienturl.jsp", DEPLOY_TAG_URL);

		DEPLOY_PSA_URL = MapUtil.getString(PropertyConfigure.getCtxPropertiesMap(),
				"dcp.psa.api.clienturl", DEPLOY_TAG_URL);
		DEPLOY_PSA_URL_JSP = MapUtil.getString(PropertyConfigure.getCtxPropertiesMap(),
				"dcp.psa.api.clienturl.jsp", DEPLOY_TAG_URL);

		DEPLOY_DCM_URL = MapUtil.getString(PropertyConfigure.getCtxPropertiesMap(),
				"dcp.dcm.api.clienturl", DEPLOY_TAG_URL);
		DEPLOY_DCM_URL_JSP = MapUtil.getString(PropertyConfigure.getCtxPropertiesMap(),
				"dcp.dcm.api.clienturl.jsp", DEPLOY_TAG_URL);

		DEPLOY_ASSET_URL = MapUtil.getString(PropertyConfigure.getCtxPropertiesMap(),
				"dcp.asset.api.clienturl", DEPLOY_TAG_URL);
		DEPLOY_ASSET_URL_JSP = MapUtil.getString(PropertyConfigure.getCtxPropertiesMap(),
				"dcp.asset.api.clienturl.jsp", DEPLOY_TAG_URL);

		DEPLOY_QUALITY_URL = MapUtil.getString(PropertyConfigure.getCtxPropertiesMap(),
				"dcp.quality.api.clienturl", DEPLOY_TAG_URL);
		DEPLOY_QUALITY_URL_JSP = MapUtil.getString(PropertyConfigure.getCtxPropertiesMap(),
				"dcp.quality.api.clienturl.jsp", DEPLOY_TAG_URL);

		DEPLOY_LTS_URL = MapUtil.getString(PropertyConfigure.getCtxPropertiesMap(),
				"dcp.lts.api.clienturl", DEPLOY_TAG_URL);
		DEPLOY_LTS_URL_JSP = MapUtil.getString(PropertyConfigure.getCtxPropertiesMap(),
				"dcp.lts.api.clienturl.jsp", DEPLOY_TAG_URL);

		DEPLOY_SMARTSEARCH_URL = MapUtil.getString(PropertyConfigure.getCtxPropertiesMap(),
				"dcp.smartsearch.api.clienturl", DEPLOY_TAG_URL);
		DEPLOY_SMARTSEARCH_URL_JSP = MapUtil.getString(PropertyConfigure.getCtxPropertiesMap(),
				"dcp.smartsearch.api.clienturl.jsp", DEPLOY_TAG_URL);
	}
}
