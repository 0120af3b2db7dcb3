/*
 * Value holder for a player role's details. Every field is a string, set once in the constructor
 * and exposed only through getters.
 */
package app.payment;

public class RoleInfo {
    private String balance;
    private String vipLevel;
    private String roleLevel;
    private String party;
    private String roleId;
    private String roleName;
    private String serverName;

    /**
     * Arguments are stored in order without checks, so nulls or any text pass straight through to
     * the getters; callers must keep this argument order.
     */
    public RoleInfo(String balance, String vipLevel, String roleLevel, String party, String roleId, String roleName, String serverName) {
        this.balance = balance;
        this.vipLevel = vipLevel;
        this.roleLevel = roleLevel;
        this.party = party;
        this.roleId = roleId;
        this.roleName = roleName;
        this.serverName = serverName;
    }

    public String getBalance() {
        return balance;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getParty() {
        return party;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getServerName() {
        return serverName;
    }
}
