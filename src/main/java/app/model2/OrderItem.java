/*
 * Represents one order line: a menu's name, id and photo, its quantity as text, a note, the price
 * and promo price, and status, print status and promo data. The long constructor fills most fields
 * in one call, and the no-arg constructor plus setters builds a line piece by piece. name,
 * newQuantity and flag are set only through setters. promoStatus and promoId are set only through
 * the constructor, since they have getters but no setters.
 */
package app.model2;

/**
 * One order line: a menu with its quantity and note, price and promo price held as doubles, so
 * values are not exact decimals.
 */
public class OrderItem {

    /**
     * quantity and newQuantity are separate strings; nothing here parses them or keeps one in step
     * with the other.
     */
    String menuName, printStatus, note, name, photo, newQuantity, quantity, promoStatus, status, promoId, menuId, flag;
    double price, promoPrice;

    /**
     * Positional constructor. mSeries, description and name are not stored, and newQuantity stays null.
     */
    public OrderItem(String menuName, double price, String quantity, String photo, String note, double promoPrice, String promoStatus, String mSeries, String status, String menuId, String description, String printStatus, String promoId) {
        this.menuName = menuName;
        this.price = price;
        this.quantity = quantity;
        this.photo = photo;
        this.note = note;
        this.promoPrice = promoPrice;
        this.promoStatus = promoStatus;
        this.status = status;
        this.menuId = menuId;
        this.printStatus = printStatus;
        this.promoId = promoId;
    }

    /**
     * Leaves every string null and both prices at 0.0 until setters run.
     */
    public OrderItem() {
    }

    public String getPromoId() {
        return promoId;
    }

    public String getMenuId() {
        return menuId;
    }

    /**
     * Returns a field separate from menuName, so it is null when only the long constructor has
     * run.
     */
    public String getName() {
        return name;
    }

    public String getMenuName() {
        return menuName;
    }

    public String getNote() {
        return note;
    }

    public String getPhoto() {
        return photo;
    }

    public double getPrice() {
        return price;
    }

    public double getPromoPrice() {
        return promoPrice;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getNewQuantity() {
        return newQuantity;
    }

    public String getStatus() {
        return status;
    }

    public String getPromoStatus() {
        return promoStatus;
    }

    public String getPrintStatus() {
        return printStatus;
    }

    /**
     * Writes the field that getName returns.
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setNewQuantity(String newQuantity) {
        this.newQuantity = newQuantity;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * flag has no getter here, so only code in the same package that reads the field directly sees
     * its value.
     */
    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setPrintStatus(String printStatus) {
        this.printStatus = printStatus;
    }
}
