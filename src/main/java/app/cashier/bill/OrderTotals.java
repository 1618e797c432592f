package app.cashier.bill;

/**
 * Closing totals of a paid bill ("akhir" row of URL_DETAIL_TRANSACTION). All are numeric strings.
 */
public class OrderTotals {

    private String totalWaiter, total, discount, taxService, charge, grandTotal, payment, change;

    /**
     * All eight arguments are positional strings, so swapping two, e.g. payment and change, still
     * compiles.
     */
    public OrderTotals(String totalWaiter, String total, String discount, String taxService,
                       String charge, String grandTotal, String payment, String change) {
        this.totalWaiter = totalWaiter;
        this.total = total;
        this.discount = discount;
        this.taxService = taxService;
        this.charge = charge;
        this.grandTotal = grandTotal;
        this.payment = payment;
        this.change = change;
    }

    /**
     * Subtotal of the lines ordered through a waiter (total_waiter).
     */
    public String getTotalWaiter() {
        return totalWaiter;
    }

    /**
     * Total of all orders before the bill discount.
     */
    public String getTotal() {
        return total;
    }

    /**
     * Bill discount, as a numeric string.
     */
    public String getDiscount() {
        return discount;
    }

    /**
     * Tax and service together (tax_service).
     */
    public String getTaxService() {
        return taxService;
    }

    /**
     * Card charge.
     */
    public String getCharge() {
        return charge;
    }

    /**
     * Final amount due, as a numeric string.
     */
    public String getGrandTotal() {
        return grandTotal;
    }

    /**
     * Amount paid (bayar).
     */
    public String getPayment() {
        return payment;
    }

    /**
     * Change given back (kembali).
     */
    public String getChange() {
        return change;
    }
}
