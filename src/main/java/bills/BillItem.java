/*
 * Holds one bill row for BillAdapter: table number, amount, code and date come from the
 * constructor, and the type stays null until setType is called.
 */
package bills;

public class BillItem {

    private String  code, tableNo, type, date;
    double amount;

    public BillItem(String tableNo, double amount, String id, String code, String date) {

        this.tableNo = tableNo;
        this.amount = amount;
        this.code = code;
        this.date = date;

    }

    public String getDate() {
        return date;
    }

    public String getCode() {
        return code;
    }

    public String getTableNo() {
        return tableNo;
    }

    public double getAmount() {
        return amount;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
