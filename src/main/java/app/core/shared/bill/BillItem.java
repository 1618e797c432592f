package app.core.shared.bill;

/**
 * One unpaid bill in the cashier's unpaid list ("transaction" rows of BILL_LIST_URL): the bill of
 * app.cashier.bill.BillItem plus the name of the waiter who took the order.
 */
public class BillItem extends app.cashier.bill.BillItem {

    private String waiterName;

    /**
     * Arguments in the order of the BILL_LIST_URL row; tax comes before service here, and each is
     * stored under its own name.
     */
    public BillItem(String id, String idUser, String tableNo, double totalBill, String status,
                    String date, double tax, double service, double discount, String cash,
                    String card, String change, String cardId, double grandBill,
                    String bookingMethod, String deliveryDate, String deliveryTime,
                    String deliveryAddress, String waiterName) {
        // All arguments are passed through unchanged in the same order, tax before service. Only
        // waiterName is kept here.
        super(id, idUser, tableNo, totalBill, status, date, tax, service, discount, cash, card,
                change, cardId, grandBill, bookingMethod, deliveryDate, deliveryTime,
                deliveryAddress);
        this.waiterName = waiterName;
    }

    public String getWaiterName() {
        return waiterName;
    }
}
