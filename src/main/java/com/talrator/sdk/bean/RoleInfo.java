/*
 * Plain holder for a game role's server id and name, role name and id, balance, VIP and role
 * level, party name and creation time, all as strings, plus a createRole flag.
 * MogeSDKImpl.updateGameRoleData takes it to pass role data to a channel.
 */
package com.talrator.sdk.bean;

/**
 * 游戏角色信息
 */
public class RoleInfo {
	/**
	 * The field names start with a capital, so the setters assign them without this; each
	 * parameter name differs from its field only in case.
	 */
	private String ServerID;
	private String ServerName;
	private String RoleName;
	private String RoleID;
	private String RoleBalance;
	private String VipLevel;
	private String RoleLevel;
	private String PartyName;
	private String RoleCreateTime;
	private boolean createRole;

	public String getServerID() {
		return ServerID;
	}

	public void setServerID(String serverID) {
		ServerID = serverID;
	}

	public String getServerName() {
		return ServerName;
	}

	public void setServerName(String serverName) {
		ServerName = serverName;
	}

	public String getRoleName() {
		return RoleName;
	}

	public void setRoleName(String roleName) {
		RoleName = roleName;
	}

	public String getRoleID() {
		return RoleID;
	}

	public void setRoleID(String roleID) {
		RoleID = roleID;
	}

	public String getRoleBalance() {
		return RoleBalance;
	}

	public void setRoleBalance(String roleBalance) {
		RoleBalance = roleBalance;
	}

	public String getVipLevel() {
		return VipLevel;
	}

	public void setVipLevel(String vipLevel) {
		VipLevel = vipLevel;
	}

	public String getRoleLevel() {
		return RoleLevel;
	}

	public void setRoleLevel(String roleLevel) {
		RoleLevel = roleLevel;
	}

	public String getPartyName() {
		return PartyName;
	}

	public void setPartyName(String partyName) {
		PartyName = partyName;
	}

	public String getRoleCreateTime() {
		return RoleCreateTime;
	}

	public void setRoleCreateTime(String roleCreateTime) {
		RoleCreateTime = roleCreateTime;
	}

	public boolean isCreateRole() {
		return createRole;
	}

	public void setCreateRole(boolean createRole) {
		this.createRole = createRole;
	}
}
