/*
 * Holds one bill: table, waiter, status, date, type, cash text and an id, plus money totals as
 * doubles and counts of adults, children and infants. setDetails fills the bill fields in one
 * call, while the three counts and the arrival text have their own setters; the rest are read
 * through getters. No value is computed here. grandTotal is stored as passed, not derived from
 * price, tax, service and discount.
 */
package app.model2;

/**
 * Transaction record. Passenger counts default to 0, and most text fields are private with getters
 * only.
 */
public class Transaction {
    int adults, children, infants;
    /**
     * These are binary floating-point values, so sums built from them may not match exact decimal
     * amounts.
     */
    double price, tax, service, grandTotal, billDiscount;
    /**
     * cash is kept as text, unlike the money totals above, which are doubles.
     */
    private String tableNo, status, date, waiterName, type, cash, waiterId, id, arrival;

    public Transaction() {
    }

    /**
     * User id, discount, card, change and card id are accepted but dropped. Arrival
     * must be set through setArrival.
     */
    public void setDetails(String id, String userId, String tableNo, double price, double grandTotal, String status, String date, double tax, double service, double discount, double billDiscount, String cash, String card, String change, String cardId, String type, String waiterName, String waiterId) {
        // The double parameters are interleaved with strings: grandTotal comes before status and
        // tax after date. A positional caller that swaps two doubles still compiles but stores the
        // wrong amounts.
        this.id = id;
        this.tableNo = tableNo;
        this.price = price;
        this.status = status;
        this.date = date;
        this.tax = tax;
        this.service = service;
        this.grandTotal = grandTotal;
        this.billDiscount = billDiscount;
        this.cash = cash;
        this.type = type;
        this.waiterName = waiterName;
        this.waiterId = waiterId;
    }

    public String getCash() {
        return cash;
    }

    public String getDate() {
        return date;
    }

    public double getGrandTotal() {
        return grandTotal;
    }

    public String getWaiterId() {
        return waiterId;
    }


    public String getType() {
        return type;
    }

    public String getTableNo() {
        return tableNo;
    }

    public double getBillDiscount() {
        return billDiscount;
    }

    public int getInfants() {
        return infants;
    }

    public int getChildren() {
        return children;
    }

    public int getAdults() {
        return adults;
    }

    public void setInfants(int infants) {
        this.infants = infants;
    }

    public void setChildren(int children) {
        this.children = children;
    }

    public void setAdults(int adults) {
        this.adults = adults;
    }

    public double getService() {
        return service;
    }

    public String getStatus() {
        return status;
    }

    public double getTax() {
        return tax;
    }

    public double getPrice() {
        return price;
    }

    public String getId() {
        return id;
    }


    public String getArrival() {
        return arrival;
    }

    public void setArrival(String mArrival) {
        this.arrival = mArrival;
    }

    public String getWaiterName() {
        return waiterName;
    }
}
