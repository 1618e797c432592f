package app.model;

public class RecordData {
    /**
     * Every argument is ignored; instances carry no data.
     */
    public RecordData(String id, double quantity, double sub_total, String created_date, String startTime, String endTime, int quantityAdmin, String createdAt, double startingBalance, String adminInitial, String cashierInitial) {

    }
}
