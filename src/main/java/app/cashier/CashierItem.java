package app.cashier;

/**
 * One cashier account in the admin cashier list. The id is the back-end's id_cashier, which the
 * edit and delete requests send.
 */
public class CashierItem {

    /**
     * All three are fixed at construction; there are no setters.
     */
    private String id, name, email;

    public CashierItem(String id, String name, String email) {
        this.id = id;
        this.name = name;
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }
}
