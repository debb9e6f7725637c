/*
 * Stand-in for the company's web server, which cannot be had here: an HTTP server on loopback that
 * answers the app's webservices tasks from its own data (stubs/standin.sql in an in-memory H2
 * database), each answer by parameterised queries on the request's values.
 * Start it from the project's folder, after the README's test command has fetched H2:
 *     java -cp ~/.m2/repository/com/h2database/h2/2.3.232/h2-2.3.232.jar stubs/StandInServer.java
 * The tests start it in their own process.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {
    /** The port of the app's web_service_url. */
    static final int PORT = 8085;

    /**
     * Each method's queries; :name stands for the request's value of that name. A query's rows go
     * back as one JSON array a line, each value as text, "NULL" where there is none.
     */
    private static final Map<String, String[]> QUERIES = Map.of(
            "ValidateSalesPersonLogin", new String[] {"SELECT sales_person_id, sales_person_name, company_db FROM sales_person"
                    + " WHERE mobile_no = :mobile_no AND password = :password AND branch = :branch"},
            "GetDistributorDetails", new String[] {"SELECT customer_id, customer_name FROM customer"
                    + " WHERE sales_person_id = :sales_person_id ORDER BY customer_name"},
            "GetSalesPersonAchievment", new String[] {
                    "SELECT (SELECT SUM(s.stock_qty) FROM stock s JOIN customer c ON c.customer_id = s.customer_id"
                            + " WHERE c.sales_person_id = :sales_person_id) AS stock,"
                            + " (SELECT SUM(t.target_qty) FROM target t JOIN customer c ON c.customer_id = t.customer_id"
                            + " WHERE c.sales_person_id = :sales_person_id AND t.target_date BETWEEN :from_date AND :to_date) AS target,"
                            + " (SELECT SUM(s.sale_qty) FROM sales s JOIN customer c ON c.customer_id = s.customer_id"
                            + " WHERE c.sales_person_id = :sales_person_id AND s.sales_date BETWEEN :from_date AND :to_date) AS sales",
                    "SELECT SUM(p.purchase_qty) AS total_purchase FROM purchase p JOIN customer c ON c.customer_id = p.customer_id"
                            + " WHERE c.sales_person_id = :sales_person_id AND p.purchase_date BETWEEN :from_date AND :to_date"},
            "GetSalesReport", new String[] {"SELECT p.product_name, FORMATDATETIME(s.sales_date, 'yyyy-M-d') AS sales_date, s.sale_qty"
                    + " FROM sales s JOIN product p ON p.product_id = s.product_id"
                    + " WHERE s.customer_id = :distributor_id AND s.sales_date BETWEEN :start_date AND :end_date"
                    + " ORDER BY s.sales_date, p.product_name, s.sale_qty DESC"},
            "GetDistributorDashboard", new String[] {
                    "SELECT p.product_name, s.stock_qty AS stock,"
                            + " (SELECT SUM(t.target_qty) FROM target t WHERE t.customer_id = s.customer_id"
                            + " AND t.product_id = s.product_id AND t.target_date BETWEEN :start_date AND :end_date) AS target,"
                            + " (SELECT SUM(a.sale_qty) FROM sales a WHERE a.customer_id = s.customer_id"
                            + " AND a.product_id = s.product_id AND a.sales_date BETWEEN :start_date AND :end_date) AS sales"
                            + " FROM stock s JOIN product p ON p.product_id = s.product_id"
                            + " WHERE s.customer_id = :distributor_id ORDER BY p.product_name",
                    "SELECT SUM(purchase_qty) AS total_purchase FROM purchase"
                            + " WHERE customer_id = :distributor_id AND purchase_date BETWEEN :start_date AND :end_date"},
            "InsertAttendance", new String[] {"INSERT INTO attendance SELECT :sales_person_id, customer_id, :attendance_date, :work_details"
                    + " FROM customer WHERE customer_id = :customer_id AND sales_person_id = :sales_person_id"});

    /** What a method answers when it finds or changes no row; an update that changes rows answers "Saved". */
    private static final Map<String, String> REFUSALS = Map.of(
            "ValidateSalesPersonLogin", "Invalid Mobile Number, Password or Branch",
            "InsertAttendance", "Attendance not saved: the Distributor is not one of this Sales Person's");

    private static final Pattern NAME = Pattern.compile(":(\\w+)");
    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{1,2}-\\d{1,2}");

    public static Connection database;
    private static HttpServer server;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stand-in server on http://127.0.0.1:" + PORT + "/");
    }

    /** Loads the data and starts serving, once a process. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        database = new org.h2.Driver().connect("jdbc:h2:mem:standin;DATABASE_TO_LOWER=TRUE", new Properties());
        database.createStatement().execute("RUNSCRIPT FROM 'stubs/standin.sql'");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", StandInServer::answer);
        server.start();
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestURI().getPath().substring(1);
        int status = 200;
        String body;
        try {
            Map<String, String> values = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] nameValue = pair.split("=", 2);
                if (nameValue.length == 2) {
                    values.put(nameValue[0], URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
                }
            }
            if (!QUERIES.containsKey(method)) {
                status = 404;
                body = "No such method: " + method;
            } else {
                body = run(QUERIES.get(method), values);
                if (REFUSALS.containsKey(method) && (body.isEmpty() || body.startsWith("[]"))) {
                    status = 400;
                    body = REFUSALS.get(method);
                }
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e.getMessage());
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static synchronized String run(String[] queries, Map<String, String> values) throws Exception {
        StringBuilder answer = new StringBuilder();
        for (String query : queries) {
            List<String> names = new ArrayList<>();
            Matcher matcher = NAME.matcher(query);
            while (matcher.find()) {
                names.add(matcher.group(1));
            }
            try (PreparedStatement statement = database.prepareStatement(matcher.replaceAll("?"))) {
                for (int i = 0; i < names.size(); i++) {
                    String value = values.get(names.get(i));
                    statement.setObject(i + 1, value != null && DATE.matcher(value).matches()
                            ? LocalDate.parse(value, DateTimeFormatter.ofPattern("yyyy-M-d")) : value);
                }
                if (!statement.execute()) {
                    return statement.getUpdateCount() > 0 ? "Saved" : "";
                }
                answer.append(answer.length() > 0 ? "\n" : "").append(json(statement.getResultSet()));
            }
        }
        return answer.toString();
    }

    private static String json(ResultSet rows) throws Exception {
        StringBuilder json = new StringBuilder("[");
        while (rows.next()) {
            json.append(json.length() > 1 ? ",{" : "{");
            for (int column = 1; column <= rows.getMetaData().getColumnCount(); column++) {
                String value = rows.getString(column);
                json.append(column > 1 ? "," : "").append(quote(rows.getMetaData().getColumnLabel(column)))
                        .append(':').append(quote(value == null ? "NULL" : value));
            }
            json.append('}');
        }
        return json.append(']').toString();
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + '"';
    }
}
