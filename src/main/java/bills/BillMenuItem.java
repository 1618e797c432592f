package bills;

/**
 * One menu line of a bill in the admin bill detail: id_menu, menu_name, qty, path_photo and
 * description.
 */
public class BillMenuItem {

    /**
     * All five values are kept as the strings the bill detail supplies; quantity is text, not a
     * number.
     */
    private String idMenu, name, quantity, photo, description;

    /**
     * Arguments follow the field order: idMenu, name, quantity, photo, description.
     */
    public BillMenuItem(String idMenu, String name, String quantity, String photo, String description) {
        this.idMenu = idMenu;
        this.name = name;
        this.quantity = quantity;
        this.photo = photo;
        this.description = description;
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

    /**
     * The menu description, shown under the zoomed photo.
     */
    public String getDescription() {
        return description;
    }
}
