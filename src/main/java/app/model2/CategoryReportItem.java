/*
 * Holds eight public contact strings for one report row, filled once by the constructor.
 */
package app.model2;

public class CategoryReportItem {

    public String street, city, state, country, zip, phone, fax, email;

    /**
     * scheme is not stored. The parameters put zip before country and email before fax, unlike the
     * field list, so positional callers must follow this order.
     */
    public CategoryReportItem(String scheme, String street, String city, String state, String zip, String country, String phone, String email, String fax) {

        this.street = street;
        this.city = city;
        this.state = state;
        this.country = country;
        this.zip = zip;
        this.phone = phone;
        this.fax = fax;
        this.email = email;
    }
}
