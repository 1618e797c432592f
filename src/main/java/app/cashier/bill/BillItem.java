/*
 * Holds one bill as returned to the cashier screens: identifiers, table, status, date and delivery
 * details as strings, and subtotal, service, tax, discount and total as doubles. Cash, card and
 * change stay strings, unlike the other amounts. Values are set once in the constructor and
 * exposed through getters.
 */
package app.cashier.bill;

public class BillItem {
    private String id, userId, tableNo, status,
                   date, cash, card, change, cardId, bookingMethod,
                   deliveryDate, deliveryTime, deliveryAddress;
    /**
     * These amounts have package access rather than private, so classes in app.cashier.bill can
     * read or assign them directly.
     */
    double service, tax, discount, subtotal, total;

    /**
     * tax comes before service in this parameter list, while fields and getters are matched by
     * name; callers must pass them in this order or the two values swap.
     */
    public BillItem(String id, String userId, String tableNo,
                    double subtotal, String status, String date,
                    double tax, double service, double discount,
                    String cash, String card, String change, String cardId, double total, String bookingMethod,
                    String deliveryDate, String deliveryTime, String deliveryAddress) {
        this.id = id;
        this.userId = userId;
        this.tableNo = tableNo;
        this.subtotal = subtotal;
        this.status = status;
        this.date = date;
        this.service = service;
        this.tax = tax;
        this.discount = discount;
        this.cash = cash;
        this.card = card;
        this.change = change;
        this.cardId = cardId;
        this.total = total;
        this.bookingMethod = bookingMethod;
        this.deliveryDate = deliveryDate;
        this.deliveryTime = deliveryTime;
        this.deliveryAddress = deliveryAddress;
    }

    /**
     * BillAddAdapter expects this as "yyyy-MM-dd HH:mm" with optional seconds, and fails on other
     * shapes.
     */
    public String getDate() {
        return date;
    }


    public String getDeliveryAddress() {
        return deliveryAddress;
    }

    public String getDeliveryDate() {
        return deliveryDate;
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }

    public double getDiscount() {
        return discount;
    }

    public double getTotal() {
        return total;
    }

    public String getCardId() {
        return cardId;
    }

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getCard() {
        return card;
    }

    public String getChange() {
        return change;
    }

    public String getBookingMethod() {
        return bookingMethod;
    }

    public String getTableNo() {
        return tableNo;
    }

    public double getTax() {
        return tax;
    }

    public String getStatus() {
        return status;
    }

    public double getService() {
        return service;
    }

    public double getSubtotal() {
        return subtotal;
    }

    public String getCash() {
        return cash;
    }
}
