/*
 * Holds one promotion transaction's type code, quantity, income and date as strings for
 * PromoAdapter; the id argument is not stored.
 */
package promotions;

public class PromoTransaction {

    String type,
            quantity,
            income,
            date;

    public PromoTransaction(String id, String quantity, String date, String income, String type) {

        this.type = type;
        this.quantity = quantity;
        this.income = income;
        this.date = date;

    }

}
