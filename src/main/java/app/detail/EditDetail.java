package app.detail;

/**
 * One menu line of a saved edit ("historyDetail" rows of URL_HISTORY_EDIT_DETAIL): the menu, its
 * quantity before and after the edit, and the order note.
 */
public class EditDetail {

    private String menuId, menu, initialQty, photo, finalQty, note;

    /**
     * finalQty and note are not constructor arguments. They stay null until their setters run, so
     * the adapter would show "After : null" and hide the note.
     */
    public EditDetail(String menuId, String menu, String initialQty, String photo) {
        this.menuId = menuId;
        this.menu = menu;
        this.initialQty = initialQty;
        this.photo = photo;
    }

    public String getMenu() {
        return menu;
    }

    public String getInitialQty() {
        return initialQty;
    }

    public String getFinalQty() {
        return finalQty;
    }

    public void setFinalQty(String finalQty) {
        this.finalQty = finalQty;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
