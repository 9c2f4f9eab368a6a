/*
 * Tests the authority helper against a mocked servlet session: each test sets StaticSession
 * switches and entries in the live property map, logs a user into a fresh session via login(),
 * then checks login-user map fields, admin detection, cached role checks, the current region and
 * the SQL region filters. Field initializers snapshot the switches, the dialect and a copy of the
 * property map; @After restores them all and unbinds the request, so no test leaks state into the
 * next.
 */
package ths.project.datacenter.authority;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import ths.jdp.core.context.PropertyConfigure;
import ths.jdp.core.model.LoginUserModel;
import ths.jdp.core.web.LoginCache;
import ths.project.datacenter.consts.StaticSession;
import ths.project.util.SqlFunctionUtil;

public class AuthorityHandleTest {

    private final AuthorityHandle ah = new AuthorityHandle();
    /**
     * The live map, not a copy: cfg.put calls below change what the helper reads, so restore()
     * refills it in place. JUnit makes a new instance per test, so these snapshots predate each
     * test.
     */
    private final Map<String, Object> cfg = PropertyConfigure.getCtxPropertiesMap();
    private final Map<String, Object> savedCfg = new HashMap<>(cfg);
    private final boolean auth = StaticSession.DATA_AUTHORITY_IS_OPEN, region = StaticSession.DATA_REGION_IS_OPEN,
            ignoreTwo = StaticSession.REGION_IGNORE_LEVEL_TWO;
    private final String code = StaticSession.REGION_SHOWLEVEL_CODE, name = StaticSession.REGION_SHOWLEVEL_NAME,
            dialet = SqlFunctionUtil.DB_DIALET;

    @Before
    public void oracle() {
        SqlFunctionUtil.DB_DIALET = "oracle";
    }

    @After
    public void restore() {
        RequestContextHolder.resetRequestAttributes();
        cfg.clear();
        cfg.putAll(savedCfg);
        StaticSession.DATA_AUTHORITY_IS_OPEN = auth;
        StaticSession.DATA_REGION_IS_OPEN = region;
        StaticSession.REGION_IGNORE_LEVEL_TWO = ignoreTwo;
        StaticSession.REGION_SHOWLEVEL_CODE = code;
        StaticSession.REGION_SHOWLEVEL_NAME = name;
        SqlFunctionUtil.DB_DIALET = dialet;
    }

    /** 新的请求和会话，会话中登录用户为 user（null 时无人登录） */
    private LoginUserModel login(String loginName, String roleId, String regionCode, String regionName) {
        // The user is built even when loginName is null but stored only when one is given, so
        // login(null, ...) means nobody is logged in; each call binds a new session, dropping
        // results cached by earlier calls.
        LoginUserModel u = new LoginUserModel();
        u.setUserId("U1");
        u.setUserName("张三");
        u.setLoginName(loginName);
        u.setDeptId("D1");
        u.setDeptName("一处");
        u.setRoleId(roleId);
        u.setRegionCode(regionCode);
        u.setRegionName(regionName);
        MockHttpServletRequest req = new MockHttpServletRequest();
        if (loginName != null) {
            req.getSession().setAttribute(LoginCache.LOGIN_USER, u);
        }
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(req));
        return u;
    }

    @Test
    public void loginUserDeptAndAdmin() throws Exception {
        Map<String, Object> p = new HashMap<>();
        // A role list containing ROLE_ADMIN makes getValidAdmin() report "1"; the two setters copy
        // the user and dept names and ids into the map.
        login("zs", "R1,ROLE_ADMIN", null, null);
        ah.setSysLoginUser(p);
        ah.setSysLoginDept(p);
        assertEquals("张三", p.get("username"));
        assertEquals("U1", p.get("usercode"));
        assertEquals("一处", p.get("deptname"));
        assertEquals("D1", p.get("deptcode"));
        assertEquals("1", ah.getValidAdmin().get("isAdminUser"));
        assertEquals("zs", ah.getValidAdmin().get("usercode"));
        // getValidAdmin("my_role") takes the admin role from that property, so with my_role=R9 a
        // user lacking R9 is not admin.
        cfg.put("my_role", "R9");
        assertEquals("0", ah.getValidAdmin("my_role").get("isAdminUser"));

        login("boss", "R1", null, null);
        assertEquals("0", ah.getValidAdmin().get("isAdminUser"));
        // superadmin lists admin login names separated by commas; the empty entry is tolerated and
        // boss becomes admin.
        cfg.put("superadmin", "x,,boss");
        assertEquals("1", ah.getValidAdmin().get("isAdminUser"));
        // Login name admin is admin regardless of roles or the my_role setting.
        login("admin", "R1", null, null);
        assertEquals("1", ah.getValidAdmin("my_role").get("isAdminUser"));

        // With nobody logged in, the admin map is empty and setSysLoginUser adds nothing.
        login(null, null, null, null);
        assertTrue(ah.getValidAdmin().isEmpty());
        p.clear();
        ah.setSysLoginUser(p);
        assertTrue(p.isEmpty());
    }

    @Test
    public void hasRolePerRoleCachedInSession() {
        StaticSession.DATA_AUTHORITY_IS_OPEN = true;
        LoginUserModel u = login("zs", "R1,R2", null, null);
        assertTrue(ah.getValidHasRole("R1"));
        assertFalse(ah.getValidHasRole("R9"));
        assertTrue(ah.getValidHasRole("R2"));
        // Changing the user's roles afterwards has no effect: R9 stays false and R1 true, since
        // each role's answer is kept in the session after its first check.
        u.setRoleId("R9");
        assertFalse(ah.getValidHasRole("R9"));
        assertTrue(ah.getValidHasRole("R1"));
        // In a new session, login name admin has any role, even with an empty role list.
        login("admin", "", null, null);
        assertTrue(ah.getValidHasRole("R9"));

        // With authority checks off, any logged-in user has every role; no login still gives
        // false.
        StaticSession.DATA_AUTHORITY_IS_OPEN = false;
        login("zs", "R1", null, null);
        assertTrue(ah.getValidHasRole("R9"));
        login(null, null, null, null);
        assertFalse(ah.getValidHasRole("R9"));
    }

    @Test
    public void curRegionFromUserOrDefault() {
        StaticSession.DATA_REGION_IS_OPEN = true;
        StaticSession.DATA_AUTHORITY_IS_OPEN = true;
        StaticSession.REGION_SHOWLEVEL_CODE = "440000";
        StaticSession.REGION_SHOWLEVEL_NAME = "广东省";
        LoginUserModel u = login("zs", "R1", "500100", "重庆市辖区");
        assertEquals("500100", ah.getCurRegionInfo().get("CODE_REGION"));
        // Changing the code after the first lookup changes nothing below: the region read first
        // stays cached in the session, so the name and all filters still use 500100.
        u.setRegionCode("110000");
        assertEquals("重庆市辖区", ah.getCurRegionInfo().get("REGIONNAME"));
        // 500100 is at level 2, so the tree filter compares the first 4 characters; "cur" in
        // dataFilter and dataFilterBypf compares all 6.
        assertEquals(" AND substr(t.c,0,4) = substr('500100',0,4) ", ah.dataFilterByTree("t.c"));
        assertEquals(" AND substr(t.c,0,6) = substr('500100',0,6)", ah.dataFilter("t.c", false, "cur"));
        assertEquals(" AND substr(t.c,0,6) = substr('500100',0,6)", ah.dataFilterBypf("t.c", true, "cur"));
        assertEquals("500100", ah.getReginSplitFilter());

        // A missing region name falls back to the configured 440000/广东省, as does any user once
        // authority checks are off; with regions off, the info map and the filters are empty.
        login("zs", "R1", "500100", null);
        assertEquals("440000", ah.getCurRegionInfo().get("CODE_REGION"));
        assertEquals("广东省", ah.getCurRegionInfo().get("REGIONNAME"));
        StaticSession.DATA_AUTHORITY_IS_OPEN = false;
        login("zs", "R1", "500100", "重庆市辖区");
        assertEquals("440000", ah.getCurRegionInfo().get("CODE_REGION"));
        StaticSession.DATA_REGION_IS_OPEN = false;
        login("zs", "R1", "500100", "重庆市辖区");
        assertTrue(ah.getCurRegionInfo().isEmpty());
        assertEquals("", ah.dataFilterByTree("t.c"));
        assertEquals("", ah.dataFilter("t.c", true, "cur"));
    }

    @Test
    public void regionFiltersByLevel() {
        // Expected prefixes follow the code's level: none for 000000, 2 characters for 500000, 6
        // for 210382; the quote in 5'0000 is doubled inside the SQL literal, and a blank column
        // yields "".
        assertEquals("", ah.dataFilterByTree("t.c", "000000"));
        assertEquals(" AND substr(t.c,0,2) = substr('500000',0,2) ", ah.dataFilterByTree("t.c", "500000"));
        assertEquals(" AND substr(t.c,0,6) = substr('210382',0,6) ", ah.dataFilterByTree("t.c", "210382"));
        assertEquals(" AND substr(t.c,0,4) = substr('5''0000',0,4) ", ah.dataFilterByTree("t.c", "5'0000"));
        assertEquals("", ah.dataFilterByTree(" ", "500000"));

        String c6 = " substr(t.c,0,6) ", q2 = "substr(t.c,0,2) = substr('500000',0,2)", p2 = " AND " + q2;
        // {区域代码, 显示层级, 是否排除本区域, 是否忽略市级, 期望}
        Object[][] rows = {
                {"000000", "cur", false, false, " AND" + c6 + "= substr('000000',0,6)"},
                {"000000", "next", false, false, " AND substr(t.c,3,4) = '0000' "},
                {"000000", "next", true, false, " AND substr(t.c,3,4) = '0000'  AND" + c6 + "<> substr('000000',0,6)"},
                {"000000", "all", false, false, ""},
                {"000000", "all", true, false, " AND" + c6 + "<> substr('000000',0,6)"},
                {"500000", "cur", true, false, " AND" + c6 + "= substr('500000',0,6)"},
                {"500000", "next", false, false, p2 + " AND substr(t.c,5,2) = '00' "},
                {"500000", "next", true, false, p2 + " AND substr(t.c,5,2) = '00'  AND" + c6 + "<> substr('500000',0,6)"},
                {"500000", "all", false, false, " AND  " + q2},
                {"500000", "all", true, false, p2 + " AND" + c6 + "<> substr('500000',0,6)"},
                {"500000", "cur", false, true, " AND" + c6 + "= substr('500000',0,6)"},
                {"500000", "next", false, true, " AND  " + q2 + " AND (substr(t.c,3,2) = '00'  OR   substr(t.c,5,2) <> '00' ) "},
                {"500000", "all", true, true, p2 + " AND substr(t.c,5,2) <> '00'  AND" + c6 + "<> substr('500000',0,6)"},
                {"500100", "cur", true, false, " AND" + c6 + "= substr('500100',0,6)"},
                {"500100", "next", false, false, " AND  substr(t.c,0,4) = substr('500100',0,4)"},
                {"500100", "all", true, true, " AND  substr(t.c,0,4) = substr('500100',0,4) AND" + c6 + "<> substr('500100',0,6)"},
                {"500101", "next", true, false, " AND" + c6 + "= substr('500101',0,6)"},
        };
        // Each row sets the global ignore-level-two flag and then calls dataFilter; the message
        // names the failing row. For example, 500000 with "next" keeps the 2-character prefix and
        // needs characters 5-6 to be 00, and excluding the region adds a <> test on its
        // 6-character prefix.
        for (Object[] r : rows) {
            StaticSession.REGION_IGNORE_LEVEL_TWO = (Boolean) r[3];
            assertEquals(r[0] + " " + r[1] + " " + r[2] + " " + r[3], r[4], ah.dataFilter("t.c", (String) r[0], (Boolean) r[2], (String) r[1]));
        }

        // Without ignore-level-two, the split filter is the whole code; with it, 500000 gives 50
        // and 500100 gives 5001, a level-3 code stays whole and 000000 gives "".
        StaticSession.REGION_IGNORE_LEVEL_TWO = false;
        assertEquals("500100", ah.getReginSplitFilter("500100"));
        StaticSession.REGION_IGNORE_LEVEL_TWO = true;
        assertEquals("50", ah.getReginSplitFilter("500000"));
        assertEquals("5001", ah.getReginSplitFilter("500100"));
        assertEquals("210382", ah.getReginSplitFilter("210382"));
        assertEquals("", ah.getReginSplitFilter("000000"));

        // Levels run from 0 for 000000 to 3 for a level-3 code; the 12-character code 500101001000
        // is expected at level 1.
        assertEquals(0, ah.getRegionShowlevelByUserRegion("000000"));
        assertEquals(1, ah.getRegionShowlevelByUserRegion("500000"));
        assertEquals(2, ah.getRegionShowlevelByUserRegion("500100"));
        assertEquals(3, ah.getRegionShowlevelByUserRegion("210382"));
        assertEquals(1, ah.getRegionShowlevelByUserRegion("500101001000"));
    }
}
