/*
 * Describes one menu item: name, photo, category, description, availability, print status, an int
 * price and id, and promotion data with a promo price and start and end dates and times. Every
 * field has a matching getter and setter. The fields are package-private, so code in the same
 * package can also reach them directly. Nothing checks or links the values, and the promo dates
 * and times are kept as unparsed strings.
 */
package app.model2;

/**
 * Mutable menu entry built through setters. The int fields default to 0 and the strings to
 * null until set.
 */
public class MenuEntry {
    /**
     * The promo dates and times are four separate text fields, so any test of whether a promotion
     * is running has to combine them outside this class.
     */
    String name, photo, promoId, categoryId, promoStatus, promoStartDate, promoEndDate, promoStartTime, promoEndTime, availability, description, printStatus;
    /**
     * Price, promo price and id are ints, so callers must parse text before setting them.
     */
    int price, promoPrice, id;


    public void setPromoStatus(String promoStatus) {
        this.promoStatus = promoStatus;
    }

    public void setAvailability(String availability) {
        this.availability = availability;
    }

    public void setPromoEndTime(String promoEndTime) {
        this.promoEndTime = promoEndTime;
    }

    public void setPromoStartTime(String promoStartTime) {
        this.promoStartTime = promoStartTime;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getPromoEndDate() {
        return promoEndDate;
    }

    public String getPromoStartDate() {
        return promoStartDate;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns 0 until setId runs, so an entry that was never given an id reads back as id 0.
     */
    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public int getPrice() {
        return price;
    }

    public String getPrintStatus() {
        return printStatus;
    }

    public String getPromoId() {
        return promoId;
    }

    /**
     * Returns 0 both when never set and when set to zero; the class keeps no flag that tells the
     * two apart.
     */
    public int getPromoPrice() {
        return promoPrice;
    }

    public String getPromoStatus() {
        return promoStatus;
    }

    public String getAvailability() {
        return availability;
    }

    public String getPromoEndTime() {
        return promoEndTime;
    }

    public String getPromoStartTime() {
        return promoStartTime;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setPromoEndDate(String promoEndDate) {
        this.promoEndDate = promoEndDate;
    }

    public void setPromoStartDate(String promoStartDate) {
        this.promoStartDate = promoStartDate;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setPrintStatus(String printStatus) {
        this.printStatus = printStatus;
    }

    public void setPromoId(String promoId) {
        this.promoId = promoId;
    }

    public void setPromoPrice(int promoPrice) {
        this.promoPrice = promoPrice;
    }

}
