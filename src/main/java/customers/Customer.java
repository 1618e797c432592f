/*
 * Holds one customer's name, phone, join date and photo address for CustomerAdapter; the
 * constructor's code, email and address arguments are not stored.
 */
package customers;

public class Customer {

    String name,
            phone,
            date,
            photo;

    public Customer(String code, String name, String email, String phone, String date, String address, String photo) {

        this.name = name;
        this.phone = phone;
        this.date = date;
        this.photo = photo;

    }

    public String getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getPhone() {
        return phone;
    }

}
