/*
 * Stand-in for the claims server the app talks to (the real one can't be had here). It runs on the
 * JDK's HTTP server, on loopback only, and keeps its state in memory, loaded at start from
 * stubs/claims-server-data.json (never written back). This file is the one place its routes are defined.
 *
 *   GET  /api/version                      -> {"version"}                       (no token)
 *   POST /api/token                        {UserName, Password} -> token        (no token)
 *   POST /api/account/forgot-password      {UserName} -> {Message}              (no token)
 *   GET  /api/employee                     -> employee record
 *   POST /api/account/change-password      {CurrentPassword, NewPassword, ConfirmPassword} -> {Message}
 *   POST /api/account/push-token           {Token} -> {Message}
 *   GET  /api/claims/eligible-expenses     -> [{Key: plan, Value: [{Key, Value}]}]
 *   GET  /api/claims/history               ?plan=&from=&to=&skip=&take= -> {ClaimDetails, TotalCount}
 *   POST /api/claims                       {PlanType, Employer, EmployeeName, Claims[]} -> account figures + survey flags
 *   POST /api/survey                       {SatisfactionLevel} -> {Message}
 *   POST /api/survey/opt-out               -> {Message}
 *   GET  /api/claims/{id}/document         -> the receipt's bytes, or a PDF made from the claim
 *
 * Errors answer {"Message"} with 400, 401 (missing, unknown or expired token), 403 or 404.
 * Run: java -cp <classes>:<gson.jar> claimsserver.ClaimsServer [port] [dataFile]
 */
package claimsserver;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClaimsServer {

    /** Minimum app version; above the app's 6.7 on purpose, so the app's expiry check stays in force. Not configurable. */
    private static final double MIN_APP_VERSION = 6.8;
    private static final String[] PLANS = {"PHSP", "CCW"};
    private static final String[] ACCOUNT_NAMES = {"Hsa", "Wellness"};
    private static final DateTimeFormatter EXPIRES_FORMAT = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
    private static final DateTimeFormatter CLAIM_DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final DateTimeFormatter[] INPUT_DATE_FORMATS = {DateTimeFormatter.ofPattern("d MMMM, yyyy", Locale.US),
            DateTimeFormatter.ISO_LOCAL_DATE, DateTimeFormatter.ofPattern("d/M/yyyy")};
    private static final Pattern DOCUMENT_PATH = Pattern.compile("/api/claims/(\\d+)/document");
    private static final Gson GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).disableHtmlEscaping().create();

    // region data file model (field names map to UpperCamelCase keys)
    static class Data {
        long tokenLifetimeSeconds;
        Map<String, List<KeyValue>> expenseTypes;
        List<Company> companies;
        List<Employee> employees;
    }

    static class KeyValue {
        String key, value;
    }

    static class Company {
        String id, name;
        boolean hasAnyActiveCIProducts, hasAnyActiveDSIProducts, hasPFA, hasPhspComponent, hasWellnessComponent;
    }

    static class Employee {
        String userName, password, firstName, lastName, email, companyId;
        double currentYearLimit, hsaWalletAmount, wellnessWalletAmount, rspWalletAmount;
        Map<String, Double> allowances;
        String survey; // Pending, Answered or OptedOut
        boolean surveyMandatory;
        List<ClaimRecord> claims;
        transient String pushToken, surveyAnswer;
    }

    static class ClaimRecord {
        int claimId, daysAgo;
        String plan, expenseType, patientName, status; // status CMP completed, PND pending, DEC declined
        double amount;
        transient LocalDateTime date, submitted;
        transient byte[] receipt;
        transient String employer, employeeName;
    }

    /** One answer: status, content type and bytes. */
    record Answer(int status, String contentType, byte[] body) {
    }

    record Login(Employee employee, long expiresAt) {
    }
    // endregion

    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final Data data;
    private final Map<String, Login> tokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextClaimId;

    private ClaimsServer(int port, String dataFile) throws IOException {
        data = GSON.fromJson(Files.readString(Paths.get(dataFile)), Data.class);
        LocalDate today = LocalDate.now();
        for (Employee employee : data.employees) {
            if (employee.claims == null)
                employee.claims = new ArrayList<>();
            for (ClaimRecord claim : employee.claims) {
                claim.date = today.minusDays(claim.daysAgo).atTime(10, 30);
                nextClaimId = Math.max(nextClaimId, claim.claimId + 1);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts on 127.0.0.1 (port 0 = any free port) with the users and claims of dataFile. */
    public static ClaimsServer start(int port, String dataFile) {
        try {
            return new ClaimsServer(port, dataFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String dataFile = args.length > 1 ? args[1] : "stubs/claims-server-data.json";
        System.out.println("Claims server stand-in listening on " + start(port, dataFile).url());
    }

    private void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                answer = route(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                        query(exchange.getRequestURI().getRawQuery()), body, exchange.getRequestHeaders().getFirst("Authorization"));
            }
        } catch (RuntimeException e) {
            answer = message(500, "The server could not handle the request: " + e);
        }
        exchange.getResponseHeaders().set("Content-Type", answer.contentType());
        exchange.sendResponseHeaders(answer.status(), answer.body().length == 0 ? -1 : answer.body().length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body());
        }
    }

    private Answer route(String method, String path, Map<String, String> query, String body, String authorization) {
        String call = method + " " + path;
        switch (call) {
            case "GET /api/version": {
                JsonObject version = new JsonObject();
                version.addProperty("version", MIN_APP_VERSION);
                return json(version);
            }
            case "POST /api/token":
                return token(parse(body));
            case "POST /api/account/forgot-password":
                return forgotPassword(parse(body));
        }
        String token = authorization == null ? "" : authorization.replaceFirst("(?i)^bearer\\s+", "").trim();
        Login login = tokens.get(token);
        if (login == null)
            return message(401, "Authorization has been denied for this request.");
        if (login.expiresAt() <= System.currentTimeMillis()) {
            tokens.remove(token);
            return message(401, "Your session has expired. Please log in again.");
        }
        Employee employee = login.employee();
        Matcher document = DOCUMENT_PATH.matcher(path);
        if (method.equals("GET") && document.matches())
            return document(employee, Integer.parseInt(document.group(1)));
        switch (call) {
            case "GET /api/employee":
                return json(employeeRecord(employee));
            case "POST /api/account/change-password":
                return changePassword(employee, parse(body));
            case "POST /api/account/push-token": {
                String pushToken = str(parse(body), "Token");
                employee.pushToken = pushToken.isEmpty() ? null : pushToken;
                return message(200, pushToken.isEmpty() ? "Push notification token cleared." : "Push notification token saved.");
            }
            case "GET /api/claims/eligible-expenses":
                return eligibleExpenses(employee);
            case "GET /api/claims/history":
                return history(employee, query);
            case "POST /api/claims":
                return upload(employee, parse(body));
            case "POST /api/survey": {
                String level = str(parse(body), "SatisfactionLevel");
                if (level.isEmpty())
                    return message(400, "Please choose an answer.");
                employee.surveyAnswer = level;
                employee.survey = "Answered";
                return message(200, "Thank you for participating in the survey");
            }
            case "POST /api/survey/opt-out":
                if (employee.surveyMandatory)
                    return message(400, "This survey is mandatory and can't be opted out of.");
                employee.survey = "OptedOut";
                return message(200, "You will not be asked to take the survey again.");
            default:
                return message(404, "No such request: " + call);
        }
    }

    // region handlers
    private Answer token(JsonObject body) {
        Employee employee = findEmployee(str(body, "UserName"));
        if (employee == null || !employee.password.equals(str(body, "Password")))
            return message(400, "The user name or password is incorrect.");
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        long now = System.currentTimeMillis(), expiresAt = now + data.tokenLifetimeSeconds * 1000;
        tokens.put(token, new Login(employee, expiresAt));
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", token);
        answer.addProperty("token_type", "bearer");
        answer.addProperty("expires_in", data.tokenLifetimeSeconds);
        answer.addProperty("userName", employee.userName);
        answer.addProperty(".issued", EXPIRES_FORMAT.format(Instant.ofEpochMilli(now).atZone(ZoneOffset.UTC)));
        answer.addProperty(".expires", EXPIRES_FORMAT.format(Instant.ofEpochMilli(expiresAt).atZone(ZoneOffset.UTC)));
        return json(answer);
    }

    /** No mail goes out: the stand-in only answers what the real server would say. */
    private Answer forgotPassword(JsonObject body) {
        Employee employee = findEmployee(str(body, "UserName"));
        if (employee == null)
            return message(404, "We could not find an account with that user name.");
        String email = employee.email;
        String masked = email.charAt(0) + "***" + email.substring(email.indexOf('@'));
        return message(200, "Instructions to reset your password have been sent to " + masked + ".");
    }

    private Answer changePassword(Employee employee, JsonObject body) {
        String newPassword = str(body, "NewPassword");
        if (!employee.password.equals(str(body, "CurrentPassword")))
            return message(400, "The current password is incorrect.");
        if (!newPassword.equals(str(body, "ConfirmPassword")))
            return message(400, "The new password and confirmation password do not match.");
        if (newPassword.length() < 6)
            return message(400, "The new password must be at least 6 characters long.");
        if (newPassword.equals(employee.password))
            return message(400, "The new password must be different from the current one.");
        employee.password = newPassword;
        return message(200, "Your password has been changed successfully.");
    }

    private JsonObject employeeRecord(Employee employee) {
        JsonObject record = new JsonObject();
        record.addProperty("UserName", employee.userName);
        record.addProperty("FirstName", employee.firstName);
        record.addProperty("LastName", employee.lastName);
        record.addProperty("Email", employee.email);
        record.add("Company", GSON.toJsonTree(company(employee)));
        record.addProperty("CurrentYearLimit", employee.currentYearLimit);
        record.addProperty("HsaWalletAmount", employee.hsaWalletAmount);
        record.addProperty("WellnessWalletAmount", employee.wellnessWalletAmount);
        record.addProperty("RspWalletAmount", employee.rspWalletAmount);
        addAccounts(record, employee);
        return record;
    }

    /**
     * Per plan, over the claims submitted this year: CMP ones are claimed, PND ones pending, and
     * available is the allowance less both (never below 0).
     */
    private void addAccounts(JsonObject record, Employee employee) {
        for (int i = 0; i < PLANS.length; i++) {
            double claimed = yearTotal(employee, PLANS[i], "CMP"), pending = yearTotal(employee, PLANS[i], "PND");
            record.addProperty("CurrentYearTotal" + ACCOUNT_NAMES[i] + "AvailableAmount", round(available(employee, PLANS[i])));
            record.addProperty("CurrentYearTotal" + ACCOUNT_NAMES[i] + "ClaimsAmount", round(claimed));
            record.addProperty("CurrentYear" + ACCOUNT_NAMES[i] + "PendingAmount", round(pending));
        }
    }

    private double available(Employee employee, String plan) {
        if (!hasPlan(company(employee), plan))
            return 0;
        double allowance = employee.allowances.getOrDefault(plan, 0.0);
        return Math.max(0, allowance - yearTotal(employee, plan, "CMP") - yearTotal(employee, plan, "PND"));
    }

    private double yearTotal(Employee employee, String plan, String status) {
        int year = LocalDate.now().getYear();
        double total = 0;
        for (ClaimRecord claim : employee.claims)
            if (claim.plan.equals(plan) && claim.status.equals(status)
                    && (claim.submitted != null ? claim.submitted : claim.date).getYear() == year)
                total += claim.amount;
        return total;
    }

    /** Only the plans the employee's company has. */
    private Answer eligibleExpenses(Employee employee) {
        JsonArray answer = new JsonArray();
        for (String plan : PLANS)
            if (hasPlan(company(employee), plan)) {
                JsonObject entry = new JsonObject();
                entry.addProperty("Key", plan);
                entry.add("Value", GSON.toJsonTree(data.expenseTypes.get(plan)));
                answer.add(entry);
            }
        return json(answer);
    }

    /** The employee's claims of the plan dated from..to (inclusive), newest first, skip/take paged. */
    private Answer history(Employee employee, Map<String, String> query) {
        String plan = query.getOrDefault("plan", "");
        if (!hasPlan(company(employee), plan))
            return message(400, "Your company's plan has no \"" + plan + "\" component.");
        LocalDate from, to;
        int skip, take;
        try {
            from = query.containsKey("from") ? LocalDate.parse(query.get("from")) : LocalDate.MIN;
            to = query.containsKey("to") ? LocalDate.parse(query.get("to")) : LocalDate.MAX;
            skip = Integer.parseInt(query.getOrDefault("skip", "0"));
            take = Integer.parseInt(query.getOrDefault("take", "100"));
        } catch (RuntimeException e) {
            return message(400, "Dates must be yyyy-MM-dd, skip and take whole numbers.");
        }
        if (skip < 0 || take < 0)
            return message(400, "skip and take can't be negative.");
        List<ClaimRecord> found = new ArrayList<>();
        for (ClaimRecord claim : employee.claims)
            if (claim.plan.equals(plan) && !claim.date.toLocalDate().isBefore(from) && !claim.date.toLocalDate().isAfter(to))
                found.add(claim);
        found.sort(Comparator.comparing((ClaimRecord claim) -> claim.date).thenComparingInt(claim -> claim.claimId).reversed());
        JsonArray details = new JsonArray();
        for (ClaimRecord claim : found.subList(Math.min(skip, found.size()), (int) Math.min((long) skip + take, found.size()))) {
            JsonObject row = new JsonObject();
            row.addProperty("ClaimId", claim.claimId);
            row.addProperty("Status", claim.status);
            row.addProperty("PlanType", claim.plan);
            row.addProperty("ExpenseTypeKey", claim.expenseType);
            row.addProperty("ExpenseType", expenseTypeName(claim.plan, claim.expenseType));
            row.addProperty("PatientName", claim.patientName);
            row.addProperty("Amount", round(claim.amount));
            row.addProperty("Date", CLAIM_DATE_FORMAT.format(claim.date));
            details.add(row);
        }
        JsonObject answer = new JsonObject();
        answer.add("ClaimDetails", details);
        answer.addProperty("TotalCount", found.size());
        return json(answer);
    }

    /** Records each claim with its receipt as pending (PND), which moves its amount from available to pending. */
    private Answer upload(Employee employee, JsonObject body) {
        Company company = company(employee);
        String plan = str(body, "PlanType");
        if (!company.hasPFA)
            return message(403, "Your company's plan does not include online claims.");
        if (!hasPlan(company, plan))
            return message(400, "Your company's plan has no \"" + plan + "\" component.");
        JsonArray claims = body.has("Claims") && body.get("Claims").isJsonArray() ? body.getAsJsonArray("Claims") : new JsonArray();
        if (claims.isEmpty())
            return message(400, "There are no claims to submit.");
        List<ClaimRecord> added = new ArrayList<>();
        for (int i = 0; i < claims.size(); i++) {
            JsonObject item = claims.get(i).isJsonObject() ? claims.get(i).getAsJsonObject() : new JsonObject();
            ClaimRecord claim = new ClaimRecord();
            claim.plan = plan;
            claim.status = "PND";
            claim.patientName = str(item, "PatientName");
            claim.expenseType = str(item, "ExpenseType");
            claim.date = parseDate(str(item, "Date"));
            claim.submitted = LocalDateTime.now();
            claim.employer = str(body, "Employer");
            claim.employeeName = str(body, "EmployeeName");
            String problem = null;
            try {
                claim.amount = Double.parseDouble(str(item, "Amount"));
                claim.receipt = Base64.getMimeDecoder().decode(str(item, "Receipt"));
            } catch (IllegalArgumentException e) {
                problem = "the amount or the receipt can't be read";
            }
            if (problem == null && claim.patientName.isEmpty())
                problem = "the patient name is missing";
            else if (problem == null && expenseTypeName(plan, claim.expenseType) == null)
                problem = "\"" + claim.expenseType + "\" is not an eligible expense for this plan";
            else if (problem == null && claim.date == null)
                problem = "the date \"" + str(item, "Date") + "\" can't be read";
            else if (problem == null && claim.date.toLocalDate().isAfter(LocalDate.now()))
                problem = "the date is in the future";
            else if (problem == null && !(claim.amount > 0))
                problem = "the amount must be more than $0.00";
            else if (problem == null && claim.receipt.length == 0)
                problem = "the receipt is missing";
            if (problem != null)
                return message(400, "Claim " + (i + 1) + ": " + problem + ".");
            added.add(claim);
        }
        JsonArray ids = new JsonArray();
        for (ClaimRecord claim : added) {
            claim.claimId = nextClaimId++;
            employee.claims.add(claim);
            ids.add(claim.claimId);
        }
        JsonObject answer = new JsonObject();
        addAccounts(answer, employee);
        boolean pending = "Pending".equals(employee.survey);
        answer.addProperty("ShowSurvey", pending);
        answer.addProperty("IsSurveyMandatory", employee.surveyMandatory);
        answer.addProperty("CanEmployeeTakeSurvey", pending);
        answer.add("ClaimIds", ids);
        answer.addProperty("Message", added.size() + " claim(s) submitted.");
        return json(answer);
    }

    /** The stored receipt of an uploaded claim, else a one-page PDF made from the claim's data. */
    private Answer document(Employee employee, int claimId) {
        for (ClaimRecord claim : employee.claims) {
            if (claim.claimId != claimId)
                continue;
            if (claim.receipt != null)
                return new Answer(200, contentType(claim.receipt), claim.receipt);
            Company company = company(employee);
            return new Answer(200, "application/pdf", pdf(new String[]{"Claim receipt", "",
                    "Claim number: " + claim.claimId,
                    "Employee: " + employee.firstName + " " + employee.lastName,
                    "Employer: " + company.name,
                    "Plan: " + claim.plan,
                    "Patient: " + claim.patientName,
                    "Date: " + claim.date.toLocalDate(),
                    "Expense type: " + expenseTypeName(claim.plan, claim.expenseType),
                    "Amount: $" + String.format(Locale.US, "%.2f", claim.amount),
                    "Status: " + claim.status}));
        }
        return message(404, "There is no claim " + claimId + " for this user.");
    }
    // endregion

    // region helpers
    private Employee findEmployee(String userName) {
        for (Employee employee : data.employees)
            if (employee.userName.equalsIgnoreCase(userName.trim()))
                return employee;
        return null;
    }

    private Company company(Employee employee) {
        for (Company company : data.companies)
            if (company.id.equals(employee.companyId))
                return company;
        throw new IllegalStateException("No company " + employee.companyId);
    }

    private static boolean hasPlan(Company company, String plan) {
        return plan.equals("PHSP") ? company.hasPhspComponent : plan.equals("CCW") && company.hasWellnessComponent;
    }

    private String expenseTypeName(String plan, String key) {
        for (KeyValue type : data.expenseTypes.getOrDefault(plan, List.of()))
            if (type.key.equals(key))
                return type.value;
        return null;
    }

    private static LocalDateTime parseDate(String text) {
        for (DateTimeFormatter format : INPUT_DATE_FORMATS) {
            try {
                return LocalDate.parse(text.trim(), format).atStartOfDay();
            } catch (RuntimeException ignored) {
            }
        }
        return null;
    }

    private static String contentType(byte[] bytes) {
        if (bytes.length > 3 && bytes[0] == '%' && bytes[1] == 'P' && bytes[2] == 'D' && bytes[3] == 'F')
            return "application/pdf";
        if (bytes.length > 3 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G')
            return "image/png";
        if (bytes.length > 1 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8)
            return "image/jpeg";
        return "application/octet-stream";
    }

    /** A minimal one-page PDF (Helvetica, one text line per entry). */
    private static byte[] pdf(String[] lines) {
        StringBuilder text = new StringBuilder("BT /F1 14 Tf 20 TL 60 760 Td\n");
        for (String line : lines)
            text.append('(').append(line.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\")
                    .replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
        text.append("ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets)
            pdf.append(String.format("%010d 00000 n \n", offset));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static double round(double amount) {
        return Math.round(amount * 100) / 100.0;
    }

    private static JsonObject parse(String body) {
        try {
            JsonElement element = JsonParser.parseString(body);
            return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null)
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0)
                    query.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        return query;
    }

    private static Answer json(JsonElement body) {
        return new Answer(200, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Answer message(int status, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("Message", message);
        return new Answer(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }
    // endregion
}
