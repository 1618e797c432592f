package app.top.item;

/**
 * One best-selling menu from the top-items report: id_menu, path_photo, name, jumlah (times
 * ordered) and description.
 */
public class TopItem {

    /**
     * id is stored without a getter.
     */
    private String id, photoUrl, name, ordered, description;

    /**
     * Five positional strings, so a swapped argument compiles silently.
     */
    public TopItem(String id, String photoUrl, String name, String ordered, String description) {
        this.id = id;
        this.photoUrl = photoUrl;
        this.name = name;
        this.ordered = ordered;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    /**
     * How many times the menu was ordered in the chosen period.
     */
    public String getOrdered() {
        // Text as received, so parse it before sorting or summing.
        return ordered;
    }

    /**
     * Photo path relative to ApiUrls.IMAGE_BASE_URL.
     */
    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getDescription() {
        return description;
    }
}
