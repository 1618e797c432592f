package app.cashier.bill;

/**
 * Booking discount block of a paid bill ("disc_book" row of URL_DETAIL_TRANSACTION): the booking
 * total, the discount on it and what is left. All are numeric strings.
 */
public class DiscountSummary {

    private String totalDisc, total, subtotal;

    /**
     * Argument order is discount, total, then subtotal. That is not the field or getter order a
     * reader might expect.
     */
    public DiscountSummary(String totalDisc, String total, String subtotal) {
        this.totalDisc = totalDisc;
        this.total = total;
        this.subtotal = subtotal;
    }

    public String getTotalDisc() {
        return totalDisc;
    }

    public String getTotal() {
        return total;
    }

    public String getSubtotal() {
        return subtotal;
    }
}
