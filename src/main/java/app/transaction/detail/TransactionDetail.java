package app.transaction.detail;

/**
 * One ordered menu line. All values, quantities and prices included, are kept as strings.
 */
public class TransactionDetail {

    /**
     * oldQty is not set by the constructor and stays null until setOldQty is called.
     */
    String id, name, qty, photoUrl, menuCode, note, price, category, options, waiterNote, createdAt, oldQty;

    public TransactionDetail(
            String id, String name, String qty, String photoUrl, String menuCode,
            String note, String price, String category, String options, String waiterNote,
            String createdAt
            ){

        this.id = id;
        this.name = name;
        this.qty = qty;
        this.photoUrl = photoUrl;
        this.menuCode = menuCode;
        this.note = note;
        this.price = price;
        this.category = category;
        this.options = options;
        this.waiterNote = waiterNote;
        this.createdAt = createdAt;
    }

    public String getMenuCode(){ return menuCode; }
    public String getId(){ return id; }
    public String getCreatedAt(){ return createdAt; }
    public String getName(){ return name; }
    public String getNote(){ return note; }
    public String getOldQty(){ return oldQty; }
    public String getPhotoUrl(){ return photoUrl; }
    public String getPrice(){ return price; }
    public String getCategory(){ return category; }
    public String getQty(){ return qty; }
    public String getWaiterNote(){ return waiterNote; }
    public String getOptions(){ return options; }

    public void setNote(String note){ this.note = note; }
    /**
     * Setting a non-empty value makes DetailUserAdapter show the line as changed, so qty must then
     * be an integer string.
     */
    public void setOldQty(String oldQty){ this.oldQty = oldQty; }
    public void setQty(String qty){ this.qty = qty; }

}
