// Stands in for the SpeedResto restaurant back-end (a test double, not the real server): its
// in-memory store, loaded from the seed file, and the shared row, date and money helpers.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/** Tables of rows whose values are all text. Ids are numeric text: a new one is the largest plus one. */
final class Store {
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static final class Row extends LinkedHashMap<String, String> {
        private static final long serialVersionUID = 1L;

        String s(String key) {
            return getOrDefault(key, "");
        }

        double d(String key) {
            try {
                return Double.parseDouble(s(key).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        boolean is(String key, String value) {
            return s(key).equals(value);
        }

        Row set(String key, Object value) {
            put(key, value instanceof Double d ? money(d) : String.valueOf(value));
            return this;
        }

        /** Copies the space-separated fields of another row or of the parameters; "field=source" renames. */
        Row take(Map<String, String> from, String fields) {
            for (String spec : fields.split(" ")) {
                String[] n = spec.split("=");
                set(n[0], from.getOrDefault(n[n.length - 1], ""));
            }
            return this;
        }

        Row copy() {
            Row r = new Row();
            r.putAll(this);
            return r;
        }
    }

    final Map<String, List<Row>> tables = new LinkedHashMap<>();
    final Map<String, byte[]> images = new LinkedHashMap<>();
    final Row app = new Row();

    /**
     * Reads the seed: an object of settings ("app") and arrays of rows. A text "@N" or "@N HH:mm"
     * is the date N days from today, so that the seeded sales fall on recent days. Keys starting
     * with "_" are notes.
     */
    static Store load(Path seed) throws IOException {
        Store store = new Store();
        try {
            JSONObject root = new JSONObject(Files.readString(seed));
            for (Iterator<String> keys = root.keys(); keys.hasNext(); ) {
                String key = keys.next();
                JSONArray rows = root.optJSONArray(key);
                if (key.startsWith("_")) continue;
                if (rows == null) store.app.putAll(row(root.getJSONObject(key)));
                else for (int i = 0; i < rows.length(); i++) store.all(key).add(row(rows.getJSONObject(i)));
            }
        } catch (JSONException e) {
            throw new IOException("Unreadable seed " + seed, e);
        }
        return store;
    }

    private static Row row(JSONObject values) {
        Row r = new Row();
        for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
            String key = keys.next(), text = values.optString(key);
            if (!text.startsWith("@")) r.put(key, text);
            else {
                String[] p = text.substring(1).split(" ", 2);
                LocalDate day = LocalDate.now().plusDays(Integer.parseInt(p[0].replace("+", "")));
                r.put(key, p.length == 1 ? day.toString() : day + " " + p[1] + (p[1].length() == 5 ? ":00" : ""));
            }
        }
        return r;
    }

    List<Row> all(String table) {
        return tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    /** Rows whose fields equal the given key/value pairs (a new list). */
    List<Row> where(String table, String... keyValues) {
        return all(table).stream().filter(matching(keyValues)).collect(Collectors.toList());
    }

    Row one(String table, String... keyValues) {
        return all(table).stream().filter(matching(keyValues)).findFirst().orElse(null);
    }

    int delete(String table, String... keyValues) {
        int before = all(table).size();
        all(table).removeIf(matching(keyValues));
        return before - all(table).size();
    }

    Row insert(String table, String idKey, Row row) {
        long max = 0;
        for (Row r : all(table)) if (r.s(idKey).matches("\\d+")) max = Math.max(max, Long.parseLong(r.s(idKey)));
        Row stored = new Row().set(idKey, max + 1);
        row.remove(idKey);
        stored.putAll(row);
        all(table).add(stored);
        return stored;
    }

    private static Predicate<Row> matching(String... keyValues) {
        return r -> {
            for (int i = 0; i < keyValues.length; i += 2) if (!r.is(keyValues[i], keyValues[i + 1])) return false;
            return true;
        };
    }

    Row resto(String id) {
        return one("restaurants", "id_restaurant", id);
    }

    Row menu(String id) {
        return one("menus", "id_menu", id);
    }

    Row transaction(String id) {
        return one("transactions", "id_transaction", id);
    }

    /** Marks that the menus ("waktu_menu") or the tables ("waktu_meja") of a restaurant changed now. */
    void touch(String restoId, String stampKey) {
        Row resto = resto(restoId);
        if (resto != null) resto.set(stampKey, now());
    }

    static String now() {
        return LocalDateTime.now().format(STAMP);
    }

    /** Money is kept to two decimals; a whole amount is written without a fraction. */
    static String money(double v) {
        double r = Math.round(v * 100) / 100.0;
        return r == Math.rint(r) ? String.valueOf((long) r) : String.valueOf(r);
    }

    /**
     * Reads the dates that the app sends: yyyy-MM-dd, yyyy-M-d or dd-MM-yyyy, with an optional
     * H:m[:s] time; without one, the start of the day or (endOfDay) its end. Null when unreadable.
     */
    static LocalDateTime when(String text, boolean endOfDay) {
        try {
            String[] dateTime = text.trim().split("[ T]+", 2), d = dateTime[0].split("[-/]");
            boolean yearFirst = d[0].length() == 4;
            LocalDate day = LocalDate.of(Integer.parseInt(d[yearFirst ? 0 : 2]), Integer.parseInt(d[1]),
                    Integer.parseInt(d[yearFirst ? 2 : 0]));
            LocalTime dayEdge = endOfDay ? LocalTime.MAX : LocalTime.MIN;
            return day.atTime(dateTime.length > 1 ? clock(dateTime[1], endOfDay) : dayEdge);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** "H:m[:s]" as a time of day; an end time without seconds takes in its whole minute. */
    static LocalTime clock(String text, boolean end) {
        String[] p = text.trim().split(":");
        return LocalTime.of(Integer.parseInt(p[0]), p.length > 1 ? Integer.parseInt(p[1]) : 0,
                p.length > 2 ? (int) Double.parseDouble(p[2]) : end ? 59 : 0);
    }

    /** Whether a stored date lies within [from, to]; a null bound is open. */
    static boolean within(String date, LocalDateTime from, LocalDateTime to) {
        LocalDateTime at = when(date, false);
        return at != null && (from == null || !at.isBefore(from)) && (to == null || !at.isAfter(to));
    }

    /** The promo of a menu that is on at a moment: within its days, and daily within its hours. */
    Row runningPromo(String menuId, LocalDateTime at) {
        for (Row p : where("promos", "id_menu", menuId, "active", "1")) {
            LocalTime t = at.toLocalTime(), start = clock(p.s("waktu_mulai_promo"), false);
            LocalDateTime first = when(p.s("tgl_mulai_promo"), false), last = when(p.s("tgl_akhir_promo"), true);
            boolean days = within(at.format(STAMP), first, last);
            if (days && !t.isBefore(start) && !t.isAfter(clock(p.s("waktu_akhir_promo"), true))) return p;
        }
        return null;
    }

    /**
     * Prices an order line at a moment: "price" is the menu price and "price_promo" the unit price
     * charged, the promo's when the line asks for a promo ("id_promo") of that menu that is on.
     */
    void price(Row line, LocalDateTime at) {
        Row menu = menu(line.s("id_menu")), promo = runningPromo(line.s("id_menu"), at);
        if (promo != null && !promo.is("id_promo", line.s("id_promo"))) promo = null;
        line.set("price", menu.d("price")).set("price_promo", promo == null ? menu.d("price") : promo.d("price_promo"))
                .set("id_promo", promo == null ? "0" : promo.s("id_promo")).set("status_print", menu.s("status_print"));
    }

    List<Row> lines(String transactionId) {
        return where("lines", "id_transaction", transactionId);
    }

    /** Total from the lines; discount, service and tax from the percentages, as the app counts them. */
    void recompute(Row t) {
        double total = 0;
        for (Row l : lines(t.s("id_transaction"))) total += l.d("qty") * l.d("price_promo");
        double disc = total * t.d("persen_disc") / 100, service = (total - disc) * t.d("persen_service") / 100;
        t.set("total_bill", total).set("disc", disc).set("service", service)
                .set("tax", (total - disc + service) * t.d("persen_tax") / 100);
    }

    /** A bill's grand total as the app shows it. */
    static double grand(Row t) {
        return t.d("total_bill") - t.d("disc") - t.d("disc_nota") + t.d("service") + t.d("tax") + t.d("charge");
    }

    /** The sum of a field over rows, to two decimals; the field "grand" is the grand total. */
    static double sum(List<Row> rows, String field) {
        double total = 0;
        for (Row r : rows) total += field.equals("grand") ? grand(r) : r.d(field);
        return Math.round(total * 100) / 100.0;
    }

    /**
     * Completes the seeded transactions: line prices at the order date, amounts from the
     * percentages, and for a paid one its payment: in cash, or with "method": "card" by its card
     * "id_kartu" and that card's charge. A ledger bill ("type_payment" 1) is paid nothing.
     */
    void prepareSeed() {
        for (Row t : all("transactions")) {
            for (Row l : lines(t.s("id_transaction"))) if (!l.containsKey("price")) price(l, when(t.s("date"), false));
            if (!t.containsKey("total_bill")) recompute(t);
            for (String k : "disc_nota charge tunai kartu kembali id_kartu type_payment".split(" ")) {
                t.putIfAbsent(k, "0");
            }
            if (!t.is("status", "P") || t.d("tunai") + t.d("kartu") > 0 || t.is("type_payment", "1")) continue;
            Row card = one("cards", "id_kartu", t.s("id_kartu"));
            if (t.is("method", "card") && card != null) {
                t.set("charge", grand(t) * card.d("charge") / 100).set("kartu", grand(t));
            } else {
                t.set("tunai", grand(t));
            }
        }
    }
}
