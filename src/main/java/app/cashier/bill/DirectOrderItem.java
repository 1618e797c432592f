package app.cashier.bill;

/**
 * One menu line ordered through a waiter on a paid bill ("waiter" rows of
 * URL_DETAIL_TRANSACTION); same fields as a booked line.
 */
public class DirectOrderItem extends BookingOrderItem {

    /**
     * Holds the same data as a booked line. Only the type differs, which lets callers tell waiter
     * lines apart from booked lines.
     */
    public DirectOrderItem(String idMenu, String menuName, String quantity, String price,
                           String pricePromo, String statusPromo) {
        super(idMenu, menuName, quantity, price, pricePromo, statusPromo);
    }
}
