package app.cashier.bill;

/**
 * One booked menu line on a paid bill ("book" rows of URL_DETAIL_TRANSACTION). Prices and quantity
 * are numeric strings; status promo "1" means the promo price applies.
 */
public class BookingOrderItem {

    String idMenu, menuName, quantity, price, pricePromo, statusPromo;

    /**
     * Arguments follow field order. Values are stored as given without parsing, so a non-numeric
     * string only fails where a caller parses it.
     */
    public BookingOrderItem(String idMenu, String menuName, String quantity, String price,
                            String pricePromo, String statusPromo) {
        this.idMenu = idMenu;
        this.menuName = menuName;
        this.quantity = quantity;
        this.price = price;
        this.pricePromo = pricePromo;
        this.statusPromo = statusPromo;
    }

    public String getMenuName() {
        return menuName;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getPrice() {
        return price;
    }

    public String getPricePromo() {
        return pricePromo;
    }

    public String getStatusPromo() {
        return statusPromo;
    }
}
