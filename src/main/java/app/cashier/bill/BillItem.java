package app.cashier.bill;

/**
 * One bill row; the constructor argument order matches insertBill in the bill adapter and must
 * stay aligned with it.
 */
public class BillItem {
    private String id, reference, tableNo, customer,
                   date, paymentType, waiter, cashier, remark, time,
                   payment, discountType, note;
    /**
     * The numeric fields are package-private doubles, so classes in this package can change them
     * without setters.
     */
    double service, tax, discount, subtotal, total;

    /**
     * The string fields have no setters, so the only place they are written is this constructor;
     * nulls are stored as given.
     */
    public BillItem(String id, String reference, String tableNo,
                    double subtotal, String customer, String date,
                    double tax, double service, double discount,
                    String paymentType, String waiter, String cashier, String remark, double total, String time,
                    String payment, String discountType, String note) {
        this.id = id;
        this.reference = reference;
        this.tableNo = tableNo;
        this.subtotal = subtotal;
        this.customer = customer;
        this.date = date;
        this.service = service;
        this.tax = tax;
        this.discount = discount;
        this.paymentType = paymentType;
        this.waiter = waiter;
        this.cashier = cashier;
        this.remark = remark;
        this.total = total;
        this.time = time;
        this.payment = payment;
        this.discountType = discountType;
        this.note = note;
    }

    public String getDate() {
        return date;
    }


    public String getNote() {
        return note;
    }

    public String getPayment() {
        return payment;
    }

    public String getDiscountType() {
        return discountType;
    }

    public double getDiscount() {
        return discount;
    }

    public double getTotal() {
        return total;
    }

    public String getRemark() {
        return remark;
    }

    public String getId() {
        return id;
    }

    public String getReference() {
        return reference;
    }

    public String getWaiter() {
        return waiter;
    }

    public String getCashier() {
        return cashier;
    }

    public String getTime() {
        return time;
    }

    public String getTableNo() {
        return tableNo;
    }

    public double getTax() {
        return tax;
    }

    public String getCustomer() {
        return customer;
    }

    public double getService() {
        return service;
    }

    public double getSubtotal() {
        return subtotal;
    }

    public String getPaymentType() {
        return paymentType;
    }
}
