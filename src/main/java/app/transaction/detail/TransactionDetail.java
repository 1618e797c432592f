/*
 * Holds one ordered item of a transaction, with every value kept as a String, including quantity,
 * prices and statuses. The constructor fills every field except oldQty, which stays null until
 * setOldQty runs. DetailUserAdapter reads a non-empty oldQty as the earlier quantity and shows the
 * change against qty.
 */
package app.transaction.detail;

public class TransactionDetail {

    String id, name, qty, photoUrl, description, note, price, promoPrice, promoStatus, printStatus, promoId, oldQty;

    public TransactionDetail(
            String id, String name, String qty, String photoUrl, String description,
            String note, String price, String promoPrice, String promoStatus, String printStatus,
            String promoId
            ){

        this.id = id;
        this.name = name;
        this.qty = qty;
        this.photoUrl = photoUrl;
        this.description = description;
        this.note = note;
        this.price = price;
        this.promoPrice = promoPrice;
        this.promoStatus = promoStatus;
        this.printStatus = printStatus;
        this.promoId = promoId;
    }

    public String getDescription(){ return description; }
    public String getId(){ return id; }
    public String getPromoId(){ return promoId; }
    public String getName(){ return name; }
    public String getNote(){ return note; }
    public String getOldQty(){ return oldQty; }
    public String getPhotoUrl(){ return photoUrl; }
    public String getPrice(){ return price; }
    public String getPromoPrice(){ return promoPrice; }
    public String getQty(){ return qty; }
    public String getPrintStatus(){ return printStatus; }
    public String getPromoStatus(){ return promoStatus; }

    /**
     * Note, oldQty and qty are the only fields with setters; every other field has a getter only.
     */
    public void setNote(String note){ this.note = note; }
    public void setOldQty(String oldQty){ this.oldQty = oldQty; }
    public void setQty(String qty){ this.qty = qty; }

}
