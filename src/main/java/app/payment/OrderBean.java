/*
 * Holds one purchase order, with no setters: order number, extra info, notify URL, amount, product
 * name and description, and the RoleInfo of the buying character. PayInfoFactory reads the same
 * getters both to fill the pay request and to compute its signature, so both use identical values.
 */
package app.payment;

public class OrderBean {
    private String cpOrderNumber;
    private String extInfo;
    private String notifyUrl;
    private String orderAmount;
    private String productDesc;
    private String productName;
    private RoleInfo roleInfo;

    /**
     * Argument order puts productName before productDesc, unlike the field order; swapping them
     * silently swaps name and description in the signed request.
     */
    public OrderBean(String cpOrderNumber, String extInfo, String notifyUrl, String orderAmount, String productName, String productDesc, RoleInfo roleInfo) {
        this.cpOrderNumber = cpOrderNumber;
        this.extInfo = extInfo;
        this.notifyUrl = notifyUrl;
        this.orderAmount = orderAmount;
        this.productName = productName;
        this.productDesc = productDesc;
        this.roleInfo = roleInfo;
    }

    public String getCpOrderNumber() {
        return cpOrderNumber;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    /**
     * The amount stays a String and is passed through unchanged, so its exact text is what gets
     * signed.
     */
    public String getOrderAmount() {
        return orderAmount;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getProductName() {
        return productName;
    }

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    @Override
    public String toString() {
        // Includes roleInfo through its own toString; null fields print as "null".
        return "OrderBean{" +
                "cpOrderNumber='" + cpOrderNumber + '\'' +
                ", extInfo='" + extInfo + '\'' +
                ", notifyUrl='" + notifyUrl + '\'' +
                ", orderAmount='" + orderAmount + '\'' +
                ", productName='" + productName + '\'' +
                ", productDesc='" + productDesc + '\'' +
                ", roleInfoBean=" + roleInfo +
                '}';
    }
}
