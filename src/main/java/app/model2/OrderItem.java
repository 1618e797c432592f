package app.model2;

/**
 * Product description with price and weight held as doubles, so values are not exact decimals.
 */
public class OrderItem {

    String sku, barcode, model, name, size, brand, colour, material, origin, notes, warranty, flag;
    double price, weight;

    /**
     * Positional constructor. mSeries, series and name are not stored, and brand stays null.
     */
    public OrderItem(String sku, double price, String colour, String size, String model, double weight, String material, String mSeries, String origin, String warranty, String series, String barcode, String notes) {
        this.sku = sku;
        this.price = price;
        this.colour = colour;
        this.size = size;
        this.model = model;
        this.weight = weight;
        this.material = material;
        this.origin = origin;
        this.warranty = warranty;
        this.barcode = barcode;
        this.notes = notes;
    }

    /**
     * Leaves every string null and both numbers at 0.0.
     */
    public OrderItem() {
    }

    public String getNotes() {
        return notes;
    }

    public String getWarranty() {
        return warranty;
    }

    public String getName() {
        return name;
    }

    public String getSku() {
        return sku;
    }

    public String getModel() {
        return model;
    }

    public String getSize() {
        return size;
    }

    public double getPrice() {
        return price;
    }

    public double getWeight() {
        return weight;
    }

    public String getColour() {
        return colour;
    }

    public String getBrand() {
        return brand;
    }

    public String getOrigin() {
        return origin;
    }

    public String getMaterial() {
        return material;
    }

    public String getBarcode() {
        return barcode;
    }

    /**
     * Writes the field that getName returns.
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setWarranty(String warranty) {
        this.warranty = warranty;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setSize(String size) {
        this.size = size;
    }

    /**
     * Any double is accepted, including negative values or NaN.
     */
    public void setPrice(double price) {
        this.price = price;
    }

    public void setColour(String colour) {
        this.colour = colour;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }
}
