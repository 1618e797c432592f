package app.cashier;

/**
 * One cashier account in the admin cashier list.
 */
public class CashierItem {

    private String name, email;

    public CashierItem(String name, String email) {
        this.name = name;
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }
}
