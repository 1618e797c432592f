package app.transaction.cashier;

/**
 * Plain holder for one bill row in the cashier list.
 */
public class CashierTransaction {
    private String tableNo;
    private String waiter;
    private String transactionId;
    double total;
    private String date;

    /**
     * Only tableNo, transactionId, total and date are stored, and every other argument is ignored.
     * waiter stays null until setWaiter is called.
     */
    public CashierTransaction(
            String tableNo, String waiter, String transactionId, double total,
            String remark, String date, double cashback, double discount, double decimalPoint,
            String snacks, String itemCode, String category, String facilities
            ){

        this.tableNo = tableNo;
        this.transactionId = transactionId;
        this.total = total;
        this.date = date;
    }

    public String getTableNo(){ return tableNo; }
    public String getWaiter(){ return waiter; }
    /**
     * Returns the date field, which CashierAdapter passes to formatDate.
     */
    public String getTransactionId(){ return date; }
    public String getDate(){ return transactionId; }
    public double getTotal(){ return total; }

    public void setWaiter(String waiter){
        this.waiter = waiter;
    }

    /**
     * Does nothing, and the remark is not kept.
     */
    public void setRemark(String remark){

    }

}
