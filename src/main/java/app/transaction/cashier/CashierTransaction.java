/*
 * Holds one bill for the cashier list. The constructor keeps only the transaction id, table
 * number, total and date. The waiter name comes later through setWaiter.
 */
package app.transaction.cashier;

public class CashierTransaction {
    private String transactionId;
    private String waiter;
    private String tableNo;
    double total;
    private String date;

    public CashierTransaction(
            String transactionId, String userId, String tableNo, double total,
            String status, String date, double tax, double service, double discount,
            String cash, String card, String change, String cardId
            ){

        this.transactionId = transactionId;
        this.tableNo = tableNo;
        this.total = total;
        this.date = date;
    }

    public String getTransactionId(){ return transactionId; }
    /**
     * Returns null until setWaiter has run.
     */
    public String getWaiter(){ return waiter; }
    public String getDate(){ return date; }
    public String getTableNo(){ return tableNo; }
    public double getTotal(){ return total; }

    public void setWaiter(String waiter){
        this.waiter = waiter;
    }

    public void setRemark(String remark){

    }

}
