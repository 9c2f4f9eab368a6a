/*
 * 替身（stand-in）：代替平台类 ths.jdp.core.model.LoginUserModel（平台自有，注册中心不提供）。
 * 登录用户，只含本项目读取的字段。
 */
package ths.jdp.core.model;

import java.io.Serializable;

public class LoginUserModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userId;
    private String userName;
    private String loginName;
    private String deptId;
    private String deptName;
    private String roleId;
    private String regionCode;
    private String regionName;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getLoginName() { return loginName; }
    public void setLoginName(String loginName) { this.loginName = loginName; }
    public String getDeptId() { return deptId; }
    public void setDeptId(String deptId) { this.deptId = deptId; }
    public String getDeptName() { return deptName; }
    public void setDeptName(String deptName) { this.deptName = deptName; }
    public String getRoleId() { return roleId; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public String getRegionCode() { return regionCode; }
    public void setRegionCode(String regionCode) { this.regionCode = regionCode; }
    public String getRegionName() { return regionName; }
    public void setRegionName(String regionName) { this.regionName = regionName; }
}
