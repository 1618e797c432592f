/*
 * Holds one month's sales totals; the adapter in this package maps month codes "1" to "12" to
 * names and shows discount plus promo discount as one figure.
 */
package app.report.monthly;

public class MonthlyReport {
    String monthCode;
    double total;
    double tax;
    double service;
    double discount;
    double discountPromo;
    double charge;
    double grantTotal;

    /**
     * The id argument becomes the month code; amounts are stored as passed, unrounded, and only
     * code in this package can change them afterwards.
     */
    public MonthlyReport(String id, String description, double total, double tax, double service, double discount, double discount_promo, double charge, double grant_total) {
        this.monthCode = id;
        this.total = total;
        this.tax = tax;
        this.service = service;
        this.discount = discount;
        this.discountPromo = discount_promo;
        this.charge = charge;
        this.grantTotal = grant_total;
    }

    public double getGrantTotal() {
        return grantTotal;
    }

    public String getMonthCode() {
        return monthCode;
    }

    public double getTotal() {
        return total;
    }

    public double getCharge() {
        return charge;
    }

    public double getDiscount() {
        return discount;
    }

    public double getDiscountPromo() {
        return discountPromo;
    }

    public double getService() {
        return service;
    }

    public double getTax() {
        return tax;
    }
}
