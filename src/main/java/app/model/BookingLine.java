package app.model;

public class BookingLine {
    public String id, created_date, startTime, endTime, createdAt, adminInitial, cashierInitial;
    public double quantity, sub_total, startingBalance;
    public int quantityAdmin;

    public BookingLine(String id, double quantity, double sub_total, String created_date, String startTime, String endTime, int quantityAdmin, String createdAt, double startingBalance, String adminInitial, String cashierInitial) {
        this.id = id;
        this.quantity = quantity;
        this.sub_total = sub_total;
        this.created_date = created_date;
        this.startTime = startTime;
        this.endTime = endTime;
        this.quantityAdmin = quantityAdmin;
        this.createdAt = createdAt;
        this.startingBalance = startingBalance;
        this.adminInitial = adminInitial;
        this.cashierInitial = cashierInitial;
    }
}
