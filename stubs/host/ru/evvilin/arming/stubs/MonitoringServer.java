/*
 * Stand-in for the monitoring server, which can't be had here. A small HTTP server on a loopback
 * port answers the app's form POSTs to /app/<name> with JSON, from a data file given to it (users
 * with their company, jobs, objects with events, zones, partitions, responsible persons and
 * characteristics; see stubs/monitoring-data.json). Every call checks the login and the MD5 of
 * the password; what the app changes (read marks, job status, equipment data) is kept in memory
 * while it runs.
 */
package ru.evvilin.arming.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MonitoringServer {
    private static final String UNSET = "0000-00-00 00:00";
    private static final String[] JOB_FIELDS = {"datetime", "object", "type", "contact", "engineer_run",
            "comment", "requires_an_object_run", "comment_run", "datetime_start_run", "datetime_stop_run",
            "engineer_comment", "status_read", "control_panel", "sim1", "sim2", "c_radio", "c_eth",
            "c_gprs", "c_gsm", "c_sms"};
    private static final String[] INFO_FIELDS = {"control_panel", "sim1", "sim2", "c_radio", "c_eth",
            "c_gprs", "c_gsm", "c_sms"};
    private static final String[] EVENT_FIELDS = {"EventCode", "EventClassName", "PartNumber", "ZoneUser",
            "EventDesc", "SignalLevel", "RChannelName"};

    private final HttpServer http;
    private final AtomicInteger requests = new AtomicInteger();
    private JSONObject data;
    private volatile Map<String, String> lastForm;

    public MonitoringServer(String dataFile) throws IOException, JSONException {
        this(dataFile, 0);
    }

    /** Port 0 takes a free one. */
    public MonitoringServer(String dataFile, int port) throws IOException, JSONException {
        load(dataFile);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/app/", this::handle);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** Requests received since the data was last loaded. */
    public int getRequestCount() {
        return requests.get();
    }

    /** The form of the last request received. */
    public Map<String, String> getLastForm() {
        return lastForm;
    }

    /** Replaces the data with the file's, forgetting what the app changed. */
    public synchronized void load(String dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        requests.set(0);
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        String name = exchange.getRequestURI().getPath().substring("/app/".length());
        JSONObject answer;
        try {
            Map<String, String> form = parseForm(exchange.getRequestBody());
            lastForm = form;
            synchronized (this) {
                answer = answer(name, form);
            }
        } catch (JSONException | ParseException e) {
            answer = fail("Неверный запрос: " + e.getMessage());
        }
        byte[] body = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(bytes.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private JSONObject answer(String name, Map<String, String> form) throws JSONException, ParseException {
        switch (name) {
            case "login": case "list_app_job": case "list_app_run": case "get_app_info":
            case "set_status_app_job": case "set_info":
            case "rep_event": case "rep_zone": case "rep_part": case "rep_resp": case "sc_charact":
                break;
            default:
                return null;
        }
        JSONObject user = user(form.get("login"), form.get("password"));
        if (user == null) {
            return fail("Неверный логин или пароль");
        }
        switch (name) {
            case "login":
                return login(user);
            case "list_app_job":
                return listJobs(user, false);
            case "list_app_run":
                return listJobs(user, true);
            case "rep_event":
                return events(form);
            case "rep_zone":
                return objectList(form, "zone");
            case "rep_part":
                return objectList(form, "part");
            case "rep_resp":
                return objectList(form, "resp");
            case "sc_charact":
                return objectList(form, "charact");
        }
        JSONObject job = job(user, form.get("id_app"));
        if (job == null) {
            return fail("Заявка № " + form.get("id_app") + " не найдена");
        }
        switch (name) {
            case "get_app_info":
                return jobInfo(job);
            case "set_status_app_job":
                return moveJob(job, form.get("status_app"));
            default:
                return saveInfo(job, form);
        }
    }

    private JSONObject user(String login, String passwordMd5) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getString("login").equals(login) && md5(user.getString("password")).equals(passwordMd5)) {
                return user;
            }
        }
        return null;
    }

    private static JSONObject login(JSONObject user) throws JSONException {
        JSONObject answer = ok();
        answer.put("sid", Long.toHexString(System.nanoTime()));
        for (String key : new String[]{"name", "email", "phone", "company_name", "company_address", "company_lat", "company_lon"}) {
            answer.put(key, user.getString(key));
        }
        return answer;
    }

    // Open jobs (status 0 or 1) with the read / unread counts, or the completed ones (status 2)
    private JSONObject listJobs(JSONObject user, boolean completed) throws JSONException {
        JSONArray list = new JSONArray();
        int read = 0;
        int unread = 0;
        JSONArray jobs = data.getJSONArray("jobs");
        for (int i = 0; i < jobs.length(); i++) {
            JSONObject job = jobs.getJSONObject(i);
            if (!job.getString("login").equals(user.getString("login")) || (job.getInt("status_app") == 2) != completed) {
                continue;
            }
            JSONObject object = object(job.getString("object"));
            JSONObject item = new JSONObject();
            item.put("id_app", job.getInt("id_app"));
            item.put("datetime", job.getString("datetime"));
            item.put("object", job.getString("object"));
            item.put("name", object.getString("name"));
            item.put("address", object.getString("address"));
            if (!completed) {
                item.put("status_app", job.getInt("status_app"));
                item.put("status_read", job.getString("status_read"));
                if (job.getString("status_read").equals("true")) read++;
                else unread++;
            }
            list.put(item);
        }
        JSONObject answer = ok().put("list_app", list);
        if (!completed) {
            answer.put("count_true", String.valueOf(read)).put("count_false", String.valueOf(unread));
        }
        return answer;
    }

    private JSONObject job(JSONObject user, String idApp) throws JSONException {
        JSONArray jobs = data.getJSONArray("jobs");
        for (int i = 0; i < jobs.length(); i++) {
            JSONObject job = jobs.getJSONObject(i);
            if (String.valueOf(job.getInt("id_app")).equals(idApp) && job.getString("login").equals(user.getString("login"))) {
                return job;
            }
        }
        return null;
    }

    // Opening a job marks it read
    private JSONObject jobInfo(JSONObject job) throws JSONException {
        job.put("status_read", "true");
        JSONObject object = object(job.getString("object"));
        JSONObject answer = ok().put("id_app", String.valueOf(job.getInt("id_app")));
        for (String key : JOB_FIELDS) {
            answer.put(key, job.optString(key, key.startsWith("datetime_") ? UNSET : ""));
        }
        for (String key : new String[]{"name", "address", "lat", "lon"}) {
            answer.put(key, object.getString(key));
        }
        return answer.put("status_app", job.getInt("status_app"));
    }

    // start_job moves 0 to 1, end_job moves 1 to 2; any other move is refused
    private static JSONObject moveJob(JSONObject job, String move) throws JSONException {
        int status = job.getInt("status_app");
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date());
        if ("start_job".equals(move)) {
            if (status != 0) {
                return fail(status == 1 ? "Заявка уже в работе" : "Заявка уже выполнена");
            }
            job.put("status_app", 1).put("datetime_start_run", now);
            return ok().put("msg", "Работа на объекте начата").put("status_app", 1).put("datetime", now);
        }
        if ("end_job".equals(move)) {
            if (status != 1) {
                return fail(status == 0 ? "Работа по заявке не начата" : "Заявка уже выполнена");
            }
            job.put("status_app", 2).put("datetime_stop_run", now);
            return ok().put("msg", "Работа на объекте завершена").put("status_app", 2).put("datetime", now);
        }
        return fail("Неизвестное действие: " + move);
    }

    private static JSONObject saveInfo(JSONObject job, Map<String, String> form) throws JSONException {
        for (String key : INFO_FIELDS) {
            job.put(key, form.getOrDefault(key, ""));
        }
        job.put("engineer_comment", form.getOrDefault("comment", ""));
        return ok().put("msg", "Данные по заявке сохранены");
    }

    private JSONObject object(String number) throws JSONException {
        JSONArray objects = data.getJSONArray("objects");
        for (int i = 0; i < objects.length(); i++) {
            if (objects.getJSONObject(i).getString("number").equals(number)) {
                return objects.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject objectList(Map<String, String> form, String key) throws JSONException {
        JSONObject object = object(form.get("number_object"));
        if (object == null) {
            return fail("Объект № " + form.get("number_object") + " не найден");
        }
        return ok().put(key, object.optJSONArray(key) != null ? object.getJSONArray(key) : new JSONArray());
    }

    // The object's events in the period, newest first; test events only when asked for, and with
    // checkedPartNumber only the events that name a partition
    private JSONObject events(Map<String, String> form) throws JSONException, ParseException {
        JSONObject object = object(form.get("number_object"));
        if (object == null) {
            return fail("Объект № " + form.get("number_object") + " не найден");
        }
        SimpleDateFormat stored = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.ROOT);
        SimpleDateFormat asked = new SimpleDateFormat("dd.MM.yyyy H:mm", Locale.ROOT);
        SimpleDateFormat day = new SimpleDateFormat("dd.MM.yyyy", Locale.ROOT);
        SimpleDateFormat weekday = new SimpleDateFormat("EEEE", new Locale("ru"));
        SimpleDateFormat time = new SimpleDateFormat("HH:mm", Locale.ROOT);
        String fromText = form.getOrDefault("DateTimeFrom", "");
        String toText = form.getOrDefault("DateTimeTo", "");
        Date from = fromText.isEmpty() ? null : asked.parse(fromText);
        Date to = toText.isEmpty() ? null : asked.parse(toText);
        boolean tests = "true".equals(form.get("checkedTest"));
        boolean partsOnly = "true".equals(form.get("checkedPartNumber"));

        List<Map.Entry<Date, JSONObject>> found = new ArrayList<>();
        JSONArray events = object.optJSONArray("event") != null ? object.getJSONArray("event") : new JSONArray();
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            Date when = stored.parse(event.getString("DateTime"));
            if ((from != null && when.before(from)) || (to != null && when.after(to))
                    || (!tests && event.optString("EventClassName").contains("Тест"))
                    || (partsOnly && event.optString("PartNumber").trim().isEmpty())) {
                continue;
            }
            JSONObject item = new JSONObject();
            item.put("date_event", day.format(when));
            item.put("date_weekday", weekday.format(when));
            item.put("time_event", time.format(when));
            item.put("DateTime", event.getString("DateTime"));
            for (String key : EVENT_FIELDS) {
                item.put(key, event.optString(key));
            }
            found.add(new AbstractMap.SimpleEntry<>(when, item));
        }
        found.sort(Map.Entry.<Date, JSONObject>comparingByKey().reversed());
        JSONArray newestFirst = new JSONArray();
        for (Map.Entry<Date, JSONObject> entry : found) {
            newestFirst.put(entry.getValue());
        }
        return ok().put("Name_obj", object.getString("name")).put("Address_obj", object.getString("address"))
                .put("event", newestFirst);
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("app", true);
    }

    private static JSONObject fail(String msg) {
        try {
            return new JSONObject().put("app", false).put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
