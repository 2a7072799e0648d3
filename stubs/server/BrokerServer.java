// The broker's server stand-in: it answers for the trading server and the market server here.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * A stand-in for the broker's trading server and its market server, which can't be had here. It
 * keeps one account in memory, loaded from account.txt in its folder, with the PDF statements of
 * statements/ beside it, and computes every answer from that state.
 * <ul>
 * <li>POST /api: the trading API. A request is an XML document whose root element is the request
 * and whose children are its msgnum and parameters; the reply's root names its model class.</li>
 * <li>GET /pps: the PPS payment page, a plain page that shows what it was sent.</li>
 * <li>GET /market/top_counter?type=: the market's quotes, top gainers first (JSON).</li>
 * <li>GET /market/news?type=&amp;code=: the headlines of a list or of a stock, newest first (JSON).</li>
 * </ul>
 * Run it from the project's root: {@code java stubs/server/BrokerServer.java 8088 [folder]}.
 */
public final class BrokerServer {
    private final HttpServer http;
    private final Path statementDir;
    private final Map<String, List<String[]>> records = new HashMap<>();
    private final List<String[]> cashIo = new ArrayList<>();
    private final Map<String, BigDecimal> cash = new LinkedHashMap<>();

    public BrokerServer(Path folder, int port) throws IOException {
        for (String line : Files.readAllLines(folder.resolve("account.txt"), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                String[] fields = line.split("\\|", -1);
                records.computeIfAbsent(fields[0], k -> new ArrayList<>()).add(fields);
            }
        }
        for (String[] each : list("cash")) {
            cash.put(each[1], new BigDecimal(each[2]));
        }
        cashIo.addAll(list("io"));
        statementDir = folder.resolve("statements");
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/api", this::api);
        http.createContext("/pps", this::pps);
        http.createContext("/market/top_counter", this::topCounter);
        http.createContext("/market/news", this::news);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        BrokerServer server = new BrokerServer(Paths.get(args.length > 1 ? args[1] : "stubs/server"), Integer.parseInt(args[0]));
        System.out.println("Broker server stand-in on http://localhost:" + server.port());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The cash in/out records, each: type, status, currency, amount, time. */
    public synchronized List<String[]> cashIo() {
        return new ArrayList<>(cashIo);
    }

    private List<String[]> list(String kind) {
        return records.getOrDefault(kind, new ArrayList<>());
    }

    private String[] account() {
        return list("account").get(0);
    }

    private synchronized void api(HttpExchange exchange) throws IOException {
        Element request;
        try {
            request = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
        } catch (Exception e) {
            send(exchange, 400, "text/plain", "unreadable request");
            return;
        }
        Map<String, String> in = new HashMap<>();
        for (Node node = request.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                in.put(node.getNodeName(), node.getTextContent());
            }
        }
        Xml out;
        switch (request.getTagName()) {
            case "user_setting_enq":
                out = new Xml("user_setting_enq_response", in)
                        .add("UrlMobilePPS", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/pps")
                        .add("securities_mode", account()[3]).add("credit_limit_code", account()[4])
                        .add("exchanges", account()[2]).add("alert_message", account()[5]);
                break;
            case "bank_master_enq":
                out = new Xml("bank_master_enq_response", in);
                for (String[] bank : list("bank")) {
                    out.open("bank").add("bank_code", bank[1]).add("bank_name", bank[2]).add("ccy", bank[3]).add("bank_acc", bank[4]).close("bank");
                }
                break;
            case "client_bank_acc_enq":
                out = new Xml("client_bank_acc_enq_response", in);
                for (String[] acc : list("client_bank")) {
                    out.open("bank_accs").add("payee_bank_code", acc[1]).add("payee_bank_acc", acc[2]).add("ccy", acc[3]).close("bank_accs");
                }
                break;
            case "client_ccy_enq":
                out = new Xml("client_ccy_enq_response", in);
                for (String[] ccy : list("ccy")) {
                    out.open("ccys").add("ccy", ccy[1]).add("rate", ccy[2]).close("ccys");
                }
                break;
            case "show_ccy_enq":
                out = new Xml("show_ccy_enq_response", in).add("ccy", in.get("ccy"));
                if (cash.containsKey(in.get("ccy"))) {
                    out.add("ledger_bal", money(cash.get(in.get("ccy")))).add("max_withdrawal_bal", money(maxWithdrawal(in.get("ccy"))));
                }
                break;
            case "maximum_withdraw_balance_enq":
                out = new Xml("maximum_withdraw_balance_response", in).add("ccy", in.get("ccy"));
                if (cash.containsKey(in.get("ccy"))) {
                    out.add("balance", money(maxWithdrawal(in.get("ccy"))));
                }
                break;
            case "cash_transfer":
                out = cashTransfer(in);
                break;
            case "withdrawal":
                out = withdrawal(in);
                break;
            case "cash_io_enq":
                out = new Xml("cash_io_enq_response", in);
                for (String[] io : cashIo) {
                    out.open("records").add("io_type", io[1]).add("status", io[2]).add("ccy", io[3]).add("amount", io[4]).add("time", io[5]).close("records");
                }
                break;
            case "mobile_daily_statement_enq":
                out = new Xml("mobile_daily_statement_enq_response", in);
                List<String> paths = statementPaths();
                if (!paths.isEmpty()) {
                    out.add("daily_statement_dateStr", paths.stream().map(p -> p.substring("statements/".length(), p.length() - ".pdf".length())).collect(Collectors.joining("%%")))
                            .add("daily_statement_pathStr", String.join("%%", paths));
                }
                break;
            case "gen_mobile_daily_statement_enq":
                if (!statementPaths().contains(in.get("path"))) {
                    send(exchange, 404, "text/plain", "no such statement");
                    return;
                }
                StringBuilder hex = new StringBuilder();
                for (byte b : Files.readAllBytes(statementDir.getParent().resolve(in.get("path")))) {
                    hex.append(String.format("%02x", b));
                }
                out = new Xml("gen_mobile_daily_statement_enq_response", in).add("hexStr", hex.toString());
                break;
            case "portfolio_enq":
                out = portfolio(in);
                break;
            default:
                send(exchange, 400, "text/plain", "unknown request " + request.getTagName());
                return;
        }
        send(exchange, 200, "text/xml; charset=UTF-8", out.toString());
    }

    /** A deposit: recorded as pending unless its amount or the broker's bank account is wrong. */
    private Xml cashTransfer(Map<String, String> in) {
        BigDecimal amount = amount(in.get("amount"));
        String[] bankInfo = in.getOrDefault("bank_info", "").split(":", -1);
        boolean knownBank = bankInfo.length == 3 && list("bank").stream()
                .anyMatch(b -> b[1].equals(bankInfo[0]) && b[3].equals(bankInfo[1]) && b[4].equals(bankInfo[2]));
        if (amount == null || amount.signum() <= 0) {
            return status(in, 1);
        }
        if (!knownBank) {
            return status(in, 2);
        }
        cashIo.add(new String[]{"io", "DEPOSIT", "PENDING", in.get("ccy"), money(amount), now()});
        return status(in, 0);
    }

    /** A withdrawal: recorded as pending when it is no more than the maximum withdrawal. */
    private Xml withdrawal(Map<String, String> in) {
        BigDecimal amount = amount(in.get("amount"));
        if (amount == null || amount.signum() <= 0 || !cash.containsKey(in.get("ccy")) || amount.compareTo(maxWithdrawal(in.get("ccy"))) > 0) {
            return status(in, 1);
        }
        cashIo.add(new String[]{"io", "WITHDRAWAL", "PENDING", in.get("ccy"), money(amount), now()});
        return status(in, 0);
    }

    private static Xml status(Map<String, String> in, int status) {
        return new Xml("response", in).add("status", String.valueOf(status));
    }

    /** The ledger balance less the pending withdrawals in that currency. */
    private BigDecimal maxWithdrawal(String ccy) {
        BigDecimal max = cash.get(ccy);
        for (String[] io : cashIo) {
            if (io[1].equals("WITHDRAWAL") && io[2].equals("PENDING") && io[3].equals(ccy)) {
                max = max.subtract(new BigDecimal(io[4]));
            }
        }
        return max;
    }

    /** The portfolio: holdings at quantity x price, cash in each currency and in the base one. */
    private Xml portfolio(Map<String, String> in) {
        BigDecimal marketValue = BigDecimal.ZERO;
        BigDecimal marginValue = BigDecimal.ZERO;
        Xml out = new Xml("portfolio_response", in);
        for (String[] h : list("holding")) {
            BigDecimal value = new BigDecimal(h[7]).multiply(new BigDecimal(h[6]));
            marketValue = marketValue.add(value);
            marginValue = marginValue.add(value.multiply(new BigDecimal(h[8])));
            out.open("products").add("product_code", h[1]).add("exchange_code", h[2]).add("product_name_en", h[3])
                    .add("product_name_zh", h[4]).add("product_group", h[5]).add("qty", h[6]).add("price", h[7])
                    .add("mkt_value", money(value)).close("products");
        }
        BigDecimal totalCash = BigDecimal.ZERO;
        BigDecimal pending = BigDecimal.ZERO;
        for (Map.Entry<String, BigDecimal> each : cash.entrySet()) {
            totalCash = totalCash.add(toBase(each.getKey(), each.getValue()));
            pending = pending.add(toBase(each.getKey(), each.getValue().subtract(maxWithdrawal(each.getKey()))));
            out.open("cash_pos").add("ccy", each.getKey()).add("amt", money(each.getValue())).close("cash_pos");
        }
        for (String[] limit : list("limit")) {
            out.open("limits").add("limit_code", limit[1]).add("limit_value", limit[2]).close("limits");
        }
        BigDecimal availableCash = totalCash.subtract(pending);
        return out.add("client_acc_code", account()[1]).add("total_cash", money(totalCash))
                .add("total_avail_cash", money(availableCash)).add("total_mkt_value", money(marketValue))
                .add("total_margin_value", money(marginValue)).add("total_portfolio_value", money(marketValue.add(totalCash)))
                .add("used_pp", money(pending)).add("avail_pp_e", money(availableCash.add(marginValue)));
    }

    private BigDecimal toBase(String ccy, BigDecimal amount) {
        for (String[] each : list("ccy")) {
            if (each[1].equals(ccy)) {
                return amount.divide(new BigDecimal(each[2]), 2, RoundingMode.HALF_UP);
            }
        }
        return amount;
    }

    private List<String> statementPaths() throws IOException {
        if (!Files.isDirectory(statementDir)) {
            return new ArrayList<>();
        }
        try (Stream<Path> files = Files.list(statementDir)) {
            return files.map(f -> f.getFileName().toString()).filter(n -> n.matches("\\d{8}\\.pdf"))
                    .sorted(Comparator.reverseOrder()).map(n -> "statements/" + n).collect(Collectors.toList());
        }
    }

    private void pps(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        send(exchange, 200, "text/html; charset=UTF-8", "<html><body><h1>PPS payment</h1><p>Currency: "
                + Xml.escape(query.get("currency")) + "</p><p>Amount (hundredths): " + Xml.escape(query.get("amount")) + "</p></body></html>");
    }

    /** The quotes of a market type, the highest change % first. */
    private void topCounter(HttpExchange exchange) throws IOException {
        String type = query(exchange).getOrDefault("type", "0");
        List<String> quotes = list("quote").stream().filter(q -> q[1].equals(type))
                .sorted(Comparator.comparing((String[] q) -> changePercent(q)).reversed())
                .map(q -> {
                    BigDecimal change = new BigDecimal(q[6]).subtract(new BigDecimal(q[7]));
                    return "{" + json("ticker", q[2]) + "," + json("market", q[3]) + "," + json("bid", q[4]) + ","
                            + json("ask", q[5]) + "," + json("last", q[6]) + "," + json("change", change.toPlainString()) + ","
                            + json("change_percent", changePercent(q).toPlainString()) + "}";
                }).collect(Collectors.toList());
        send(exchange, 200, "application/json", "[" + String.join(",", quotes) + "]");
    }

    private static BigDecimal changePercent(String[] quote) {
        BigDecimal previous = new BigDecimal(quote[7]);
        return new BigDecimal(quote[6]).subtract(previous).multiply(BigDecimal.valueOf(100)).divide(previous, 2, RoundingMode.HALF_UP);
    }

    /** The news of a list (Latest and Company take every list), of one stock when a code is given. */
    private void news(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        String type = query.getOrDefault("type", "Latest");
        String code = query.get("code");
        List<String> news = list("news").stream()
                .filter(n -> type.equals("Latest") || type.equals("Company") || n[1].equals(type))
                .filter(n -> code == null || n[2].equals(code))
                .sorted(Comparator.comparing((String[] n) -> n[3]).reversed())
                .map(n -> "{" + json("code", n[2]) + "," + json("time", n[3]) + "," + json("headline", n[4]) + "}")
                .collect(Collectors.toList());
        send(exchange, 200, "application/json", "[" + String.join(",", news) + "]");
    }

    private static String json(String name, String value) {
        return "\"" + name + "\":\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static BigDecimal amount(String text) {
        try {
            return new BigDecimal(text.replace(",", "").trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(new Date());
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A reply document, which echoes the request's msgnum. */
    private static final class Xml {
        private final StringBuilder text = new StringBuilder();
        private final String root;

        Xml(String root, Map<String, String> request) {
            this.root = root;
            text.append('<').append(root).append('>');
            add("msgnum", request.get("msgnum"));
        }

        Xml add(String name, String value) {
            text.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
            return this;
        }

        Xml open(String name) {
            text.append('<').append(name).append('>');
            return this;
        }

        Xml close(String name) {
            text.append("</").append(name).append('>');
            return this;
        }

        static String escape(String value) {
            return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        }

        @Override
        public String toString() {
            return text + "</" + root + ">";
        }
    }
}
