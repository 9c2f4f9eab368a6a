/*
 * Turns the logged-in user from the current HTTP request into permission answers and region-based
 * SQL filter fragments. Role checks and the user's region are worked out once and then cached as
 * session attributes, so later calls in the same session reuse the stored answer.
 * getRegionShowlevelByUserRegion sorts a region code into national, provincial, city or county
 * level by its length after trailing zeros are dropped. dataFilterByTree, dataFilter and
 * getReginSplitFilter use that level to decide how many leading characters of a column must match
 * the code. The filter methods return either an empty string or text beginning with " AND ", to be
 * appended to an existing WHERE clause.
 */
package ths.project.datacenter.authority;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import ths.jdp.core.context.PropertyConfigure;
import ths.jdp.core.model.LoginUserModel;
import ths.jdp.core.web.LoginCache;
import ths.project.datacenter.consts.StaticSession;
import ths.project.util.MapUtil;
import ths.project.util.SqlFunctionUtil;
import ths.project.util.StringUtil;

/**
 * Spring bean holding no per-user fields; all per-user state is read from the request bound to the
 * current thread and from its session.
 */
@Component
public class AuthorityHandle {
    /**
     * Named by the runtime class, so a subclass logs under its own name.
     */
    protected final Logger log = LoggerFactory.getLogger(getClass());

    protected HttpServletRequest getServletRequest() {
        // Depends on Spring having bound request attributes to the thread; outside a request
        // getRequestAttributes() returns null and this line throws NullPointerException.
        return ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
    }

    /**
     * 设置当前登录用户
     *
     * @param param
     * @throws Exception
     */
    public void setSysLoginUser(Map<String, Object> param) throws Exception {
        // Keys are added only when a user is logged in with a non-empty user id; otherwise param
        // is left untouched, so callers cannot count on the keys being present.
        LoginUserModel loginUser = LoginCache.getLoginUser(getServletRequest());
        if (loginUser != null) {
            if (!StringUtil.isEmpty(loginUser.getUserId())) {
                param.put("username", loginUser.getUserName());
                // Here usercode is the user id, whereas getValidAdmin stores the login name under
                // the same key.
                param.put("usercode", loginUser.getUserId());
            }
        }

    }

    /**
     * 设置当前登录用户所属部门
     *
     * @param param
     * @throws Exception
     */
    public void setSysLoginDept(Map<String, Object> param) throws Exception {
        // Same guard as setSysLoginUser: with no user or an empty user id, no dept keys are
        // written.
        LoginUserModel loginUser = LoginCache.getLoginUser(getServletRequest());
        if (loginUser != null) {
            if (!StringUtil.isEmpty(loginUser.getUserId())) {
                param.put("deptname", loginUser.getDeptName());
                param.put("deptcode", loginUser.getDeptId());
            }
        }
    }


    /**
     * 获取当前登录用户的权限模块角色归属信息
     */
    public Map<String, Object> getValidAdmin() {
        // "dcp_role_admin" is a property key; its configured value is the role looked for in the
        // user's role string.
        return getValidAdmin("dcp_role_admin");
    }

    /**
     * 获取当前登录用户是否有权限修改或者添加
     *
     * @param _setRoleId
     */
    public Map<String, Object> getValidAdmin(String _setRoleId) {
        // Stays empty when nobody is logged in, so callers then find neither isAdminUser nor
        // usercode.
        Map<String, Object> rolemap = new HashMap<String, Object>();
        // Uses the no-argument LoginCache lookup, unlike the other methods, which pass the current
        // request.
        LoginUserModel loginUser = LoginCache.getLoginUser();
        if (loginUser != null) {
            String loginRole = loginUser.getRoleId();
            // Starts as "0"; the only other value ever stored is "1".
            rolemap.put("isAdminUser", "0");
            //判断是否测试admin用户
            if (StringUtil.isNotBlank(MapUtil.getString(PropertyConfigure.getCtxPropertiesMap(), "superadmin"))
                    && Arrays.asList(PropertyConfigure.getProperty("superadmin").toString().split("[,]{1,}")).contains(loginUser.getLoginName())) {
                // The superadmin property is split on runs of commas, so "a,,b" yields the names a
                // and b; an exact login-name match grants admin before any role is checked.
                rolemap.put("isAdminUser", "1");
            }
            //判断是否存在admin角色
            if ("0".equals(MapUtil.getString(rolemap, "isAdminUser"))) {
                // && binds tighter than ||: login name "admin" alone grants admin; otherwise the
                // property named by _setRoleId must be non-empty and non-null and occur as a
                // substring of the role string. Example: property "R1" and role string "R1,R7"
                // gives "1". A null property passes the "" test but fails the null test.
                if ("admin".equals(loginUser.getLoginName())
                        || !"".equals(PropertyConfigure.getProperty(_setRoleId))
                        && null != PropertyConfigure.getProperty(_setRoleId)
                        && loginRole.indexOf(PropertyConfigure.getProperty(_setRoleId) + "") > -1) {
                    rolemap.put("isAdminUser", "1");
                }
            }
            rolemap.put("usercode", loginUser.getLoginName());
        }
        return rolemap;
    }

    /**
     * 获取当前登录用户是否有指定角色id的权限
     *
     * @param roleid
     */
    public boolean getValidHasRole(String roleid) {
        boolean validRole = false;
        // The result is cached in the session per session id, user id and roleid.
        HttpSession session = getServletRequest().getSession();
        LoginUserModel loginUser = LoginCache.getLoginUser(getServletRequest());
        if (loginUser != null) {
            if (!StringUtil.isEmpty(loginUser.getUserId())) {
                // When this key already holds a value, the whole check is skipped, so a role
                // granted or removed during a session shows only in a new session.
                if (StringUtil.isEmpty(session.getAttribute("ROLE_ID_" + session.getId() + "_" + loginUser.getUserId() + "_" + roleid))) {
                    // With authority checks on, the role is granted if roleid occurs anywhere in
                    // the role-id string or the login name is "admin"; otherwise false is stored.
                    if (StaticSession.DATA_AUTHORITY_IS_OPEN) {
                        if (!StringUtil.isEmpty(loginUser)
                                && (loginUser.getRoleId().contains(roleid)
                                || ("admin".equals(loginUser.getLoginName())))) {
                            session.setAttribute("ROLE_ID_" + session.getId() + "_" + loginUser.getUserId() + "_" + roleid, true);

                        } else {
                            session.setAttribute("ROLE_ID_" + session.getId() + "_" + loginUser.getUserId() + "_" + roleid, false);
                        }
                    }
                    // With authority checks off, nothing was stored above, so this stores true and
                    // every role passes.
                    if (StringUtil.isEmpty(session.getAttribute("ROLE_ID_" + session.getId() + "_" + loginUser.getUserId() + "_" + roleid))) {
                        session.setAttribute("ROLE_ID_" + session.getId() + "_" + loginUser.getUserId() + "_" + roleid, true);
                    }
                }
            }

        }

        // A missing attribute becomes the string "null", which parseBoolean reads as false; with
        // an empty user id nothing was computed, so the answer depends on whatever sits under that
        // key.
        validRole = loginUser != null && Boolean.parseBoolean(String.valueOf(session.getAttribute("ROLE_ID_" + session.getId() + "_" + loginUser.getUserId() + "_" + roleid)));
        log.info("【验证登录用户是否存在此角色-（角色id：" + roleid + "）】： " + validRole);
        return validRole;
    }

    /**
     * 获取当前登录用户code的区域分组信息
     */
    public Map<String, String> getCurRegionInfo() {
        HttpSession session = getServletRequest().getSession();
        Map<String, String> userRegionMap = new HashMap<String, String>();
        // The region is resolved once per session; after CODE_REGION is set, later calls only read
        // it back.
        if (StringUtil.isEmpty(session.getAttribute("CODE_REGION"))) {
            // With region filtering off, nothing is stored and an empty map is returned, so
            // callers' get("CODE_REGION") yields null.
            if (StaticSession.DATA_REGION_IS_OPEN) {
                if (StaticSession.DATA_AUTHORITY_IS_OPEN) {
                    LoginUserModel loginUser = LoginCache.getLoginUser(getServletRequest());
                    // The user's own region is used only when both its code and its name are
                    // non-empty.
                    if (!StringUtil.isEmpty(loginUser)
                            && !StringUtil.isEmpty(loginUser.getRegionCode())
                            && !StringUtil.isEmpty(loginUser.getRegionName())) {
                        session.setAttribute("CODE_REGION", loginUser.getRegionCode());
                        session.setAttribute("REGIONNAME", loginUser.getRegionName());
                    }
                }

                // Fallback to the configured default region, which also applies whenever authority
                // checks are off.
                if (StringUtil.isEmpty(session.getAttribute("CODE_REGION"))) {
                    session.setAttribute("CODE_REGION", StaticSession.REGION_SHOWLEVEL_CODE);
                    session.setAttribute("REGIONNAME", StaticSession.REGION_SHOWLEVEL_NAME);
                }
            }
        }
        // Values come back as strings through String.valueOf, so a missing name would appear as
        // the text "null".
        if (!StringUtil.isEmpty(session.getAttribute("CODE_REGION"))) {
            userRegionMap.put("CODE_REGION", String.valueOf(session.getAttribute("CODE_REGION")));//登录用户所在区域
            userRegionMap.put("REGIONNAME", String.valueOf(session.getAttribute("REGIONNAME")));//登录用户所在区域名称
        }
        log.info("【获取登陆用户所在区域】： " + userRegionMap);
        return userRegionMap;
    }


    /**
     * 通用方法：用于数据的获取跟登录用户所在域权限一致
     *
     * @param filed
     */
    public String dataFilterByTree(String filed) {
        // Region comes from the session (see getCurRegionInfo); a null code adds no condition.
        return this.dataFilterByTree(filed, getCurRegionInfo().get("CODE_REGION"));
    }

    /**
     * 通用方法：用于数据的获取跟登录用户所在域权限一致
     *
     * @param filed
     * @param regionCode
     */
    public String dataFilterByTree(String filed, String regionCode) {
        // Stays empty for a blank field, an empty region code or a national-level (0) code.
        StringBuffer region_splic = new StringBuffer();
        if (StringUtil.isNotEmpty(filed) && StringUtil.isNotEmpty(filed.trim())) {
            if (!StringUtil.isEmpty(regionCode)) {
                // The code is escaped before being quoted into SQL; filed is inserted as given, so
                // it must be a column expression.
                regionCode = escapeLiteral(regionCode);
                // Example: "500100" loses its trailing zeros to become "5001", length 4, so level
                // 2.
                int regionShowlevel = this.getRegionShowlevelByUserRegion(regionCode);//登录用户所在区域层级：0全国，1省级:2市级,3县级
                // A level-1 code starting with "00" adds no condition.
                if (regionShowlevel == 1 && !regionCode.substring(0, 2).equals("00")) {    //省级,
                    region_splic.append(" AND ").append(SqlFunctionUtil.getFieldSubstr(filed, 0, 2)).append(" = ").append(SqlFunctionUtil.getFieldSubstr("'" + regionCode + "'", 0, 2)).append(" ");
                }
                //市级
                if (regionShowlevel == 2) {
                    // For "500100" this compares the (0,4) slice of the column with that of
                    // '500100'.
                    region_splic.append(" AND ").append(SqlFunctionUtil.getFieldSubstr(filed, 0, 4)).append(" = ").append(SqlFunctionUtil.getFieldSubstr("'" + regionCode + "'", 0, 4)).append(" ");
                }
                if (regionShowlevel == 3) {    //县级
                    region_splic.append(" AND ").append(SqlFunctionUtil.getFieldSubstr(filed, 0, 6)).append(" = ").append(SqlFunctionUtil.getFieldSubstr("'" + regionCode + "'", 0, 6)).append(" ");
                }
            }
        }
        return region_splic.toString();
    }


    /**
     * 通用方法：用于数据的获取跟登录用户所在域权限一致,并且时候排除当前账号登录区域
     *
     * @param filed
     * @param isRemoveCurRegionCode true：排除，false：默认不排除
     */
    public String dataFilter(String filed, boolean isRemoveCurRegionCode, String showRevelRegion) {
        // Same as dataFilterBypf: both pass the session region into the four-argument dataFilter.
        return this.dataFilter(filed, getCurRegionInfo().get("CODE_REGION"), isRemoveCurRegionCode, showRevelRegion);
    }

    /**
     * 按当前登录用户所在区域过滤，同 dataFilter
     *
     * @param filed
     * @param isRemoveCurRegionCode
     * @param showRevelRegion
     */
    public String dataFilterBypf(String filed, boolean isRemoveCurRegionCode, String showRevelRegion) {
        return this.dataFilter(filed, getCurRegionInfo().get("CODE_REGION"), isRemoveCurRegionCode, showRevelRegion);
    }

    /**
     * 通用方法：用于数据的获取跟登录用户所在域权限一致,并且时候排除当前账号登录区域
     *
     * @param filed
     * @param regionCode            传入的区域区域代码
     * @param isRemoveCurRegionCode true：排除，false：默认不排除
     */
    public String dataFilter(String filed, String regionCode, boolean isRemoveCurRegionCode, String showRevelRegion) {
        StringBuffer region_splic = new StringBuffer();
        // Empty input falls back to the session region; the three-argument overloads already pass
        // it in.
        if (StringUtil.isEmpty(regionCode)) {
            regionCode = getCurRegionInfo().get("CODE_REGION");
        }
        if (!StringUtil.isEmpty(filed) && !StringUtil.isEmpty(filed.trim())) {
            if (!StringUtil.isEmpty(regionCode)) {
                regionCode = escapeLiteral(regionCode);
                int regionShowlevel = this.getRegionShowlevelByUserRegion(regionCode);//登录用户所在区域层级：0全国，1省级，2市级，3县级
                // A showRevelRegion matching none of CUR, NEXT or ALL leaves the fragment empty
                // here and at level 1.
                if (regionShowlevel == 0) {//全国
                    if (StaticSession.CUR.equals(showRevelRegion)) {//当前用户所在层级 -例如：当前用户是重庆 | 查重庆信息
                        region_splic.append(" AND ").append(SqlFunctionUtil.getFieldSubstr(filed, 0, 6)).append(" = ").append(SqlFunctionUtil.getFieldSubstr("'" + regionCode + "'", 0, 6));
                    } else if (StaticSession.NEXT.equals(showRevelRegion)) {//所有下级 -例如：当前用户是重庆 | 下面的：地级市，县，乡，乡
                        if (isRemoveCurRegionCode) {//排除当前用户所在区域
                            // NEXT keeps rows whose (2,4) slice is '0000', that is province-level
                            // codes; removal also drops the user's own code.
                            region_splic.append(" AND ").append(SqlFunctionUtil.getFieldSubstr(filed, 2, 4)).append(" = '0000' ");//获取当前用户所在省级
                            region_splic.append(" AND ").append(SqlFunctionUtil.getFieldSubstr(filed, 0, 6)).append(" <> ").append(SqlFunctionUtil.getFieldSubstr("'" + regionCode + "'", 0, 6));
                        } else {
                            region_splic.append(" AND ").append(SqlFunctionUtil.getFieldSubstr(filed, 2, 4)).append(" = '0000' ");//获取当前用户所在省级
                        }
                    } else if (StaticSession.ALL.equals(showRevelRegion)) {//所有，除全国级，包括：省，市，县
                        if (isRemoveCurRegionCode) {//排除当前用户所在区域
                            // ALL without removal adds no condition, so every row is visible.
                            region_splic.append(" AND ").append(SqlFunctionUtil.getFieldSubstr(filed, 0, 6)).append(" <> ").append(SqlFunctionUtil.getFieldSubstr("'" + regionCode + "'", 0, 6));
                        }
                    }
                } else if (regionShowlevel == 1) {//省级,
                    // When the city level is ignored, a province sees its counties directly.
                    if (StaticSession.REGION_IGNORE_LEVEL_TWO) {//忽略市级层级
                        if (StaticSession.CUR.equals(showRevelRegion)) {//当前用户所在层级 -例如：当前用户是重庆 | 查重庆信息
                            region_splic.append(" AND ").append(SqlFunctionUtil.getFieldSubstr(filed, 0, 6)).append(" = ").append(SqlFunctionUtil.getFieldSubstr("'" + regionCode + "'", 0, 6));
                        } else if (StaticSession.NEXT.equals(showRevelRegion) || "all".equals(showRevelRegion)) {
                            if (isRemoveCurRegionCode) {//排除当前用户所在区域
                                region_splic.append(" AND ").append(SqlFunctionUtil.getFieldSubstr(filed, 0, 2)).append(" = ").append(SqlFunctionUtil.getFieldSubstr("'" + regionCode + "'", 0, 2));//只取本省的
                                region_splic.append(" AND ").append(SqlFunctionUtil.getFieldSubstr(filed, 4, 2)).append(" <> '00' ");//只取下级市县数据
                                region_splic.append(" AND ").append(SqlFunctionUtil.getFieldSubstr(filed, 0, 6)).append(" <> ").append(SqlFunctionUtil.getFieldSubstr("'" + regionCode + "'", 0, 6));
                            } else {
                                // The parentheses group the OR: rows stay in the same province and
                                // either have '00' at (2,2), such as the province itself, or a
                                // non-'00' (4,2), such as a county; a row like "500100" fails
                                // both.
                                region_splic.append(" AND  ").append(SqlFunctionUtil.getFieldSubstr(filed, 0, 2)).append(" = ").append(SqlFunctionUtil.getFieldSubstr("'" + regionCode + "'", 0, 2));//只取本省的
                                region_splic.append(" AND (").append(SqlFunctionUtil.getFieldSubstr(filed, 2, 2)).append(" = '00' ");//只取下级市或者县数据
                                region_splic.append(" OR   ").append(SqlFunctionUtil.getFieldSubstr(filed, 4, 2)).append(" <> '00' ) ");//只取下级市县数据
                            }
                        }
                    } else {
                        if (StaticSession.CUR.equals(showRevelRegion)) {//当前用户所在层级 -例如：当前用户是重庆 | 查重庆信息
                            region_splic.append(" AND ").append(SqlFunctionUtil.getFieldSubstr(filed, 0, 6)).append(" = ").append(SqlFunctionUtil.getFieldSubstr("'" + regionCode + "'", 0, 6));
                        } else if (StaticSession.NEXT.equals(showRevelRegion)) {//所有下级 -例如：当前用户是重庆 | 下面的：地级市，县，乡，乡
                            if (isRemoveCurRegionCode) {//排除当前用户所在区域
                                region_splic.append(" AND ").append(SqlFunctionUtil.getFieldSubstr(filed, 0, 2)).append(" = ").append(SqlFunctionUtil.getFieldSubstr("'" + regionCode + "'", 0, 2));//只取本省的
                                // Without ignoring the city level, (4,2) = '00' keeps province-
                                // and city-level rows of the same province.
                                region_splic.append(" AND ").append(SqlFunctionUtil.getFieldSubstr(filed, 4, 2)).append(" = '00' ");//只取下级市或者县数据
                                region_splic.append(" AND ").append(SqlFunctionUtil.getFieldSubstr(filed, 0, 6)).append(" <> ").append(SqlFunctionUtil.getFieldSubstr("'" + regionCode + "'", 0, 6));
                            } else {
                                region_splic.append(" AND ").append(SqlFunctionUtil.getFieldSubstr(filed, 0, 2)).append(" = ").append(SqlFunctionUtil.getFieldSubstr("'" + regionCode + "'", 0, 2));//只取本省的
                                region_splic.append(" AND ").append(SqlFunctionUtil.getFieldSubstr(filed, 4, 2)).append(" = '00' ");//只取下级市或者县数据
                            }
                        } else if (StaticSession.ALL.equals(showRevelRegion)) {//所有，除全国级，包括：省，市，县
                            if (isRemoveCurRegionCode) {//排除当前用户所在区域
                                region_splic.append(" AND ").append(SqlFunctionUtil.getFieldSubstr(filed, 0, 2)).append(" = ").append(SqlFunctionUtil.getFieldSubstr("'" + regionCode + "'", 0, 2));//只取本省的
                                region_splic.append(" AND ").append(SqlFunctionUtil.getFieldSubstr(filed, 0, 6)).append(" <> ").append(SqlFunctionUtil.getFieldSubstr("'" + regionCode + "'", 0, 6));
                            } else {
                                region_splic.append(" AND  ").append(SqlFunctionUtil.getFieldSubstr(filed, 0, 2)).append(" = ").append(SqlFunctionUtil.getFieldSubstr("'" + regionCode + "'", 0, 2));//只取本省的
                            }
                        }
                    }
                } else if (regionShowlevel == 2) {//市级
                    // Any value other than CUR, null included, is treated as subordinate: rows
                    // sharing the city's (0,4) prefix.
                    if (StaticSession.CUR.equals(showRevelRegion)) {//当前用户所在层级 -例如：当前用户是重庆 | 查重庆信息
                        region_splic.append(" AND ").append(SqlFunctionUtil.getFieldSubstr(filed, 0, 6)).append(" = ").append(SqlFunctionUtil.getFieldSubstr("'" + regionCode + "'", 0, 6));
                    } else {
                        if (isRemoveCurRegionCode) {//排除当前用户所在区域
                            region_splic.append(" AND  ").append(SqlFunctionUtil.getFieldSubstr(filed, 0, 4)).append(" = ").append(SqlFunctionUtil.getFieldSubstr("'" + regionCode + "'", 0, 4));
                            region_splic.append(" AND ").append(SqlFunctionUtil.getFieldSubstr(filed, 0, 6)).append(" <> ").append(SqlFunctionUtil.getFieldSubstr("'" + regionCode + "'", 0, 6));//排除登陆人地区
                        } else {
                            region_splic.append(" AND  ").append(SqlFunctionUtil.getFieldSubstr(filed, 0, 4)).append(" = ").append(SqlFunctionUtil.getFieldSubstr("'" + regionCode + "'", 0, 4));
                        }
                    }
                } else if (regionShowlevel == 3) {    //县级
                    // A county sees only its own code, whatever the flags say.
                    region_splic.append(" AND ").append(SqlFunctionUtil.getFieldSubstr(filed, 0, 6)).append(" = ").append(SqlFunctionUtil.getFieldSubstr("'" + regionCode + "'", 0, 6));
                }
            }
        }
        return region_splic.toString();
    }

    /**
     * 通用方法：用于根据区域获取台站通用过滤规则
     */
    public String getReginSplitFilter() {
        // An empty argument makes the overload below use the session region.
        return this.getReginSplitFilter("");
    }

    /**
     * 通用方法：用于根据区域获取台站通用过滤规则
     *
     * @param regionCode
     */
    public String getReginSplitFilter(String regionCode) {
        String _regionCode = "";
        if (StringUtil.isEmpty(regionCode)) {
            // When the session map holds no region, get returns null.
            _regionCode = getCurRegionInfo().get("CODE_REGION");
        } else {
            _regionCode = regionCode;
        }

        if (!StringUtil.isEmpty(_regionCode)) {
            // Codes are cut to a prefix only when the city level is ignored; otherwise the full
            // code is returned unchanged.
            if (StaticSession.REGION_IGNORE_LEVEL_TWO) {
                int regionShowlevel = this.getRegionShowlevelByUserRegion(_regionCode);
                if (regionShowlevel == 1) {    //省级,
                    // Example: "500000" has level 1, so it becomes "50"; "500100" has level 2, so
                    // it becomes "5001".
                    _regionCode = _regionCode.substring(0, 2);
                } else if (regionShowlevel == 2) {
                    _regionCode = _regionCode.substring(0, 4);
                } else if (regionShowlevel == 3) {
                    _regionCode = _regionCode.substring(0, 6);
                } else {
                    // Level 0 yields "", meaning no region restriction.
                    _regionCode = "";
                }
            }
        }
        return _regionCode;
    }

    /**
     * 根据当前用户所在区域获得区域显示范围
     *
     * @param regionCode
     */
    public int getRegionShowlevelByUserRegion(String regionCode) {
        // Default 1 stays for any length other than 0, 2, 4 or 6, such as codes of eight or more
        // significant digits.
        int regionShowlevel = 1;
        // Strips every trailing zero: "500100" becomes "5001" and "000000" becomes "".
        regionCode = regionCode.replaceAll("0+?$", "");//替换所有尾部0
        int len = regionCode.length();
        if (len % 2 > 0) {//填充不够两位数的情况,适用于特殊县级，不带有尾数0，编码：210382，210385，如果按照0为两位数切分，会出现逻辑错误
            // Example: "210380" becomes "21038" and is padded back to "210380", level 3; "500000"
            // becomes "5" and then "50", level 1.
            regionCode += "0";
        }
        len = regionCode.length();
        switch (len) {
            case 0: {
                regionShowlevel = 0;//全国级
                break;
            }
            case 2: {
                regionShowlevel = 1;//省级
                break;
            }
            case 4: {
                regionShowlevel = 2;//市级
                break;
            }
            case 6: {
                regionShowlevel = 3;//县级
                break;
            }
        }
        return regionShowlevel;
    }

    /**
     * 转义SQL字符串字面量中的引号和反斜杠
     *
     * @param value
     */
    private static String escapeLiteral(String value) {
        // Example: a'b\c becomes a''b\\c, so the value cannot end the quoted literal.
        return value.replace("\\", "\\\\").replace("'", "''");
    }


}
