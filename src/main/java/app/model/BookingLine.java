/*
 * Plain data holder for one booking line: the constructor copies each argument into a public
 * field, and subtotal is kept as given, not computed from price and quantity.
 */
package app.model;

public class BookingLine {
    public String name, photo, promoStatus, promoEndDate, note, status, description;
    public double price, promoPrice, subtotal;
    public int quantity;

    /**
     * Argument order differs from field order (quantity is seventh), so callers must follow this
     * signature.
     */
    public BookingLine(String name, double price, double promoPrice, String photo, String promoStatus, String promoEndDate, int quantity, String note, double subtotal, String status, String description) {
        this.name = name;
        this.price = price;
        this.promoPrice = promoPrice;
        this.photo = photo;
        this.promoStatus = promoStatus;
        this.promoEndDate = promoEndDate;
        this.quantity = quantity;
        this.note = note;
        this.subtotal = subtotal;
        this.status = status;
        this.description = description;
    }
}
