package app.model2;

/**
 * One saved edit of a transaction, as listed by HistoryEditActivity ("history" rows of
 * URL_HISTORY_EDIT: waktu, id_edit, keterangan).
 */
public class HistoryEdit {

    /**
     * All three fields are null until their setters run.
     */
    private String time, editId, description;

    public HistoryEdit() {
    }

    /**
     * The edit's time as the server sends it, "yyyy-M-d H:m:s".
     */
    public void setTime(String time) {
        this.time = time;
    }

    public void setEditId(String editId) {
        this.editId = editId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEditId() {
        return editId;
    }

    /**
     * Same text as getEditNumber; used as the detail dialog title and as the edit label on
     * printed lines.
     */
    public String getLabel() {
        return getEditNumber();
    }

    /**
     * The server's description of the edit (for example "Edit 2"); when it is empty, "Edit #"
     * followed by the edit id. Returned as text so it can go straight into setText.
     */
    public String getEditNumber() {
        // The literal text "null" and blank text count as missing. Example: description "  " with
        // editId "7" gives "Edit #7". A null editId gives "Edit #null".
        if (description != null && !description.trim().isEmpty() && !description.equals("null")) {
            return description;
        }
        return "Edit #" + editId;
    }

    /**
     * The time of the edit, "yyyy-M-d H:m:s".
     */
    public String getDate() {
        return time;
    }
}
