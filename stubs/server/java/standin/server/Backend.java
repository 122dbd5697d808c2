// Stand-in for the app's backend and Google web services: the app's own API and the test-only driver side.
package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import static standin.server.StandInServer.find;
import static standin.server.StandInServer.list;
import static standin.server.StandInServer.next;
import static standin.server.StandInServer.o;
import static standin.server.StandInServer.remove;
import static standin.server.StandInServer.state;

/**
 * Answers every app call from the state: users and their codes, orders and their driver, favourites, promos,
 * promo codes, help contacts, feedback, ratings, saved cards and payment settings. Order status codes:
 * "0" searching, "2" driver on the way, "1" passenger picked up, "5" paid, "4" cancelled.
 */
class Backend {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");
    private static final DateTimeFormatter BOOKING = DateTimeFormatter.ofPattern("dd MMM yyyy/HH:mm", Locale.ENGLISH);

    static Object handle(StandInServer.Req r) throws JSONException {
        switch (r.path) {
            case "android/daftar": return daftar(r);
            case "android/verify": return verify(r);
            case "android/loginAndroid": return loginAndroid(r);
            case "android/loginKode": return loginKode(r);
            case "android/verify_number": return verifyNumber(r);
            case "firebase/register": return firebaseRegister(r);
            case "android/cek_profile": return cekProfile(r);
            case "android/reset_password": return resetPassword(r);
            case "android/edit_phone": return editPhone(r);
            case "android/promo3": return promo3(r);
            case "android/all_promo": return allPromo(r);
            case "android/detailPromo": return detailPromo(r);
            case "android/contact": return contact();
            case "android/feedback": return feedback(r);
            case "android/tesfavorite": return tesFavorite(r);
            case "android/addFavorite": return addFavorite(r);
            case "android/deleteFavorite": return deleteFavorite(r);
            case "android/harga_tarif": return hargaTarif(r);
            case "android/promo2": return promoCheck(r.q("kode_promo"), toInt(r.q("biaya")), r.q("kode_user"));
            case "android/order": return order(r);
            case "android/pengecekan_order": return pengecekan(r);
            case "android/kirim_ulang_order3": return kirimUlang3(r);
            case "android/kirim_ulang_order2": return kirimUlang2(r);
            case "android/cancel": return cancel(r);
            case "android/detail_booking": return detailBooking(r);
            case "android/booking": return booking(r);
            case "android/history": return history(r);
            case "android/rating": return rating(r);
            case "android/chat": return chat(r);
            case "android/send_chat": return addChat(r, "user");
            case "android/cek_order": return cekOrder(r);
            case "android/kirim_ulang_order": return kirimUlang(r);
            case "Maps/ambil_taksi": return ambilTaksi(r);
            case "android/get_doku": return getDoku(r);
            case "android/get_doku_payment": return getDokuPayment(r);
            case "android/delete_doku": return deleteDoku(r);
            case "paygate/doku_charge": return dokuCharge(r);
            case "stub/driver/take": return driverTake(r);
            case "stub/driver/move": return driverMove(r);
            case "stub/driver/start": return driverStep(r, "2", "1", "Penumpang dijemput");
            case "stub/driver/finish": return driverStep(r, "1", "5", "Perjalanan selesai dan dibayar");
            case "stub/driver/cancel": return driverCancel(r);
            case "stub/driver/chat": return addChat(r, "driver");
            case "stub/code": return stubCode(r);
            case "stub/reset":
                StandInServer.reset();
                return ok("Seed dimuat ulang");
            default: return null;
        }
    }

    private static JSONObject ok(String message) {
        return o("success", "1", "message", message);
    }

    private static JSONObject fail(String message) {
        return o("success", "0", "message", message);
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean in(String s, String... set) {
        for (String x : set) if (x.equals(s)) return true;
        return false;
    }

    private static String rp(int amount) {
        return "Rp " + String.format(Locale.GERMANY, "%,d", amount);
    }

    // ---- account ----

    private static JSONObject user(String email) throws JSONException {
        return find("users", "email", email);
    }

    private static JSONObject userData(StandInServer.Req r, JSONObject u) throws JSONException {
        return o("nama", u.getString("nama"), "email", u.getString("email"), "kode", u.getString("kode"),
                "kodeUser", u.getString("kode"), "kontak", u.getString("kontak"), "image", r.abs(u.getString("image")),
                "jk", u.getString("jk"), "id_user", u.getString("id_user"));
    }

    /** True when the code is the last one the app sent for this user; a code works once. */
    private static boolean useCode(JSONObject u, String kode) throws JSONException {
        if (kode.isEmpty() || !kode.equals(u.optString("kode_verifikasi"))) return false;
        u.put("kode_verifikasi", "");
        return true;
    }

    private static JSONObject daftar(StandInServer.Req r) throws JSONException {
        for (String k : new String[]{"nama", "email", "kontak", "password", "jk"})
            if (r.q(k).isEmpty()) return fail("Data pendaftaran belum lengkap: " + k);
        if (user(r.q("email")) != null) return o("success", "2", "message", "Email sudah terdaftar");
        int id = next("user");
        String kode = String.valueOf(10000 + id);
        state.getJSONArray("users").put(o("id_user", String.valueOf(id), "kode", kode, "nama", r.q("nama"),
                "email", r.q("email"), "kontak", r.q("kontak"), "password", r.q("password"), "jk", r.q("jk"),
                "image", "gambar/user/" + kode + ".png", "verified", false));
        return ok("Pendaftaran berhasil, silakan verifikasi");
    }

    private static JSONObject verify(StandInServer.Req r) throws JSONException {
        String iso = state.getJSONObject("settings").getString("iso");
        JSONObject u = user(r.q("email"));
        if (u == null) return o("success", "0", "message", "Email tidak terdaftar", "kontak", "", "iso", iso);
        if (r.q("kode").isEmpty()) return o("success", "0", "message", "Kode kosong", "kontak", "", "iso", iso);
        String via = r.q("via").isEmpty() ? "sms" : r.q("via");
        u.put("kode_verifikasi", r.q("kode"));
        u.put("via", via);
        return o("success", "1", "message", "Kode verifikasi dikirim lewat " + via, "kontak", u.getString("kontak"), "iso", iso);
    }

    private static JSONObject loginAndroid(StandInServer.Req r) throws JSONException {
        JSONObject u = user(r.q("email"));
        JSONObject res = o("message", "", "data", new JSONArray());
        if (u == null) return res.put("success", "0").put("message", "Email belum terdaftar");
        if (!u.getString("password").equals(r.p.get("password"))) return res.put("success", "3").put("message", "Password salah");
        if (!u.getBoolean("verified")) return res.put("success", "2").put("message", "Akun belum diverifikasi");
        u.put("token", r.q("token"));
        u.put("imei", r.q("imei"));
        return res.put("success", "1").put("message", "Login berhasil").put("data", new JSONArray().put(userData(r, u)));
    }

    private static JSONObject loginKode(StandInServer.Req r) throws JSONException {
        JSONObject u = user(r.q("email"));
        if (u == null || !useCode(u, r.q("kode"))) return o("success", "0", "message", "Kode salah", "data", new JSONArray());
        u.put("verified", true);
        u.put("token", r.q("token"));
        u.put("imei", r.q("imei"));
        return o("success", "1", "message", "Verifikasi berhasil", "data", new JSONArray().put(userData(r, u)));
    }

    /** A refreshed push token replaces the one recorded at sign-in. */
    private static JSONObject firebaseRegister(StandInServer.Req r) throws JSONException {
        JSONObject u = find("users", "kode", r.q("kode_user"));
        if (u == null) return fail("Kode user tidak dikenal");
        u.put("token", r.q("token"));
        return ok("Token disimpan");
    }

    private static JSONObject verifyNumber(StandInServer.Req r) throws JSONException {
        JSONObject u = user(r.q("email"));
        if (u == null || !useCode(u, r.q("kode"))) return fail("Kode verifikasi salah");
        if (!u.optString("kontak_baru").isEmpty()) u.put("kontak", u.getString("kontak_baru"));
        u.remove("kontak_baru");
        return ok("Nomor telepon sudah diverifikasi").put("kontak", u.getString("kontak"));
    }

    private static JSONObject cekProfile(StandInServer.Req r) throws JSONException {
        JSONObject u = user(r.q("email"));
        if (u == null) return fail("Email tidak terdaftar").put("JsonImage", "");
        byte[] photo = Base64.getMimeDecoder().decode(r.q("image"));
        if (!r.q("image").isEmpty() && photo.length == 0) return fail("Foto tidak terbaca").put("JsonImage", "");
        if (!r.q("nama").isEmpty()) u.put("nama", r.q("nama"));
        if (photo.length > 0) {
            String path = "gambar/user/" + u.getString("kode") + "-" + next("photo") + ".jpg";
            state.getJSONObject("uploads").put(path, Base64.getEncoder().encodeToString(photo));
            u.put("image", path);
        }
        JSONObject res;
        if (!r.q("kontak").isEmpty() && !r.q("kontak").equals(u.getString("kontak"))) {
            u.put("kontak_baru", r.q("kontak"));
            u.put("kode_verifikasi", r.q("kode"));
            res = o("success", "2", "message", "Kode verifikasi dikirim ke nomor baru");
        } else {
            res = ok("Profil disimpan");
        }
        return res.put("JsonImage", r.abs(u.getString("image")));
    }

    private static JSONObject resetPassword(StandInServer.Req r) throws JSONException {
        JSONObject u = user(r.q("email"));
        String password = r.p.getOrDefault("password", "");
        if (password.length() < 8) return fail("Password minimal 8 karakter");
        if (u == null || !useCode(u, r.q("kode"))) return fail("Kode salah");
        u.put("password", password);
        return ok("Password diganti");
    }

    private static JSONObject editPhone(StandInServer.Req r) throws JSONException {
        JSONObject u = user(r.q("email"));
        if (u == null) return fail("Email tidak terdaftar");
        if (r.q("kontak").isEmpty() || r.q("kode").isEmpty()) return fail("Nomor atau kode kosong");
        u.put("kode_verifikasi", r.q("kode"));
        u.put("via", "sms");
        if (u.getBoolean("verified")) u.put("kontak_baru", r.q("kontak"));
        else u.put("kontak", r.q("kontak"));
        return ok("Kode verifikasi dikirim ke nomor baru").put("kontak", r.q("kontak"));
    }

    private static JSONObject stubCode(StandInServer.Req r) throws JSONException {
        JSONObject u = user(r.q("email"));
        if (u == null || u.optString("kode_verifikasi").isEmpty()) return fail("Tidak ada kode untuk email ini");
        return ok("Kode terakhir").put("kode", u.getString("kode_verifikasi")).put("via", u.optString("via"));
    }

    // ---- promos, help, feedback ----

    private static JSONObject promo3(StandInServer.Req r) throws JSONException {
        List<JSONObject> popups = list("popups");
        popups.sort(Comparator.comparingInt(p -> p.optInt("no")));
        JSONArray data = new JSONArray();
        for (JSONObject p : popups)
            data.put(o("no", p.getString("no"), "ket", p.getString("ket"), "image_url", r.abs(p.getString("image_url")),
                    "link", p.getString("link")));
        return o("success", popups.isEmpty() ? "0" : "1", "message", "", "total", popups.size(), "data", data);
    }

    private static JSONObject allPromo(StandInServer.Req r) throws JSONException {
        JSONArray data = new JSONArray();
        for (JSONObject p : list("promotions"))
            data.put(o("kode", p.getString("kode"), "nama", p.getString("nama"), "image_url", r.abs(p.getString("image_url")),
                    "periode", p.getString("periode")));
        return o("success", data.length() == 0 ? "0" : "1", "message", "", "data", data);
    }

    private static JSONObject detailPromo(StandInServer.Req r) throws JSONException {
        JSONObject p = find("promotions", "kode", r.q("kode_promo"));
        if (p == null) return fail("Promo tidak ditemukan");
        return ok("").put("kode", p.getString("kode")).put("nama", p.getString("nama"))
                .put("image_url", r.abs(p.getString("image_url"))).put("periode", p.getString("periode"))
                .put("link", p.getString("link")).put("ket", p.getString("ket"));
    }

    private static JSONObject contact() throws JSONException {
        JSONObject c = state.getJSONObject("contact"), res = ok("");
        for (Iterator<String> it = c.keys(); it.hasNext(); ) {
            String k = it.next();
            res.put(k, c.getString(k));
        }
        return res;
    }

    private static JSONObject feedback(StandInServer.Req r) throws JSONException {
        if (r.q("pesan").isEmpty()) return fail("Pesan kosong");
        state.getJSONArray("feedback").put(o("kode_user", r.q("kode_user"), "nama", r.q("nama"), "email", r.q("email"),
                "no", r.q("no"), "image", r.q("image"), "pesan", r.q("pesan"), "waktu", LocalDateTime.now().toString()));
        return ok("Terima kasih atas masukan Anda");
    }

    // ---- favourites ----

    private static List<JSONObject> favourites(String kodeUser, String slot) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject f : list("favorites"))
            if (f.getString("kode_user").equals(kodeUser) && (slot == null || f.getString("no").equals(slot))) l.add(f);
        return l;
    }

    private static JSONObject tesFavorite(StandInServer.Req r) throws JSONException {
        List<JSONObject> l = favourites(r.q("kode_user"), null);
        l.sort(Comparator.comparing(f -> f.optString("no")));
        JSONArray data = new JSONArray();
        for (JSONObject f : l)
            data.put(o("no", f.getString("no"), "nama", f.getString("nama"), "pickup", f.getString("pickup"),
                    "lat", f.getDouble("lat"), "lng", f.getDouble("lng"), "note", f.getString("note")));
        return o("success", l.isEmpty() ? "0" : "1", "message", "", "data", data);
    }

    private static JSONObject addFavorite(StandInServer.Req r) throws JSONException {
        String slot = r.q("status"), kodeUser = r.q("kodeUser");
        if (find("users", "kode", kodeUser) == null) return fail("User tidak dikenal");
        if (!slot.matches("[1-4]")) return fail("Slot favorit harus 1 sampai 4");
        double[] p = GoogleMaps.latLng(r.q("lat") + "," + r.q("lng"));
        if (p == null) return fail("Lokasi tidak valid");
        remove("favorites", favourites(kodeUser, slot));
        state.getJSONArray("favorites").put(o("kode_user", kodeUser, "no", slot, "nama", r.q("nama"),
                "pickup", r.q("address"), "lat", p[0], "lng", p[1], "note", r.q("note")));
        return ok("Favorit disimpan");
    }

    private static JSONObject deleteFavorite(StandInServer.Req r) throws JSONException {
        List<JSONObject> gone = favourites(r.q("kodeUser"), r.q("status"));
        if (gone.isEmpty()) return fail("Favorit tidak ditemukan");
        remove("favorites", gone);
        return ok("Favorit dihapus");
    }

    // ---- fare and promo codes ----

    private static JSONObject hargaTarif(StandInServer.Req r) throws JSONException {
        double km = GoogleMaps.km(r.q("money"));
        int min = GoogleMaps.minutes(r.q("time"));
        if (km < 0 || min < 0) return fail("Jarak atau waktu tidak dikenali").put("data", new JSONArray());
        JSONObject t = state.getJSONObject("tarif");
        double raw = t.getInt("buka_pintu") + km * t.getInt("per_km") + min * t.getInt("per_menit");
        int step = t.getInt("pembulatan"), minimal = t.getInt("minimal");
        int fare = Math.max(minimal, (int) Math.ceil(raw / step) * step);
        JSONObject d = o("hasil", rp(fare), "hasil2", fare, "menit", min + " menit", "harga_fix", rp(fare),
                "tarif_minimal", rp(minimal));
        return ok("").put("data", new JSONArray().put(d));
    }

    /** promo2's answer; status "success" or error_start / error_ex / error_min / error_max / error. */
    private static JSONObject promoCheck(String code, int biaya, String kodeUser) throws JSONException {
        JSONObject pc = find("promo_codes", "kode", code);
        JSONObject res = o("biaya", biaya, "potongan", 0, "biaya_potongan", biaya);
        LocalDate today = LocalDate.now();
        if (pc == null) return res.put("status", "error").put("message", "Kode Promo Salah");
        if (today.isBefore(LocalDate.parse(pc.getString("mulai"))))
            return res.put("status", "error_start").put("message", "Promo berlaku mulai " + pc.getString("mulai"));
        if (today.isAfter(LocalDate.parse(pc.getString("berakhir"))))
            return res.put("status", "error_ex").put("message", "Promo sudah berakhir pada " + pc.getString("berakhir"));
        if (biaya < pc.getInt("minimal"))
            return res.put("status", "error_min").put("message", "Minimal biaya " + rp(pc.getInt("minimal")));
        int used = 0;
        for (JSONObject ord : list("orders"))
            if (ord.getString("kode_user").equals(kodeUser) && code.equalsIgnoreCase(ord.getString("voucher"))
                    && !ord.getString("status").equals("4")) used++;
        if (used >= pc.getInt("maks_pakai"))
            return res.put("status", "error_max").put("message", "Kode promo sudah dipakai " + used + " kali");
        int potongan = Math.min(biaya * pc.getInt("persen") / 100, pc.getInt("maks_potongan"));
        return res.put("status", "success").put("message", "Promo " + pc.getString("kode") + " dipakai")
                .put("potongan", potongan).put("biaya_potongan", biaya - potongan);
    }

    // ---- orders ----

    private static JSONObject orderOf(String kode) throws JSONException {
        return find("orders", "kode_order", kode);
    }

    private static JSONObject order(StandInServer.Req r) throws JSONException {
        String kodeUser = r.q("kode_user"), booking = r.q("booking");
        if (find("users", "kode", kodeUser) == null) return fail("User tidak dikenal");
        if (r.q("pick_up").isEmpty() || GoogleMaps.latLng(r.q("pickup_latlng")) == null) return fail("Lokasi jemput belum diisi");
        LocalDateTime now = LocalDateTime.now(), when = now;
        if (!booking.isEmpty()) {
            try {
                when = LocalDateTime.parse(booking, BOOKING);
            } catch (DateTimeParseException e) {
                return o("success", "2", "message", "Waktu booking tidak dikenali");
            }
            if (when.isBefore(now)) return o("success", "2", "message", "Waktu booking sudah lewat");
        }
        int biaya = toInt(r.q("biaya"));
        String voucher = r.q("voucher");
        JSONObject promo = voucher.isEmpty() ? null : promoCheck(voucher, biaya, kodeUser);
        boolean promoOk = promo != null && promo.getString("status").equals("success");
        int potongan = promoOk ? promo.getInt("potongan") : 0;
        int n = next("order");
        String kode = now.format(DateTimeFormatter.ofPattern("yyMMdd")) + String.format("%03d", n);
        state.getJSONArray("orders").put(o("kode_order", kode, "id_order_customer", String.valueOf(n),
                "kode_user", kodeUser, "nama", r.q("nama"), "kontak", r.q("kontak"), "email", r.q("email"),
                "pickup", r.q("pick_up"), "dest", r.q("tujuan"), "pickup_latlng", r.q("pickup_latlng"),
                "dest_latlng", r.q("dest_latlng"), "jarak", r.q("jarak"), "durasi", r.q("durasi"), "ket", r.q("ket"),
                "biaya", biaya, "potongan", potongan, "biaya_fix", biaya - potongan, "voucher", promoOk ? voucher : "",
                "booking", booking, "tanggal", when.format(DATE), "jam", when.format(TIME), "dibuat", now.toString(),
                "doku_customer_id", r.q("doku_customer_id"), "doku_token_payment", r.q("doku_token_payment"),
                "doku_payment_id", r.q("doku_payment_id"), "doku_invoice_no", r.q("doku_invoice_no"),
                "status", "0", "kirim_ke", 1, "keterangan", "", "dibatalkan", "", "noLambung", "0",
                "kode_driver", "", "nama_driver", "", "plat_mobil", "", "foto_driver", "", "chat", new JSONArray()));
        return ok("Order diterima").put("kode_order", kode);
    }

    private static JSONObject pengecekan(StandInServer.Req r) throws JSONException {
        JSONObject ord = orderOf(r.q("kode_order"));
        if (ord == null) return fail("Order tidak ditemukan").put("status_order", "");
        return ok("").put("status_order", ord.getString("status"));
    }

    /** Re-broadcast while searching; past the seed's maximum number of sends the order ends with no driver. */
    private static JSONObject kirimUlang3(StandInServer.Req r) throws JSONException {
        JSONObject ord = orderOf(r.q("kode_order"));
        if (ord == null) return fail("Order tidak ditemukan");
        String status = ord.getString("status");
        if (status.equals("0")) {
            int sent = Math.max(ord.getInt("kirim_ke"), toInt(r.q("kirim_ke")));
            ord.put("kirim_ke", sent);
            if (sent <= state.getJSONObject("settings").getInt("maks_kirim")) return ok("Order dikirim ulang ke driver");
            ord.put("status", "4").put("dibatalkan", "sistem").put("keterangan", "Tidak ada driver");
            return o("success", "4", "message", "Tidak ada driver");
        }
        return o("success", status.equals("1") ? "11" : status, "message", "");
    }

    /** After no driver or a driver cancel the order searches again; otherwise "4" ends the app's retry loop. */
    private static JSONObject kirimUlang2(StandInServer.Req r) throws JSONException {
        JSONObject ord = orderOf(r.q("kode_order"));
        if (ord == null) return o("success", "4", "message", "Order tidak ditemukan");
        String status = ord.getString("status");
        if (status.equals("0")) return ok("Order masih mencari driver");
        if (!status.equals("4") || ord.getString("dibatalkan").equals("user")) return o("success", "4", "message", "Order sudah ditutup");
        ord.put("status", "0").put("kirim_ke", 1).put("dibatalkan", "").put("keterangan", "").put("noLambung", "0")
                .put("kode_driver", "").put("nama_driver", "").put("plat_mobil", "").put("foto_driver", "");
        return ok("Order dikirim ulang");
    }

    private static JSONObject cancel(StandInServer.Req r) throws JSONException {
        JSONObject ord = orderOf(r.q("kode_order"));
        if (ord == null) return fail("Order tidak ditemukan");
        String status = ord.getString("status");
        if (!in(status, "0", "2", "4"))
            return o("success", "2", "message", "Order tidak bisa dibatalkan ketika order sedang diproses");
        ord.put("status", "4").put("dibatalkan", "user").put("keterangan", r.q("keterangan"));
        return ok("Order dibatalkan");
    }

    private static JSONObject detailBooking(StandInServer.Req r) throws JSONException {
        JSONObject ord = orderOf(r.q("kodeOrder"));
        if (ord == null) return fail("Order tidak ditemukan").put("data", new JSONArray());
        double[] p = GoogleMaps.latLng(ord.getString("pickup_latlng"));
        JSONObject d = o("kode_order", ord.getString("kode_order"), "id_order_customer", ord.getString("id_order_customer"),
                "pickup_latlng", ord.getString("pickup_latlng"), "dest_latlng", ord.getString("dest_latlng"),
                "d_pickup", ord.getString("pickup"), "d_dest", ord.getString("dest"), "d_date", ord.getString("tanggal"),
                "d_time", ord.getString("jam"), "remark", ord.getString("ket"), "d_cost", String.valueOf(ord.getInt("biaya")),
                "biaya", ord.getInt("biaya"), "potongan", ord.getInt("potongan"), "biaya_fix", ord.getInt("biaya_fix"),
                "d_book", ord.getString("booking").isEmpty() ? "1" : "2", "status_order", ord.getString("status"),
                "foto_driver", r.abs(ord.getString("foto_driver")), "noLambung", ord.getString("noLambung"),
                "nama_driver", ord.getString("nama_driver"), "plat_mobil", ord.getString("plat_mobil"),
                "kode_driver", ord.getString("kode_driver"), "lat", p[0], "lng", p[1]);
        return ok("").put("data", new JSONArray().put(d));
    }

    /** The user's orders, newest first, matching the statuses (for history: cancelled and paid). */
    private static List<JSONObject> ordersOf(String kodeUser, boolean history) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject ord : list("orders")) {
            String s = ord.getString("status");
            boolean done = in(s, "4", "5", "6");
            boolean listed = history ? done : !done || (!s.equals("4") && !ord.has("rating"));
            if (ord.getString("kode_user").equals(kodeUser) && listed) l.add(ord);
        }
        Collections.reverse(l);
        return l;
    }

    /** Orders still open: searching, pre-booked, under way, or paid and not yet rated. */
    private static JSONObject booking(StandInServer.Req r) throws JSONException {
        JSONArray data = new JSONArray();
        for (JSONObject ord : ordersOf(r.q("kode"), false))
            data.put(o("kode", ord.getString("kode_order"), "tanggal", ord.getString("tanggal"), "jam", ord.getString("jam"),
                    "pickup", ord.getString("pickup"), "dest", ord.getString("dest"),
                    "book", ord.getString("booking").isEmpty() ? "0" : "1", "status_order", ord.getString("status")));
        return o("success", data.length() == 0 ? "0" : "1", "message", data.length() == 0 ? "Belum ada order" : "", "data", data);
    }

    private static JSONObject history(StandInServer.Req r) throws JSONException {
        JSONArray data = new JSONArray();
        for (JSONObject ord : ordersOf(r.q("kode"), true)) {
            boolean cancelled = ord.getString("status").equals("4");
            String map = r.base + "/maps/api/staticmap?size=400x200&markers=" + ord.getString("pickup_latlng")
                    + "&markers=" + ord.getString("dest_latlng");
            data.put(o("kode", ord.getString("kode_order"), "tanggal", ord.getString("tanggal") + " " + ord.getString("jam"),
                    "status", ord.getString("status"), "biaya", String.valueOf(ord.getInt("biaya_fix")),
                    "nama_driver", ord.getString("nama_driver").isEmpty() ? "-" : ord.getString("nama_driver"),
                    "pickup", ord.getString("pickup"), "dest", ord.getString("dest"),
                    "foto_driver", r.abs(ord.getString("foto_driver")), "map_image", cancelled ? "cancel" : map));
        }
        return o("success", data.length() == 0 ? "0" : "1", "message", data.length() == 0 ? "Belum ada riwayat" : "", "data", data);
    }

    private static JSONObject rating(StandInServer.Req r) throws JSONException {
        JSONObject ord = orderOf(r.q("kode_order"));
        if (ord == null) ord = find("orders", "id_order_customer", r.q("id_order_customer"));
        if (ord == null) return fail("Order tidak ditemukan");
        if (ord.has("rating")) return o("success", "2", "message", "Order sudah diberi rating");
        if (!in(ord.getString("status"), "5", "6")) return fail("Order belum selesai");
        ord.put("rating", o("rating", r.q("rating"), "alasan", r.q("alasan"), "kode_driver", r.q("kode_driver"),
                "kode_user", r.q("kode_user")));
        return ok("Terima kasih atas penilaian Anda");
    }

    private static JSONObject chat(StandInServer.Req r) throws JSONException {
        JSONObject ord = orderOf(r.q("kode_order"));
        if (ord == null) return fail("Order tidak ditemukan").put("data", new JSONArray());
        return ok("").put("data", ord.getJSONArray("chat"));
    }

    private static JSONObject addChat(StandInServer.Req r, String from) throws JSONException {
        JSONObject ord = orderOf(r.q("kode_order"));
        if (ord == null) return fail("Order tidak ditemukan");
        if (r.q("pesan").isEmpty()) return fail("Pesan kosong");
        ord.getJSONArray("chat").put(o("dari", from, "pesan", r.q("pesan"), "waktu", LocalDateTime.now().format(TIME)));
        return ok("Pesan terkirim");
    }

    /** Legacy Home: "1" once a driver has taken the order (taken or under way), else "0". */
    private static JSONObject cekOrder(StandInServer.Req r) throws JSONException {
        JSONObject ord = orderOf(r.q("kode_order"));
        if (ord != null && in(ord.getString("status"), "1", "2")) return ok("Order diambil driver");
        return fail("Belum ada driver");
    }

    /** Legacy Home: "1" when the order is still searching and is sent again. */
    private static JSONObject kirimUlang(StandInServer.Req r) throws JSONException {
        JSONObject ord = orderOf(r.q("kode_order"));
        if (ord == null || !ord.getString("status").equals("0")) return fail("Order tidak bisa dikirim ulang");
        ord.put("kirim_ke", ord.getInt("kirim_ke") + 1);
        return ok("Order dikirim ulang");
    }

    private static JSONObject ambilTaksi(StandInServer.Req r) throws JSONException {
        JSONArray marker = state.getJSONObject("positions").optJSONArray(r.q("noLambung"));
        return o("success", marker == null ? "0" : "1", "marker", marker == null ? new JSONArray() : marker);
    }

    // ---- DOKU cards and payment settings ----

    private static JSONObject getDoku(StandInServer.Req r) throws JSONException {
        JSONArray data = new JSONArray();
        for (JSONObject c : list("cards"))
            if (c.getString("kode_user").equals(r.q("kode_user")))
                data.put(o("id", c.getString("id"), "token_payment", c.getString("token_payment"),
                        "customer_id", c.getString("customer_id"), "customer_name", c.getString("customer_name"),
                        "creditcard", c.getString("creditcard")));
        return o("success", data.length() == 0 ? "0" : "1", "message", "", "data", data);
    }

    private static JSONObject getDokuPayment(StandInServer.Req r) throws JSONException {
        if (find("users", "kode", r.q("kode_user")) == null) return fail("User tidak dikenal");
        JSONObject c = state.getJSONObject("doku_payment");
        return ok("").put("public_key", c.getString("public_key")).put("shared_key", c.getString("shared_key"))
                .put("mall_id", c.getString("mall_id")).put("currency", c.getString("currency"));
    }

    private static JSONObject deleteDoku(StandInServer.Req r) throws JSONException {
        List<JSONObject> gone = new ArrayList<>();
        for (JSONObject c : list("cards"))
            if (c.getString("kode_user").equals(r.q("kode_user")) && c.getString("id").equals(r.q("id"))) gone.add(c);
        if (gone.isEmpty()) return fail("Kartu tidak ditemukan");
        remove("cards", gone);
        return ok("Kartu dihapus");
    }

    /** Adding a card (no customer_id and no token) saves it; paying needs a saved card of the user ("5548" if none). */
    private static JSONObject dokuCharge(StandInServer.Req r) throws JSONException {
        String kodeUser = r.q("kode_user"), cust = r.q("customer_id"), tok = r.q("doku-token-payment");
        if (find("users", "kode", kodeUser) == null) return o("res_response_code", "5548", "res_message", "User tidak dikenal");
        if (cust.isEmpty() && tok.isEmpty()) {
            int n = next("card");
            String digits = r.q("doku-token").replaceAll("\\D", "");
            String last4 = digits.length() >= 4 ? digits.substring(digits.length() - 4) : String.format("%04d", n);
            state.getJSONArray("cards").put(o("id", String.valueOf(n), "kode_user", kodeUser,
                    "token_payment", r.q("doku-token").isEmpty() ? "TOK" + n : r.q("doku-token"),
                    "customer_id", "CUST" + kodeUser + n, "customer_name", r.q("doku-name"),
                    "creditcard", "**** **** **** " + last4));
            return o("res_response_code", "0000", "res_message", "Kartu disimpan", "res_amount", r.q("doku-amount"));
        }
        for (JSONObject c : list("cards")) {
            boolean match = c.getString("customer_id").equals(cust) || c.getString("customer_id").equals(tok)
                    || c.getString("token_payment").equals(tok) || c.getString("token_payment").equals(cust);
            if (c.getString("kode_user").equals(kodeUser) && match)
                return o("res_response_code", "0000", "res_message", "Pembayaran berhasil", "res_amount", r.q("doku-amount"));
        }
        return o("res_response_code", "5548", "res_message", "Kartu tidak ditemukan");
    }

    // ---- the driver's side, for tests ----

    private static JSONObject driverTake(StandInServer.Req r) throws JSONException {
        JSONObject ord = orderOf(r.q("kode_order"));
        if (ord == null) return fail("Order tidak ditemukan");
        if (!ord.getString("status").equals("0")) return fail("Order tidak sedang mencari driver");
        JSONObject driver = null;
        for (JSONObject d : list("drivers")) {
            boolean busy = false;
            for (JSONObject other : list("orders"))
                busy |= other.getString("noLambung").equals(d.getString("noLambung")) && in(other.getString("status"), "1", "2");
            boolean wanted = !busy && (r.q("noLambung").isEmpty() || d.getString("noLambung").equals(r.q("noLambung")));
            if (wanted && driver == null) driver = d;
        }
        if (driver == null) return fail("Tidak ada driver yang bebas");
        String no = driver.getString("noLambung");
        ord.put("status", "2").put("noLambung", no).put("kode_driver", driver.getString("kode_driver"))
                .put("nama_driver", driver.getString("nama_driver")).put("plat_mobil", driver.getString("plat_mobil"))
                .put("foto_driver", driver.getString("foto_driver"));
        JSONObject positions = state.getJSONObject("positions");
        if (!positions.has(no))
            positions.put(no, new JSONArray().put(o("lat", driver.getString("lat"), "lng", driver.getString("lng"))));
        return ok("Order diambil driver").put("kode_order", ord.getString("kode_order")).put("noLambung", no)
                .put("kode_driver", driver.getString("kode_driver")).put("nama_driver", driver.getString("nama_driver"));
    }

    private static JSONObject driverMove(StandInServer.Req r) throws JSONException {
        JSONObject ord = orderOf(r.q("kode_order"));
        if (ord == null || !in(ord.getString("status"), "1", "2"))
            return fail("Order tidak sedang berjalan");
        double[] p = GoogleMaps.latLng(r.q("lat") + "," + r.q("lng"));
        if (p == null) return fail("Lokasi tidak valid");
        state.getJSONObject("positions").getJSONArray(ord.getString("noLambung"))
                .put(o("lat", String.valueOf(p[0]), "lng", String.valueOf(p[1])));
        return ok("Posisi disimpan");
    }

    private static JSONObject driverStep(StandInServer.Req r, String from, String to, String message) throws JSONException {
        JSONObject ord = orderOf(r.q("kode_order"));
        if (ord == null) return fail("Order tidak ditemukan");
        if (!ord.getString("status").equals(from)) return fail("Status order " + ord.getString("status") + ", harus " + from);
        ord.put("status", to);
        return ok(message).put("status_order", to);
    }

    private static JSONObject driverCancel(StandInServer.Req r) throws JSONException {
        JSONObject ord = orderOf(r.q("kode_order"));
        if (ord == null) return fail("Order tidak ditemukan");
        String status = ord.getString("status");
        if (!in(status, "0", "1", "2")) return fail("Order tidak bisa dibatalkan, status " + status);
        String reason = r.q("keterangan").isEmpty() ? "Dibatalkan driver" : r.q("keterangan");
        ord.put("status", "4").put("dibatalkan", "driver").put("keterangan", reason);
        return ok("Order dibatalkan driver").put("status_order", "4");
    }
}
