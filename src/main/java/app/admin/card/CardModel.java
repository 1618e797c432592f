/*
 * Holds one card's id, name and charge as strings; the id is fixed at construction while name and
 * charge have setters, and toString returns the name so the object can be shown directly in text
 * lists.
 */
package app.admin.card;

public class CardModel {
    String name;
    String charge;
    String id;

    public CardModel(String id, String name, String charge){
        this.id = id;
        this.name = name;
        this.charge = charge;
    }

    public String getCharge() {
        return charge;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setCharge(String charge) {
        this.charge = charge;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
