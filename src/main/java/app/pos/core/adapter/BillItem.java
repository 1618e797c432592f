package app.pos.core.adapter;

/**
 * One menu line of a table's open bill in the cashier's table dialog: id_menu, name, qty and
 * path_photo.
 */
public class BillItem {

    /**
     * menuId is stored but has no getter here.
     */
    private String menuId, name, quantity, photo;

    public BillItem(String menuId, String name, String quantity, String photo) {
        this.menuId = menuId;
        this.name = name;
        this.quantity = quantity;
        this.photo = photo;
    }

    public String getName() {
        return name;
    }

    public String getQuantity() {
        return quantity;
    }

    /**
     * Photo path relative to ApiUrls.MENU_PHOTO_URL.
     */
    public String getPhoto() {
        return photo;
    }
}
