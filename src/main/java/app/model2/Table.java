/*
 * Holds one restaurant table as four text fields, id, name, status and total, each with a plain
 * getter and setter; nothing is checked, parsed or converted.
 */
package app.model2;

public class Table {
    private String id;
    private String name;
    private String status;
    private String total;

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getStatus() { return status; }

    public void setStatus(String status) { this.status = status; }

    public String getTotal() { return total; }

    public void setTotal(String total) { this.total = total; }
}
