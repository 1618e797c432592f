package app.promo.history;

/**
 * One past promo of a menu, as listed by PromoHistoryActivity. Prices are integer strings.
 */
public class PromoHistoryItem {

    /**
     * id_promo_history; sent as the "id" extra to the promo's transaction list.
     */
    public String id;
    /**
     * The menu's normal price (price_awal).
     */
    public String price;

    /**
     * menuId has no getter.
     */
    private String menuId, createdAt, promoPrice, note, startDate, endDate, startTime, endTime,
            imageUrl, name;

    /**
     * Twelve positional strings. Swapping price and promoPrice, or start and end, compiles
     * silently.
     */
    public PromoHistoryItem(String id, String menuId, String createdAt, String price, String promoPrice,
                            String note, String startDate, String endDate, String startTime,
                            String endTime, String imageUrl, String name) {
        this.id = id;
        this.menuId = menuId;
        this.createdAt = createdAt;
        this.price = price;
        this.promoPrice = promoPrice;
        this.note = note;
        this.startDate = startDate;
        this.endDate = endDate;
        this.startTime = startTime;
        this.endTime = endTime;
        this.imageUrl = imageUrl;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    /**
     * An integer string like price, so parse both before comparing.
     */
    public String getPromoPrice() {
        return promoPrice;
    }

    /**
     * "yyyy-M-d H:m:s".
     */
    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * Dates and times are held as separate strings, as received.
     */
    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getNote() {
        return note;
    }

    /**
     * Photo path relative to ApiUrls.IMAGE_BASE_URL.
     */
    public String getImageUrl() {
        return imageUrl;
    }
}
