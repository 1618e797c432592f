// Stands in for the SpeedResto restaurant back-end (a test double, not the real server): it
// answers the app's HTTP endpoints from an in-memory store loaded from stubs/backend/seed.json.
package backend;

import backend.Store.Row;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Requests are form-encoded POSTs (GET with a query string for exports and images; multipart with
 * the file part "image" and the field "name" for uploads); each endpoint answers one JSON object.
 * Seeded logins (email / password): owner@resto.test / owner123, accounting@resto.test / account123
 * (manager level 11), operational@resto.test / operation123 (level 12), waiter@resto.test /
 * waiter123, waiter2@resto.test / waiter123, cashier@resto.test / cashier123, customer@resto.test /
 * customer123; booking code BOOK01.
 */
public final class RestoBackend {
    interface Handler {
        Object handle(Req r);
    }

    /** A reply that is not JSON: an image or a spreadsheet. */
    record Raw(String type, byte[] body) {
    }

    /** An endpoint, with the fields that its error replies carry too (the app reads them first). */
    private record Route(Handler handler, Object[] onError) {
    }

    private record Account(String table, Row row) {
    }

    /** The posted or queried parameters and the uploaded files. */
    static final class Req {
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        String base;

        String p(String key) {
            return params.getOrDefault(key, "").trim();
        }

        double d(String key) {
            return new Row().set("v", p(key)).d("v");
        }

        /** Lets a parameter posted under another name stand for the one a handler reads. */
        Req alias(String key, String other) {
            if (p(key).isEmpty()) params.put(key, p(other));
            return this;
        }
    }

    private static final String[][] ACCOUNTS = {{"restaurants", "email"}, {"managers", "username"},
            {"users", "email"}, {"cashiers", "email"}, {"customers", "email"}};
    private static final Map<String, String> STAMPS =
            Map.of("categories", "waktu_menu", "menus", "waktu_menu", "tables", "waktu_meja");
    private static final String DELIVERY = "metode_booking delivery_date delivery_time delivery_address";
    private static final String TRANSACTION = "id_transaction id_user id_waiter=id_user noTable=no_table no_table "
            + "id_table tax service disc disc_nota charge total_bill grand_bill status date date_order=date tunai "
            + "kartu kembali id_kartu type_payment nama_waiter jenis=metode_booking " + DELIVERY
            + " persen_disc:i persen_tax:i persen_service:i allow";
    private static final String PROMO = "tgl_mulai_promo tgl_akhir_promo waktu_mulai_promo waktu_akhir_promo";
    private static final String MENU = "id_menu:i name price path_photo harga_promo status_promo " + PROMO
            + " status description id_kategori status_print id_promo";
    private static final byte[] PLACEHOLDER = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAIAAAD8"
            + "GO2jAAAAJ0lEQVR42u3NMQ0AAAwDoPr3WC9VsWMJGCA9FoFAIBAIBAKBQPAlGHpfXJeAREnAAAAAAElFTkSuQmCC");

    private final Store db;
    private final HttpServer server;
    private final Map<String, Route> routes = new HashMap<>();

    /** Starts on a port (0 picks a free one) with the seed file named by -Dbackend.seed. */
    public static RestoBackend start(int port) throws IOException {
        Path seed = Path.of(System.getProperty("backend.seed", "stubs/backend/seed.json"));
        return new RestoBackend(Store.load(seed), port);
    }

    private RestoBackend(Store db, int port) throws IOException {
        this.db = db;
        db.prepareSeed();
        register();
        server = HttpServer.create(new InetSocketAddress(System.getProperty("backend.host", "127.0.0.1"), port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** For tests: the live settings of the seed's "app" object ("version", "update_status"). */
    public Map<String, String> settings() {
        return db.app;
    }

    /** For tests: the live rows of a table of the store (e.g. "tokens" saved by save_token.php). */
    public List<? extends Map<String, String>> rows(String table) {
        return db.all(table);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        RestoBackend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Back-end stand-in on " + backend.baseUrl());
    }

    private void on(String path, Handler handler, Object... onError) {
        routes.put(path, new Route(handler, onError));
    }

    private void register() {
        // accounts, staff, app
        on("login.php", this::login);
        on("forget_password.php", this::forgetPassword);
        on("reset_password.php", r -> {
            Account a = account(r.p("email"));
            if (a == null || db.delete("resets", "email", r.p("email").toLowerCase(), "code", r.p("code")) == 0) {
                return fail("The reset code is wrong");
            }
            a.row().set("password", r.p("password"));
            return ok();
        });
        on("check_version.php", this::checkVersion);
        on("check_update.php", this::checkUpdate, "update", false, "tax", "0", "service", "0", "disc", "0");
        on("save_token.php", r -> {
            db.delete("tokens", "status_user", r.p("status_user"), "userID", r.p("userID"));
            db.all("tokens").add(new Row().take(r.params, "status_user userID token"));
            return ok();
        });
        on("print_request.php", r -> {
            boolean edit = r.p("isEdit").equals("1");
            if ((edit ? db.one("edits", "id_edit", r.p("id_tr")) : db.transaction(r.p("id_tr"))) == null) {
                return fail("Nothing to print");
            }
            db.all("print_requests").add(new Row().take(r.params, "id_resto id_tr isEdit").set("created", Store.now()));
            return ok();
        });
        on("register_resto.php", r -> save(r, "restaurants", "id_restaurant", "name email password address= phone= "
                + "keyword= ig= fb= logo= path_photo= tax=10 service=5 disc=0 allow=1 isOrderNotifOn=1 status=1"));
        on("update_profile_resto.php", r -> {
            Object reply = change(r.alias("id_restaurant", "id_resto"), "restaurants",
                    "id_restaurant", "name email password address phone keyword ig fb");
            // The optional keyword and social links are cleared when they are posted empty.
            Row resto = db.resto(r.p("id_restaurant"));
            for (String k : "keyword ig fb".split(" ")) {
                if (resto != null && r.params.containsKey(k) && r.p(k).isEmpty()
                        && Boolean.FALSE.equals(((Map<?, ?>) reply).get("error"))) resto.set(k, "");
            }
            return reply;
        });
        on("register_user.php", r -> save(r, "users", "id_user", "name email password gender=M path_photo="));
        on("update_profile_user.php", r -> change(r, "users", "id_user", "name email password gender"));
        on("list_user.php", r -> ok("user", list(filter(ofResto("users", r),
                u -> u.s("name").toLowerCase().contains(r.p("keyword").toLowerCase())),
                "id_user name path_photo gender email")));
        on("delete_user.php", r -> remove(r.alias("id_user", "idUser"), "users", "id_user"));
        on("list_manager.php", r -> ok("userManajemen",
                list(ofResto("managers", r), "id_manajemen nama username status id_group")));
        on("save_manager.php", r -> save(r, "managers", "id_manajemen", "nama username password id_group=12 status=1"));
        on("list_cashier.php", r -> ok("cashier", list(ofResto("cashiers", r), "id_cashier name email")));
        on("add_cashier.php", r -> save(r, "cashiers", "id_cashier", "name email password"));
        on("update_cashier.php", r -> {
            Row c = db.one("cashiers", "id_cashier", r.p("id_cashier"));
            if (c != null && !r.p("old_email").isEmpty() && !c.s("email").equalsIgnoreCase(r.p("old_email"))) {
                return fail("The old email does not match this cashier");
            }
            return change(r.alias("email", "new_email").alias("password", "new_pass"), "cashiers", "id_cashier",
                    "name email password");
        });
        on("delete_cashier.php", r -> remove(r, "cashiers", "id_cashier"));
        on("get_profile_photo.php", r -> {
            Account a = account(r.p("email"));
            return a == null ? fail("No account has this email")
                    : ok("user", map("path_photo", a.row().s("path_photo"), "logo", restoOf(a).s("logo")));
        });
        on("get_discount.php", r -> restoOf(r) == null ? fail("Restaurant not found")
                : ok("info", pick(restoOf(r), "disc tax service")));
        on("update_discount.php", r -> {
            for (String k : "discount tax service".split(" ")) {
                if (!r.p(k).matches("\\d{1,3}") || Integer.parseInt(r.p(k)) > 100) return fail(k + " must be 0 to 100");
            }
            if (restoOf(r) == null) return fail("Restaurant not found");
            restoOf(r).take(r.params, "disc=discount tax service");
            return ok();
        });
        on("check_status_resto.php", this::checkStatusResto);
        on("upload_logo.php", r -> upload(r, "restaurants", "id_restaurant", "logo"));
        on("upload_profile_photo.php", r -> upload(r, "restaurants", "id_restaurant", "path_photo"));
        on("upload_user_photo.php", r -> upload(r, "users", "id_user", "path_photo"));

        // categories, menus, promos, tables, cards
        on("list_category.php", r -> ok("kategori", list(ofResto("categories", r), "kategori id_kategori:i status:i")));
        on("save_category.php", r -> save(r, "categories", "id_kategori", "kategori status=1"));
        on("list_menu.php", r -> {
            List<Row> menus = filter(ofResto("menus", r), m -> !m.is("deleted", "1")
                    && m.s("name").toLowerCase().contains(r.p("keyword").toLowerCase())
                    && (r.p("isFromAdmin").equals("true") || m.is("status", "A")));
            menus.replaceAll(m -> menuRow(m, moment(r)));
            return ok("menu", list(menus, MENU));
        });
        on("share_menu.php", r -> db.menu(r.p("id_menu")) == null ? fail("Menu not found")
                : ok("menu", pick(menuRow(db.menu(r.p("id_menu")), LocalDateTime.now()), MENU)));
        on("add_menu.php", this::addMenu);
        on("add_menu_photo.php", this::addMenu);
        on("edit_menu.php", this::editMenu);
        on("upload_menu_photo.php", r -> upload(r, "menus", "id_menu", "path_photo"));
        on("update_menu_status.php", r -> r.p("status").matches("[AU]") ? change(r, "menus", "id_menu", "status")
                : fail("The status must be A or U"));
        on("delete_menu.php", r -> {
            Row m = db.menu(r.p("idMenu"));
            if (m == null || m.is("deleted", "1")) return fail("Menu not found");
            endPromos(m.set("deleted", "1").s("id_menu"));
            return ok();
        });
        on("set_promo.php", this::setPromo);
        on("delete_promo.php", r -> endPromos(r.p("idMenu")) ? ok() : fail("This menu has no promo"));
        on("list_promo_history.php", r -> {
            List<Row> promos = ofResto("promos", r);
            promos.replaceAll(p -> p.copy().take(orEmpty(db.menu(p.s("id_menu"))), "name_menu=name path_photo"));
            promos.sort(Comparator.comparing((Row p) -> p.s("created")).reversed());
            return ok("promo_history", list(promos, "id_promo_history=id_promo id_menu created price_awal "
                    + "price_promo note_promo " + PROMO + " path_photo name_menu"));
        });
        on("promo_transaction.php", r -> {
            List<Object> rows = new ArrayList<>();
            group(filter(sold(paid(null, "", "")), l -> l.is("id_promo", r.p("id_promo"))),
                    l -> l.s("date") + l.s("id_transaction")).forEach((k, lines) -> rows.add(merge(
                    pick(lines.get(0), "id_transaction created=date type=metode_booking"),
                    map("qty", Math.round(Store.sum(lines, "qty"))))));
            return ok("transaction", rows);
        });
        on("list_table.php", r -> ok("Table", list(ofResto("tables", r), "nama_table id_table status")));
        on("save_table.php", r -> r.p("status").matches("[123]?")
                ? save(r, "tables", "id_table", "nama_table status=1") : fail("The status must be 1, 2 or 3"));
        on("delete_table.php", r -> remove(r, "tables", "id_table"));
        on("check_table.php", r -> {
            Row table = db.one("tables", "id_table", r.p("id_meja"));
            if (table == null) return fail("This table does not exist");
            if (db.one("transactions", "id_table", table.s("id_table"), "status", "U") != null) {
                return fail("This table have transaction");
            }
            return table.is("status", "1") ? ok("error_msg", "This table is available")
                    : fail("This table is not available");
        });
        on("card_tax_service.php", this::cards, "kartu", List.of());
        on("save_card.php", r -> save(r, "cards", "id_kartu", "nama_kartu charge=0"));
        on("delete_card.php", r -> remove(r, "cards", "id_kartu"));

        // bookings and customers
        on("check_booking_code.php", this::checkBookingCode);
        on("booking_detail.php", r -> {
            Row b = db.one("bookings", "id_booking", r.p("id_booking"));
            return b == null ? fail("Booking not found") : ok("menu", list(bookingLines(b, moment(r)), "name price "
                    + "price_promo path_photo status_promo tgl_akhir_promo qty:i note status tax service description"));
        });
        on("delete_booking_menu.php", r -> {
            Row b = db.one("bookings", "id_booking", r.p("id_booking"));
            if (b == null || ordered(b)) return fail("This booking is unknown or already ordered");
            return db.delete("booking_lines", "id_booking", r.p("id_booking"), "id_menu", r.p("id_menu")) > 0
                    ? ok() : fail("This menu is not in the booking");
        });
        on("history_booking.php", this::historyBooking);
        on("update_status_booking.php", r -> {
            Row b = db.one("bookings", "id_booking", r.p("id_booking"));
            if (b == null || !r.p("status_delivery").matches("[1-6]")) return fail("Unknown booking or status");
            b.set("delivery_status", r.p("status_delivery"));
            return ok();
        });
        on("list_customer.php", this::customers);

        // orders, edits, payments
        on("save_transaction.php", this::saveTransaction);
        on("list_transaction.php", r -> ok("transaction", transactions(filter(ofResto("transactions", r),
                t -> (!r.p("tipe_waiter").equals("0") || t.is("id_user", r.p("id_waiter")))
                        && (!r.p("tipe_transaksi").equals("0") || t.is("status", "U"))))));
        on("transaction_detail.php", this::transactionDetail,
                "disc", 0, "disc_nota", 0, "tax", 0, "service", 0, "charge", 0, "total_bill", 0);
        on("edit_order_qty.php", this::editOrderQty);
        on("save_update_transaction.php", this::saveUpdateTransaction,
                "status", "", "perubahan", "", "id_perubahan", "");
        on("save_update_payment.php", r -> {
            Row t = db.transaction(r.p("id_tr"));
            if (t == null) return fail("Transaction not found");
            t.set("disc_nota", r.d("disc")).take(r.params, "tax service tunai persen_nota").set("status", "P");
            t.set("kembali", Math.max(0, t.d("tunai") + t.d("kartu") - Store.grand(t))).set("paid_at", Store.now());
            return ok();
        });
        on("history_edit.php", r -> ok("history", list(db.where("edits", "id_transaction", r.p("id_transaction")),
                "waktu id_edit keterangan")));
        on("history_edit_detail.php", r -> ok("historyDetail", list(db.where("edit_lines", "id_edit", r.p("id_edit")),
                "id_menu menu qty_awal gambar qty_akhir note status_print")));
        on("list_order.php", r -> ok("transaction", transactions(unpaid(r))));
        on("list_unpaid_bill.php", r -> ok("transaction", transactions(filter(unpaid(r), t -> {
            Row held = db.one("bill_tmp", "id_transaction", t.s("id_transaction"));
            return held == null || held.is("id_cashier", r.p("id_cashier"));
        }))));
        on("list_bill_by_table.php", r -> {
            List<Object> rows = new ArrayList<>();
            group(unpaid(r), t -> t.s("no_table")).forEach((table, bills) -> rows.add(merge(pick(bills.get(0),
                    "id_table no_table"), map("total", Store.money(Store.sum(bills, "grand"))))));
            return ok("DataTrByTable", rows);
        });
        on("transaction_info.php", r -> {
            Row t = db.transaction(r.p("id_transaction"));
            return t == null ? fail("Transaction not found")
                    : ok("menu", list(sold(List.of(t)), "id_menu name qty path_photo note harga=unit:d "
                    + "print=status_print"));
        });
        on("add_bill_tmp.php", r -> {
            Row t = db.transaction(r.p("id_transaction"));
            if (t == null || !t.is("status", "U") || db.one("cashiers", "id_cashier", r.p("id_cashier")) == null) {
                return fail("No such unpaid bill or cashier");
            }
            if (db.one("bill_tmp", "id_transaction", t.s("id_transaction")) != null) return fail("Already listed");
            db.all("bill_tmp").add(new Row().take(r.params, "id_cashier id_transaction"));
            return ok();
        });
        on("remove_bill.php", r -> db.delete("bill_tmp", "id_transaction", r.p("id_transaction")) > 0 ? ok()
                : fail("This bill is not in a cashier's list"));
        on("delete_bill_tmp.php", r -> {
            db.delete("bill_tmp", "id_cashier", r.p("id_cashier"));
            Row resto = db.resto(r.p("id_resto"));
            return resto == null ? fail("Restaurant not found") : ok("info", pick(resto, "ig fb logo"));
        });
        on("save_payment.php", this::savePayment, "last_id", "");
        on("payment_detail.php", this::paymentDetail, "cetak", List.of());
        on("list_transaction_cashier.php", r -> ok("transaction",
                transactions(db.where("transactions", "id_cashier", r.p("id_cashier"), "status", "P"))));
        on("set_unpaid.php", r -> {
            Row t = db.transaction(r.p("id_transaction"));
            if (t == null || !t.is("status", "P")) return fail("No such paid transaction");
            db.recompute(clearPayment(t));
            return ok();
        });
        on("delete_transaction.php", r -> {
            Row t = db.transaction(r.p("id_transaction"));
            if (t == null) return fail("Transaction not found");
            db.all("transactions").remove(t);
            for (String table : "lines bill_tmp".split(" ")) db.delete(table, "id_transaction", t.s("id_transaction"));
            return ok();
        });

        // reports and exports
        on("list_bill.php", r -> ok("list_bill", transactions(paid(r.p("id_resto"), today(), today())),
                "list_user", list(ofResto("users", r), "nama_user=name id_user")));
        on("filter_list_bill.php", r -> ok("list_bill", transactions(filteredBills(r))));
        on("monthly_report.php", r -> {
            String year = r.p("tahun");
            List<Object> months = new ArrayList<>();
            group(paid(r.p("id_resto"), year.isEmpty() ? "" : year + "-1-1", year.isEmpty() ? "" : year + "-12-31"),
                    t -> t.s("date").substring(0, 7)).forEach((month, bills) -> months.add(merge(
                    map("month", String.valueOf(Integer.parseInt(month.substring(5))), "year", month.substring(0, 4)),
                    sums(bills, "total=total_bill total_tax=tax total_service=service total_disc=disc "
                            + "total_disc_nota=disc_nota total_charge=charge grant_total=grand"))));
            return ok("monthly_report", months);
        });
        on("time_report.php", r -> {
            // by the hour of the order: morning before 12:00, afternoon before 18:00, evening after
            Map<String, List<Row>> parts = group(paid(r.p("id_resto"), r.p("fromDate"), r.p("toDate")), t -> {
                int hour = Store.when(t.s("date"), false).getHour();
                return hour < 12 ? "morning" : hour < 18 ? "afternoon" : "evening";
            });
            Map<String, Object> reply = ok();
            for (String part : "morning afternoon evening".split(" ")) {
                reply.put(part, Store.sum(parts.getOrDefault(part, List.of()), "grand"));
            }
            return reply;
        });
        on("waiters_report.php", r -> {
            List<Row> bills = paid(r.p("id_resto"), r.p("fromDate"), r.p("toDate"));
            List<Object> waiters = new ArrayList<>();
            for (Row w : ofResto("users", r)) {
                waiters.add(merge(map("name", w.s("name")), sums(filter(bills, t -> t.is("id_user", w.s("id_user"))),
                        "total_bill disc disc_nota tax service charge")));
            }
            return ok("waiters", waiters);
        });
        on("top_items.php", r -> {
            List<Row> items = new ArrayList<>();
            group(sold(paid(r.p("id_resto"), r.p("fromDate"), r.p("toDate"))), l -> l.s("id_menu")).forEach(
                    (id, lines) -> items.add(lines.get(0).copy().set("jumlah", Math.round(Store.sum(lines, "qty")))));
            items.sort(Comparator.comparing((Row x) -> -x.d("jumlah")).thenComparing(x -> x.s("name")));
            int limit = Math.min(r.p("limit").matches("\\d+") ? Integer.parseInt(r.p("limit")) : 9999, items.size());
            return ok("top_item", list(items.subList(0, limit), "id_menu name path_photo jumlah description"));
        });
        on("category_report.php", r -> ok("reportCategory", list(categoryRows(r.p("id_kategori"), r.p("tgl_dari"),
                r.p("tgl_sampai")), "id_item nama_item qty img total:d disc_menu:d disc_booking:d disc_payment:d "
                + "grand_total:d")));
        on("export_recap.php", r -> {
            List<Row> rows = filteredBills(r);
            rows.replaceAll(t -> t.copy().set("waiter", waiterName(t.s("id_user"))).set("grand", Store.grand(t))
                    .set("method", List.of("", "Cash", "Card", "Cash & Card").get(Integer.parseInt(method(t)))));
            return sheet(rows, "id_transaction", "Transaction=id_transaction Date=date Table=no_table Waiter=waiter "
                    + "Payment=method Total=total_bill+ Discount=disc+ Payment_discount=disc_nota+ Service=service+ "
                    + "Tax=tax+ Charge=charge+ Grand_total=grand+");
        });
        on("export_detail.php", r -> lineSheet(sold(filteredBills(r))));
        on("export_category_recap.php", r -> sheet(categoryRows(r.p("id_kategori"), r.p("fromDate"), r.p("toDate")),
                "nama_item", "Menu=nama_item Qty=qty+ Total=total+ Menu_discount=disc_menu+ "
                        + "Booking_discount=disc_booking+ Payment_discount=disc_payment+ Grand_total=grand_total+"));
        on("export_category_detail.php", r -> lineSheet(filter(sold(paid(null, r.p("fromDate"), r.p("toDate"))),
                l -> l.is("id_kategori", r.p("id_kategori")))));
    }

    // ---- accounts

    private Account account(String email) {
        for (String[] a : ACCOUNTS) {
            for (Row row : db.all(a[0])) {
                if (!email.isBlank() && row.s(a[1]).equalsIgnoreCase(email.trim())) return new Account(a[0], row);
            }
        }
        return null;
    }

    private Row restoOf(Account a) {
        return orEmpty(a.table().equals("restaurants") ? a.row() : db.resto(a.row().s("id_resto")));
    }

    private Row restoOf(Req r) {
        Account a = account(r.p("email"));
        return !r.p("id_resto").isEmpty() ? db.resto(r.p("id_resto")) : a == null ? null : restoOf(a);
    }

    /** Answers the account's role ("status_user") and the fields that the app keeps of it. */
    private Object login(Req r) {
        Account a = account(r.p("email"));
        if (a == null) return fail("No account is registered with this email");
        Row u = a.row(), resto = restoOf(a);
        if (!u.s("password").equals(r.p("password"))) return fail("Wrong password, please try again");
        if (a.table().equals("managers") && u.is("status", "0")) return fail("This account is not active");
        String restoFields = "id_restaurant name email created_at updated_at address path_photo phone keyword ig fb "
                + "logo isOrderNotifOn allow", restoPart = "id_restaurant name_restaurant=name address ig fb logo";
        String restoKeys = " " + restoPart.replace("=name", "");
        return switch (a.table()) {
            case "restaurants" -> ok("status_user", "admin", "user", pick(u, restoFields));
            case "managers" -> ok("status_user", u.is("id_group", "11") ? "Keuangan" : "Operasional", "user",
                    pick(resto.copy().take(u, "id_group id_manajemen nama_user=nama"),
                            restoFields + " id_group id_manajemen nama_user"));
            case "users" -> ok("status_user", "user", "user", pick(u.copy().take(resto, restoPart),
                    "id_user name email created_at updated_at gender path_photo" + restoKeys));
            case "cashiers" -> ok("status_user", "cashier", "user", pick(u.copy().take(resto, restoPart),
                    "id_cashier name email created_at" + restoKeys));
            default -> ok("status_user", "customer", "user",
                    pick(u, "id_customer=id_cust name=nama email created_at=join phone path_photo"));
        };
    }

    /** Makes the 4-digit code and "mails" it: it is kept in "resets" until the new password comes with it. */
    private Object forgetPassword(Req r) {
        if (account(r.p("email")) == null) return fail("This email is not registered");
        String code = String.format("%04d", new SecureRandom().nextInt(10000));
        db.delete("resets", "email", r.p("email").toLowerCase());
        db.all("resets").add(new Row().set("email", r.p("email").toLowerCase()).set("code", code));
        return ok("error_msg", "The reset code was sent to " + r.p("email"));
    }

    private Object checkVersion(Req r) {
        String[] sent = r.p("version").split("\\."), current = db.app.s("version").split("\\.");
        int cmp = 0;
        for (int i = 0; cmp == 0 && i < Math.max(sent.length, current.length); i++) {
            cmp = Integer.compare(i < sent.length ? number(sent[i]) : 0, i < current.length ? number(current[i]) : 0);
        }
        return ok("out_of_date", cmp < 0, "status", cmp < 0 ? db.app.s("update_status") : "0",
                "version", db.app.s("version"));
    }

    private static int number(String text) {
        return text.matches("\\d+") ? Integer.parseInt(text) : 0;
    }

    /** Menus and tables have change stamps; when both differ from the client's, the later change comes first. */
    private Object checkUpdate(Req r) {
        Row resto = db.resto(r.p("id_resto"));
        if (resto == null) return fail("Restaurant not found");
        boolean menus = !r.p("waktu_menu").equals(resto.s("waktu_menu"));
        boolean tables = !r.p("waktu_meja").equals(resto.s("waktu_meja"));
        boolean tablesFirst = tables && (!menus || resto.s("waktu_meja").compareTo(resto.s("waktu_menu")) > 0);
        return merge(ok("update", menus || tables, "update_type", tablesFirst ? "meja" : "menu"),
                pick(resto, "tax service disc waktubaru=waktu_menu meja_up=waktu_meja"));
    }

    /** A restaurant whose "status" is 0 is blocked: the printers are not saved and "pesan" says why. */
    private Object checkStatusResto(Req r) {
        Row resto = db.resto(r.p("id_resto"));
        Row user = Objects.requireNonNullElse(db.one("users", "id_user", r.p("id_user")),
                orEmpty(db.one("cashiers", "id_cashier", r.p("id_user"))));
        if (resto == null) return fail("Restaurant not found");
        boolean active = !resto.is("status", "0");
        if (active) user.take(r.params, "printer_cashier printer_kitchen printer_waiters");
        return ok("info", map("status", resto.s("status"), "phone", resto.s("support_phone"),
                "pesan", active ? "" : resto.s("status_message")));
    }

    // ---- rows in general

    private List<Row> ofResto(String table, Req r) {
        return db.where(table, "id_resto", r.p("id_resto"));
    }

    private static Row orEmpty(Row row) {
        return row == null ? new Row() : row;
    }

    /**
     * Adds a row when no id is posted, or changes the row of the posted id, from the posted fields
     * (space-separated; "field=default" gives a new row a default, and a field without one must be
     * posted for a new row). A new row belongs to the posted id_resto. Emails and usernames must be
     * free across all accounts.
     */
    private Object save(Req r, String table, String idKey, String fields) {
        Row row = r.p(idKey).isEmpty() ? null : db.one(table, idKey, r.p(idKey));
        if (!r.p(idKey).isEmpty() && row == null) return fail("Nothing found under " + idKey + " " + r.p(idKey));
        for (String login : new String[]{"email", "username"}) {
            Account other = account(r.p(login));
            if ((" " + fields + " ").contains(" " + login + " ") && other != null && other.row() != row) {
                return fail("The " + login + " " + r.p(login) + " is already used");
            }
        }
        boolean adding = row == null;
        if (adding) {
            if (!table.equals("restaurants") && db.resto(r.p("id_resto")) == null) return fail("Restaurant not found");
            row = new Row().set("created_at", Store.now()).set("id_resto", r.p("id_resto"));
        }
        for (String field : fields.split(" ")) {
            String[] spec = field.split("=", 2);
            if (!r.p(spec[0]).isEmpty()) row.set(spec[0], r.p(spec[0]));
            else if (adding && spec.length == 2) row.set(spec[0], spec[1]);
            else if (adding) return fail("Please fill in " + spec[0]);
        }
        if (adding) row = db.insert(table, idKey, row);
        if (STAMPS.containsKey(table)) db.touch(row.s("id_resto"), STAMPS.get(table));
        return ok(idKey, row.set("updated_at", Store.now()).s(idKey));
    }

    /** Like save, for endpoints that only change an existing row. */
    private Object change(Req r, String table, String idKey, String fields) {
        return r.p(idKey).isEmpty() ? fail("Please send " + idKey) : save(r, table, idKey, fields);
    }

    private Object remove(Req r, String table, String idKey) {
        Row row = db.one(table, idKey, r.p(idKey));
        if (row == null || r.p(idKey).isEmpty()) return fail("Nothing found under " + idKey + " " + r.p(idKey));
        db.all(table).remove(row);
        if (STAMPS.containsKey(table)) db.touch(row.s("id_resto"), STAMPS.get(table));
        return ok();
    }

    /** Keeps the uploaded "image" as the picture field of the row whose id is the posted "name". */
    private Object upload(Req r, String table, String idKey, String field) {
        Row row = db.one(table, idKey, r.p("name"));
        String name = keepImage(r);
        if (row == null || name == null) return fail("An image and a known " + idKey + " as \"name\" are needed");
        row.set(field, name);
        if (STAMPS.containsKey(table)) db.touch(row.s("id_resto"), STAMPS.get(table));
        return ok("nama_foto", name);
    }

    private String keepImage(Req r) {
        byte[] data = r.files.get("image");
        if (data == null || data.length == 0) return null;
        Matcher ext = Pattern.compile("\\.[A-Za-z0-9]{1,5}$").matcher(r.fileNames.get("image"));
        String name = "upload_" + (db.images.size() + 1) + (ext.find() ? ext.group().toLowerCase() : ".jpg");
        db.images.put(name, data);
        return name;
    }

    // ---- menus, promos, cards

    /** A menu with the fields of its promo as they stand at a moment ("0" and "" without a promo on). */
    private Row menuRow(Row m, LocalDateTime at) {
        Row promo = db.runningPromo(m.s("id_menu"), at), x = m.copy().take(orEmpty(promo), PROMO);
        double price = orEmpty(promo).d("price_promo");
        return x.set("status_promo", promo == null ? "0" : "1").set("harga_promo", price).set("price_promo", price)
                .set("id_promo", promo == null ? "0" : promo.s("id_promo"));
    }

    private static LocalDateTime moment(Req r) {
        return Objects.requireNonNullElse(Store.when(r.p("dateTimeUser"), false), LocalDateTime.now());
    }

    private Object addMenu(Req r) {
        r.alias("id_kategori", "category").alias("id_resto", "id_restaurant").alias("status_print", "print");
        if (db.one("categories", "id_kategori", r.p("id_kategori"), "id_resto", r.p("id_resto")) == null) {
            return fail("Choose a category of this restaurant");
        }
        if (r.p("name").isEmpty() || !r.p("price").matches("\\d+")) return fail("A name and a whole price are needed");
        Row m = db.insert("menus", "id_menu", new Row().take(r.params, "id_resto name price description id_kategori")
                .set("path_photo", r.p("path_photo").replaceAll(".*/", "").replaceFirst("^$", "default_food.png"))
                .set("status", "A").set("status_print", r.p("status_print").isEmpty() ? "1" : r.p("status_print")));
        db.touch(m.s("id_resto"), "waktu_menu");
        return ok("id_menu", Long.parseLong(m.s("id_menu")), "nama_foto", m.s("path_photo"));
    }

    private Object editMenu(Req r) {
        Row m = db.menu(r.p("id_menu"));
        if (m == null || m.is("deleted", "1")) return fail("Menu not found");
        if (!r.p("price").matches("\\d*") || !r.p("status").matches("[AU]?")) return fail("Wrong price or status");
        r.alias("id_kategori", "category").alias("status_print", "print");
        for (String k : "name price id_kategori status description status_print".split(" ")) {
            if (!r.p(k).isEmpty()) m.set(k, r.p(k));
        }
        // With "update_photo" the picture comes by its own upload, which may arrive first.
        if (!r.p("type").equals("update_photo") && !r.p("path_photo").isEmpty()) {
            m.set("path_photo", r.p("path_photo").replaceAll(".*/", ""));
        }
        db.touch(m.s("id_resto"), "waktu_menu");
        return ok("nama_foto", m.s("path_photo"));
    }

    private boolean endPromos(String menuId) {
        List<Row> promos = db.where("promos", "id_menu", menuId, "active", "1");
        for (Row p : promos) p.set("active", "0");
        db.touch(orEmpty(db.menu(menuId)).s("id_resto"), "waktu_menu");
        return !promos.isEmpty();
    }

    private Object setPromo(Req r) {
        Row m = db.menu(r.p("id_menu"));
        LocalDateTime from = Store.when(r.p("begin_date"), false), to = Store.when(r.p("end_date"), true);
        if (m == null || m.is("deleted", "1")) return fail("Menu not found");
        if (from == null || to == null || to.isBefore(from)) return fail("Choose a valid promo period");
        if (!r.p("promo_price").matches("\\d+") || r.d("promo_price") >= m.d("price")) {
            return fail("The promo price must be below the menu price");
        }
        endPromos(m.s("id_menu"));
        Row p = db.insert("promos", "id_promo", new Row().take(m, "id_menu id_resto price_awal=price")
                .take(r.params, "price_promo=promo_price note_promo").set("created", Store.now()).set("active", "1")
                .set("tgl_mulai_promo", from.toLocalDate()).set("tgl_akhir_promo", to.toLocalDate())
                .set("waktu_mulai_promo", r.p("begin_time").isEmpty() ? "00:00" : r.p("begin_time"))
                .set("waktu_akhir_promo", r.p("end_time").isEmpty() ? "23:59" : r.p("end_time")));
        return ok("id_promo", p.s("id_promo"));
    }

    /** The restaurant's cards with its tax, service and social fields; one card "null" when it has none. */
    private Object cards(Req r) {
        Row resto = db.resto(r.p("id_resto"));
        if (resto == null) return fail("Restaurant not found");
        List<Row> cards = ofResto("cards", r);
        if (cards.isEmpty()) cards.add(new Row().set("id_kartu", "null").set("nama_kartu", "").set("charge", "0"));
        cards.replaceAll(c -> c.copy().take(resto, "tax service ig fb logo"));
        return ok("kartu", list(cards, "id_kartu nama_kartu charge tax service ig fb logo"));
    }

    // ---- bookings, customers

    private boolean ordered(Row booking) {
        return db.one("transactions", "id_booking", booking.s("id_booking")) != null;
    }

    /** A booking's lines with their menus as they stand at a moment, and the restaurant's rates. */
    private List<Row> bookingLines(Row booking, LocalDateTime at) {
        Row resto = orEmpty(db.resto(booking.s("id_resto")));
        List<Row> out = new ArrayList<>();
        for (Row line : db.where("booking_lines", "id_booking", booking.s("id_booking"))) {
            if (db.menu(line.s("id_menu")) == null) continue;
            Row x = menuRow(db.menu(line.s("id_menu")), at).take(line, "qty note")
                    .take(booking, "id_booking disc_booking id_cust " + DELIVERY)
                    .take(resto, "tax_resto=tax service_resto=service tax service");
            out.add(x.set("amount", x.d("qty") * (x.is("status_promo", "1") ? x.d("price_promo") : x.d("price"))));
        }
        return out;
    }

    private Object checkBookingCode(Req r) {
        Row b = filter(ofResto("bookings", r), x -> x.s("code").equalsIgnoreCase(r.p("kode_booking"))).stream()
                .findFirst().orElse(null);
        if (b == null || r.p("kode_booking").isEmpty()) return fail("Booking code not found");
        if (b.is("delivery_status", "6") || ordered(b)) return fail("This booking was cancelled or already ordered");
        List<Row> lines = bookingLines(b, moment(r));
        return lines.isEmpty() ? fail("This booking has no menu") : ok("menu", list(lines, "id_booking id_menu name "
                + "price path_photo qty note price_promo status_promo description status_print " + PROMO
                + " status tax_resto service_resto disc_booking id_cust " + DELIVERY + " id_promo"));
    }

    private Object historyBooking(Req r) {
        LocalDateTime from = Store.when(r.p("fromDate"), false), to = Store.when(r.p("toDate"), true);
        List<Row> rows = filter(ofResto("bookings", r), b -> Store.within(b.s("date"), from, to));
        rows.replaceAll(b -> {
            Row customer = orEmpty(db.one("customers", "id_cust", b.s("id_cust")));
            Row x = b.copy().take(customer, "name=nama phone path_photo");
            double total = Store.sum(bookingLines(b, LocalDateTime.now()), "amount") * (1 - b.d("disc_booking") / 100);
            return x.set("path_photo", imageUrl(r, x.s("path_photo"))).set("total", total);
        });
        rows.sort(Comparator.comparing((Row b) -> b.s("date")).reversed());
        return ok("history_booking", list(rows, "id_booking code total name phone date path_photo " + DELIVERY
                + " delivery_status"));
    }

    /** Customers who booked or ordered at the restaurant, by the date they joined. */
    private Object customers(Req r) {
        Set<String> visitors = new HashSet<>();
        for (String table : "bookings transactions".split(" ")) {
            for (Row x : ofResto(table, r)) visitors.add(x.s("id_cust"));
        }
        List<Row> rows = filter(db.all("customers"), c -> visitors.contains(c.s("id_cust"))
                && Store.within(c.s("join"), Store.when(r.p("fromDate"), false), Store.when(r.p("toDate"), true)));
        rows.replaceAll(c -> c.copy().set("path_photo", imageUrl(r, c.s("path_photo"))));
        return ok("num_rows", rows.size(), "customers", list(rows, "id_cust nama email phone join status path_photo"));
    }

    // ---- orders, edits, payments

    private String waiterName(String id) {
        return orEmpty(db.one("users", "id_user", id)).s("name");
    }

    /** Transactions as every list of the app reads them, newest first. */
    private List<Object> transactions(List<Row> rows) {
        rows.sort(Comparator.comparing((Row t) -> t.s("date")).reversed());
        rows.replaceAll(t -> t.copy().set("nama_waiter", waiterName(t.s("id_user"))).set("grand_bill", Store.grand(t))
                .take(orEmpty(db.resto(t.s("id_resto"))), "allow"));
        return list(rows, TRANSACTION);
    }

    private List<Row> unpaid(Req r) {
        return filter(ofResto("transactions", r), t -> t.is("status", "U"));
    }

    private static Row clearPayment(Row t) {
        for (String k : "disc_nota charge tunai kartu kembali id_kartu type_payment persen_nota".split(" ")) {
            t.set(k, "0");
        }
        return t.set("id_cashier", "").set("id_payment", "").set("status", "U");
    }

    /** An order. The store prices its lines: the menu price, or the promo price while the promo is on. */
    private Object saveTransaction(Req r) {
        Row resto = db.resto(r.p("idResto")), booking = db.one("bookings", "id_booking", r.p("id_booking"));
        Row table = db.one("tables", "id_table", r.p("idTable"), "id_resto", r.p("idResto"));
        String[] menus = r.p("id_menu").split(","), qtys = r.p("qty_menu").split(",");
        String[] notes = r.p("note_menu").split("\\[\\]", -1), promos = r.p("id_promo").split(",", -1);
        if (resto == null || r.p("id_menu").isEmpty() || qtys.length != menus.length) return fail("No menu to order");
        if (!r.p("id_booking").isEmpty() && (booking == null || ordered(booking))) {
            return fail("This booking is unknown or already ordered");
        }
        List<Row> lines = new ArrayList<>();
        for (int i = 0; i < menus.length; i++) {
            Row m = db.menu(menus[i].trim());
            if (m == null || m.is("deleted", "1") || !m.is("id_resto", r.p("idResto"))) {
                return fail("Unknown menu " + menus[i]);
            }
            if (m.is("status", "U")) return fail(m.s("name") + " is not available");
            if (!qtys[i].trim().matches("0*[1-9]\\d*")) return fail("Wrong quantity for " + m.s("name"));
            lines.add(new Row().set("id_menu", m.s("id_menu")).set("qty", Integer.parseInt(qtys[i].trim()))
                    .set("note", i < notes.length ? notes[i] : "")
                    .set("id_promo", i < promos.length ? promos[i].trim() : "0"));
            db.price(lines.get(i), LocalDateTime.now());
        }
        r.params.put("noTable", table != null ? table.s("nama_table") : r.p("noTable"));
        if (r.p("noTable").isEmpty()) return fail("Choose a table");
        Row t = clearPayment(new Row()).take(r.params, "id_resto=idResto id_user=idUser no_table=noTable ket=ketTable "
                + "id_booking id_cust " + DELIVERY + " persen_disc persen_tax persen_service");
        for (String k : "disc tax service".split(" ")) {
            if (t.s("persen_" + k).isEmpty()) t.set("persen_" + k, resto.s(k));
        }
        if (t.s("metode_booking").isEmpty()) t.set("metode_booking", "1");
        t.set("id_table", orEmpty(table).s("id_table")).set("date", Store.now());
        t = db.insert("transactions", "id_transaction", t);
        for (Row line : lines) db.all("lines").add(line.set("id_transaction", t.s("id_transaction")));
        db.recompute(t);
        return ok("status", "1", "id_tr", t.s("id_transaction"));
    }

    /** The manager's form (id_transaction; reply "menu") or the waiter's (id_tr, kode; reply "cart"). */
    private Object transactionDetail(Req r) {
        Row t = db.transaction(r.p(r.p("id_tr").isEmpty() ? "id_transaction" : "id_tr"));
        if (t == null) return fail("Transaction not found");
        if (r.p("id_tr").isEmpty()) {
            return merge(ok("menu", list(sold(List.of(t)), "id_menu menu_name=name qty path_photo description")),
                    pick(t, "disc:d disc_nota:d tax:d service:d charge:d total_bill:d"));
        }
        // The waiter's "kode" opens an edit session on this transaction.
        db.delete("edit_sessions", "kode", r.p("kode"));
        db.delete("pending_edits", "kode", r.p("kode"));
        db.all("edit_sessions").add(new Row().set("kode", r.p("kode")).set("id_transaction", t.s("id_transaction")));
        return ok("cart", list(sold(List.of(t)), "id_menu menu_name=name qty path_photo note description price=unit "
                + "status_print id_promo"));
    }

    private Row orderLine(Row t, String menuId, String promoId) {
        Row line = db.one("lines", "id_transaction", t.s("id_transaction"), "id_menu", menuId, "id_promo", promoId);
        return line != null ? line : db.one("lines", "id_transaction", t.s("id_transaction"), "id_menu", menuId);
    }

    private Row editedTransaction(Req r) {
        Row session = db.one("edit_sessions", "kode", r.p("kode"));
        return session == null || r.p("kode").isEmpty() ? null : db.transaction(session.s("id_transaction"));
    }

    /** A new quantity waits in the edit session until the edit is saved. */
    private Object editOrderQty(Req r) {
        Row t = editedTransaction(r), line = t == null ? null : orderLine(t, r.p("id_menu"), r.p("id_promo"));
        if (t == null) return fail("Open the transaction again before editing it");
        if (!orEmpty(db.resto(t.s("id_resto"))).is("allow", "1")) return fail("Editing orders is not allowed");
        if (line == null || !r.p("qty").matches("\\d+")) return fail("No such menu in the order, or a wrong quantity");
        db.delete("pending_edits", "kode", r.p("kode"), "id_menu", line.s("id_menu"), "id_promo", line.s("id_promo"));
        db.all("pending_edits").add(new Row().take(line, "id_menu id_promo").take(r.params, "kode note=note_order")
                .set("qty", Integer.parseInt(r.p("qty"))));
        return ok();
    }

    /** Applies the waiting quantities (0 removes the line) and records them as one numbered edit. */
    private Object saveUpdateTransaction(Req r) {
        Row t = editedTransaction(r);
        List<Row> pending = db.where("pending_edits", "kode", r.p("kode"));
        if (t == null || pending.isEmpty()) return fail("There is no change to save");
        Row edit = db.insert("edits", "id_edit", new Row().take(t, "id_transaction").set("waktu", Store.now())
                .set("keterangan", "Edit " + (db.where("edits", "id_transaction", t.s("id_transaction")).size() + 1)));
        for (Row change : pending) {
            Row line = orderLine(t, change.s("id_menu"), change.s("id_promo")), menu = db.menu(change.s("id_menu"));
            if (line == null) continue;
            db.all("edit_lines").add(new Row().take(edit, "id_edit").take(menu, "id_menu menu=name gambar=path_photo")
                    .take(line, "qty_awal=qty status_print").take(change, "qty_akhir=qty note"));
            if (change.d("qty") <= 0) db.all("lines").remove(line);
            else line.take(change, "qty note");
        }
        db.delete("pending_edits", "kode", r.p("kode"));
        for (String k : "persen_disc persen_tax persen_service".split(" ")) if (!r.p(k).isEmpty()) t.set(k, r.p(k));
        db.recompute(t);
        return ok("status", t.s("status"), "perubahan", edit.s("keterangan"), "id_perubahan", edit.s("id_edit"));
    }

    /**
     * Pays the waiter's transaction (id_tr) or every bill in the cashier's list (id_cashier). The
     * posted amounts are for the whole payment; they are shared among the bills by their totals.
     */
    private Object savePayment(Req r) {
        boolean byWaiter = !r.p("id_tr").isEmpty();
        List<Row> bills = new ArrayList<>();
        for (Row b : byWaiter ? List.of(new Row().set("id_transaction", r.p("id_tr")))
                : db.where("bill_tmp", "id_cashier", r.p("id_cashier"))) {
            if (db.transaction(b.s("id_transaction")) != null) bills.add(db.transaction(b.s("id_transaction")));
        }
        if (bills.isEmpty()) return fail("There is no bill to pay");
        if (bills.stream().anyMatch(t -> t.is("status", "P"))) return fail("A bill is already paid");
        double total = Store.sum(bills, "total_bill"), disc = r.d("disc"), paid = r.d("tunai") + r.d("kartu");
        double grandTotal = total - disc + r.d("tax") + r.d("service") + r.d("charge");
        String type = r.p("type_payment").isEmpty() ? "0" : r.p("type_payment");
        if (!byWaiter && Math.abs(total - r.d("total")) > 1) return fail("The bills changed, please load them again");
        if (type.equals("0") && paid + 1 < grandTotal) return fail("The payment is less than the grand total");
        // The card is posted by its id in "id_kartu" ("0" for cash).
        Row card = filter(db.where("cards", "id_resto", bills.get(0).s("id_resto")), c -> c.is("id_kartu",
                r.p("id_kartu"))).stream().findFirst().orElse(new Row().set("id_kartu", "0"));
        Row pay = db.insert("payments", "id_payment", new Row().take(r.params, "id_cashier id_waiter")
                .set("date", Store.now()).set("total", total).set("disc", disc).set("grant_total", grandTotal)
                .set("kembali", Math.max(0, paid - grandTotal)));
        for (String k : "tax service charge tunai kartu".split(" ")) pay.set(k, r.d(k));
        for (Row t : bills) {
            double share = total > 0 ? t.d("total_bill") / total : 1.0 / bills.size();
            for (String k : "tax service charge tunai kartu".split(" ")) t.set(k, r.d(k) * share);
            // The waiter's discount includes the booking discount that the bill keeps as "disc".
            t.set("disc_nota", byWaiter ? Math.max(0, disc - t.d("disc")) : disc * share).take(card, "id_kartu")
                    .set("type_payment", type).take(r.params, "persen_nota id_cashier")
                    .take(pay, "id_payment paid_at=date").set("status", "P");
            t.set("kembali", Math.max(0, t.d("tunai") + t.d("kartu") - Store.grand(t)));
            db.delete("bill_tmp", "id_transaction", t.s("id_transaction"));
        }
        return ok("last_id", pay.s("id_payment"));
    }

    /** The receipt ("cetak") of a payment in four sections: booking lines, booking discount, direct lines, totals. */
    private Object paymentDetail(Req r) {
        Row pay = db.one("payments", "id_payment", r.p("id_h"));
        if (pay == null) return fail("Payment not found");
        List<Row> bills = db.where("transactions", "id_payment", pay.s("id_payment"));
        List<Row> booked = filter(bills, t -> !t.s("id_booking").isEmpty()), bookLines = sold(booked);
        List<Row> directLines = sold(filter(bills, t -> t.s("id_booking").isEmpty()));
        String line = "id_menu menuName=name qty price price_promo=unit status_promo";
        double bookTotal = Store.sum(bookLines, "amount");
        long bookDisc = Math.round(Store.sum(booked, "disc"));
        Row end = pay.copy().set("total_waiter", Store.sum(directLines, "amount"))
                .set("tax_service", pay.d("tax") + pay.d("service")).set("bayar", pay.d("tunai") + pay.d("kartu"));
        return ok("cetak", List.of(map("book", list(bookLines, line + " nama_cust hp_cust " + DELIVERY)),
                map("disc_book", List.of(map("total_disc", String.valueOf(bookDisc), "total", Store.money(bookTotal),
                        "sub_total", Store.money(bookTotal - bookDisc)))),
                map("waiter", list(directLines, line)),
                map("akhir", List.of(pick(end, "total_waiter total disc tax_service charge grant_total bayar "
                        + "kembali")))));
    }

    // ---- reports

    private static String today() {
        return LocalDate.now().toString();
    }

    /** Paid transactions of a restaurant (of any when null) ordered within a date range. */
    private List<Row> paid(String restoId, String from, String to) {
        LocalDateTime f = Store.when(from, false), t = Store.when(to, true);
        return filter(db.where("transactions", "status", "P"),
                x -> (restoId == null || x.is("id_resto", restoId)) && Store.within(x.s("date"), f, t));
    }

    /** 1 cash, 2 card, 3 cash and card, as the daily report's payment filter counts them. */
    private static String method(Row t) {
        return t.d("kartu") > 0 ? (t.d("tunai") > 0 ? "3" : "2") : "1";
    }

    private List<Row> filteredBills(Req r) {
        return filter(paid(r.p("id_resto"), r.p("fromDate"), r.p("toDate")),
                t -> (r.p("id_user").matches("0?") || t.is("id_user", r.p("id_user")))
                        && (r.p("payment_method").matches("0?") || method(t).equals(r.p("payment_method"))));
    }

    /** Sums of fields over rows; "name=field" names a sum (see Store.sum). */
    private static Map<String, Object> sums(List<Row> rows, String specs) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String spec : specs.split(" ")) out.put(spec.split("=")[0], Store.sum(rows, spec.replaceAll(".*=", "")));
        return out;
    }

    /** The sales of each menu of a category: total at menu price, then the promo, booking and payment discounts. */
    private List<Row> categoryRows(String categoryId, String from, String to) {
        List<Row> rows = new ArrayList<>();
        group(filter(sold(paid(null, from, to)), l -> l.is("id_kategori", categoryId)), l -> l.s("id_menu"))
                .forEach((id, lines) -> {
                    Row x = new Row().take(lines.get(0), "id_item=id_menu nama_item=name img=path_photo")
                            .set("qty", Math.round(Store.sum(lines, "qty")));
                    sums(lines, "total=gross disc_menu disc_booking disc_payment").forEach(x::set);
                    double discounts = x.d("disc_menu") + x.d("disc_booking") + x.d("disc_payment");
                    rows.add(x.set("grand_total", x.d("total") - discounts));
                });
        return rows;
    }

    /**
     * The order lines of transactions with their menu, their transaction's date, table and
     * customer, and their money: the "unit" price charged, "amount", "gross" at the menu price, and
     * their shares of the bill's discounts ("disc" as disc_booking, "disc_nota" as disc_payment).
     */
    private List<Row> sold(List<Row> transactions) {
        List<Row> out = new ArrayList<>();
        for (Row t : transactions) {
            Row customer = orEmpty(db.one("customers", "id_cust", t.s("id_cust")));
            for (Row line : db.lines(t.s("id_transaction"))) {
                double amount = line.d("qty") * line.d("price_promo"), gross = line.d("qty") * line.d("price");
                double share = t.d("total_bill") > 0 ? amount / t.d("total_bill") : 0;
                out.add(line.copy().take(orEmpty(db.menu(line.s("id_menu"))), "name path_photo description id_kategori")
                        .take(t, "date no_table id_user " + DELIVERY).take(customer, "nama_cust=nama hp_cust=phone")
                        .set("unit", line.d("price_promo")).set("amount", amount).set("gross", gross)
                        .set("disc_menu", gross - amount).set("disc_booking", t.d("disc") * share)
                        .set("disc_payment", t.d("disc_nota") * share)
                        .set("status_promo", line.is("id_promo", "0") ? "0" : "1"));
            }
        }
        return out;
    }

    /**
     * A report as a spreadsheet body: tab-separated text, a header line, the rows and a TOTAL row.
     * A column is "Header=field" ("_" in the header is a space); a "+" at its end sums it.
     */
    private static Raw sheet(List<Row> rows, String labelField, String columns) {
        Row total = new Row().set(labelField, "TOTAL");
        StringBuilder out = new StringBuilder();
        for (String c : columns.split(" ")) {
            if (c.endsWith("+")) total.set(field(c), Store.sum(rows, field(c)));
            out.append(c.split("=")[0].replace('_', ' ')).append('\t');
        }
        for (Row row : concat(rows, total)) {
            out.setCharAt(out.length() - 1, '\n');
            for (String c : columns.split(" ")) out.append(row.s(field(c)).replaceAll("\\s", " ")).append('\t');
        }
        out.setCharAt(out.length() - 1, '\n');
        return new Raw("application/vnd.ms-excel", out.toString().getBytes(UTF_8));
    }

    private static String field(String column) {
        return column.replaceAll(".*=|\\+$", "");
    }

    private static Raw lineSheet(List<Row> lines) {
        return sheet(lines, "id_transaction", "Transaction=id_transaction Date=date Table=no_table Menu=name Qty=qty+ "
                + "Price=price Unit_price=unit Amount=amount+");
    }

    private static String imageUrl(Req r, String name) {
        return name.isEmpty() || name.startsWith("http") ? name : r.base + "images/" + name;
    }

    // ---- JSON and lists

    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }

    static Map<String, Object> merge(Map<String, Object> first, Map<String, Object> second) {
        first.putAll(second);
        return first;
    }

    static Map<String, Object> ok(Object... keyValues) {
        return merge(map("error", false, "error_msg", ""), map(keyValues));
    }

    static Map<String, Object> fail(String message, Object... keyValues) {
        return merge(map("error", true, "error_msg", message), map(keyValues));
    }

    /**
     * Fields of a row as the app reads them, space-separated: "name=field" renames, and a ":i"
     * suffix gives a whole number, ":d" a number; anything else is text.
     */
    static Map<String, Object> pick(Row row, String fields) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String spec : fields.split(" ")) {
            String[] n = spec.replaceAll(":[id]$", "").split("=");
            String field = n[n.length - 1];
            out.put(n[0], spec.endsWith(":i") ? (Object) Math.round(row.d(field))
                    : spec.endsWith(":d") ? (Object) row.d(field) : row.s(field));
        }
        return out;
    }

    static List<Object> list(List<Row> rows, String fields) {
        return rows.stream().map(row -> pick(row, fields)).collect(Collectors.toList());
    }

    static List<Row> filter(List<Row> rows, Predicate<Row> keep) {
        return rows.stream().filter(keep).collect(Collectors.toList());
    }

    static List<Row> concat(List<Row> rows, Row last) {
        List<Row> out = new ArrayList<>(rows);
        out.add(last);
        return out;
    }

    static Map<String, List<Row>> group(List<Row> rows, Function<Row, String> key) {
        return rows.stream().collect(Collectors.groupingBy(key, TreeMap::new, Collectors.toList()));
    }

    // ---- HTTP

    private void serve(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            boolean image = path.startsWith("images/");
            Req r = read(exchange);
            Route route = routes.get(path);
            Object reply;
            synchronized (this) {
                byte[] bytes = db.images.getOrDefault(path.replaceFirst("^images/", ""), PLACEHOLDER);
                String type = bytes == PLACEHOLDER || path.matches("(?i).*\\.png") ? "image/png" : "image/jpeg";
                reply = image ? new Raw(type, bytes) : route == null ? fail("No endpoint " + path) : answer(route, r);
            }
            if (!(reply instanceof Raw)) reply = new Raw("application/json; charset=utf-8",
                    new JSONObject((Map<?, ?>) reply).toString().getBytes(UTF_8));
            byte[] body = ((Raw) reply).body();
            exchange.getResponseHeaders().set("Content-Type", ((Raw) reply).type());
            exchange.sendResponseHeaders(route == null && !image ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
        }
    }

    @SuppressWarnings("unchecked")
    private static Object answer(Route route, Req r) {
        Object reply;
        try {
            reply = route.handler().handle(r);
        } catch (RuntimeException e) {
            reply = fail("Server error: " + e);
        }
        if (reply instanceof Map<?, ?> m && Boolean.TRUE.equals(m.get("error"))) {
            for (int i = 0; i < route.onError().length; i += 2) {
                ((Map<String, Object>) m).putIfAbsent((String) route.onError()[i], route.onError()[i + 1]);
            }
        }
        return reply;
    }

    /** Reads the query string, then a form-encoded or multipart body. */
    private static Req read(HttpExchange exchange) throws IOException {
        Req r = new Req();
        String host = exchange.getRequestHeaders().getFirst("Host");
        r.base = "http://" + (host == null ? "127.0.0.1" : host) + "/";
        form(exchange.getRequestURI().getRawQuery(), r);
        byte[] body = exchange.getRequestBody().readAllBytes();
        Matcher boundary = Pattern.compile("multipart/.*boundary=\"?([^\";]+)")
                .matcher(Objects.toString(exchange.getRequestHeaders().getFirst("Content-Type"), ""));
        if (!boundary.find()) {
            form(new String(body, UTF_8), r);
            return r;
        }
        Pattern partPattern = Pattern.compile("(?s)name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?.*?\r\n\r\n(.*)\r\n$");
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary.group(1)))) {
            Matcher m = partPattern.matcher(part);
            if (!m.find()) continue;
            if (m.group(2) == null) r.params.put(m.group(1), new String(m.group(3).getBytes(ISO_8859_1), UTF_8));
            else {
                r.files.put(m.group(1), m.group(3).getBytes(ISO_8859_1));
                r.fileNames.put(m.group(1), m.group(2));
            }
        }
        return r;
    }

    private static void form(String text, Req r) {
        for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
            String[] kv = pair.split("=", 2);
            r.params.put(URLDecoder.decode(kv[0], UTF_8), URLDecoder.decode(kv.length > 1 ? kv[1] : "", UTF_8));
        }
    }
}
