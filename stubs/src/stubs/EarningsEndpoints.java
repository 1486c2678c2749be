/*
 * Endpoints depend on one another through the shared state, so the order of calls matters. A user
 * first sends an OTP to a number, then sets the passcode with the latest OTP sent to that number.
 * Only after that does wallet/redeem succeed, and its txn_id is what wallet/payout needs. A
 * wallet, KYC record, referral code or UPI list is made the first time it is needed for a user id.
 * Before any handler runs, register adds whichever state collections are missing.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import stubs.StubServer.Reply;
import stubs.StubServer.Request;

/**
 * Stand-in for the app's backend (part of the stub backend, not a library stand-in): the endpoints of earnings and payments: KYC, BoloActions, refer and earn, streaks, ad events, wallet, diamonds, orders, predictions.
 * Handlers read and write {@link Backend#state}; each reply is computed from it and the request.
 * Seed data (packs, redeem options, document types, matches, brands) is in stubs/data/earnings.json.
 * A passcode is checked here and nowhere else. Diamonds come only from a paid recharge order or an
 * exchange of beans: no payment provider answers here, so an order stays "created" (unpaid) and a
 * Play purchase token cannot be verified.
 */
final class EarningsEndpoints {
    private static final ZoneId IST = ZoneId.of("Asia/Kolkata");
    private static final DateTimeFormatter MATCH_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final Random RANDOM = new Random();

    private EarningsEndpoints() {
    }

    static void register(Backend b) {
        for (String key : new String[] {"kyc", "wallets", "passcodes", "upi_ids", "referral_codes"}) {
            if (!b.state.has(key)) {
                b.state.add(key, new JsonObject());
            }
        }
        for (String key : new String[] {"wallet_history", "passcode_otps", "bean_redemptions", "payouts",
                "recharge_orders", "in_app_purchases", "predictions", "shop_orders", "brand_redemptions", "ad_events"}) {
            if (!b.state.has(key)) {
                b.state.add(key, new JsonArray());
            }
        }

        // ---- KYC
        b.endpoint("get_kyc_status", signedIn(b, EarningsEndpoints::kycStatus));
        b.endpoint("save_kyc_basic_info", signedIn(b, (bb, req, user) -> saveKyc(b, req, user, "basic_info",
                new String[] {"first_name", "d_o_b", "mobile_no", "email"}, "basic_info_saved")));
        b.endpoint("kyc_document_types", req -> Reply.json(200, b.gson.toJson(b.state.get("kyc_document_types"))));
        b.endpoint("save_kyc_documents", signedIn(b, (bb, req, user) -> saveDocument(b, req, user)));
        b.endpoint("save_kyc_selfie", signedIn(b, (bb, req, user) -> saveKyc(b, req, user, "selfie",
                new String[] {"pic_selfie_url"}, "Selfie saved")));
        b.endpoint("kyc_profession_status", req -> b.ok(b.state.getAsJsonObject("kyc_options")));
        b.endpoint("save_kyc_additional_info", signedIn(b, (bb, req, user) -> saveKyc(b, req, user, "additional_info",
                new String[] {"profession", "status"}, "Additional info saved")));
        b.endpoint("save_bank_details_info", signedIn(b, (bb, req, user) -> saveKyc(b, req, user, "bank_details",
                new String[] {"mode_of_transaction"}, "Bank details saved")));

        // ---- BoloActions
        b.endpoint("get_user_bolo_info", signedIn(b, EarningsEndpoints::boloInfo));

        // ---- refer and earn
        b.endpoint("refer", signedIn(b, EarningsEndpoints::referDetails));
        b.endpoint("get_refer_earn_url", signedIn(b, (bb, req, user) ->
                b.ok(Backend.obj("user_refer_url", referralLink(b, user)))));
        b.endpoint("get_refer_earn_stat", signedIn(b, EarningsEndpoints::referStats));

        // ---- streaks and ads
        // the streak days with their rewards (seed "streak_rewards"), those up to the profile's streak_days done
        b.endpoint("user_streaks", signedIn(b, (bb, req, user) -> {
            JsonObject profile = user.getAsJsonObject("userprofile");
            long done = profile.has("streak_days") ? profile.get("streak_days").getAsLong() : 0;
            JsonArray days = new JsonArray();
            for (JsonElement reward : list(b, "streak_rewards")) {
                JsonObject day = new JsonObject();
                day.addProperty("day", days.size() + 1);
                day.addProperty("completed", days.size() < done);
                day.add("reward", reward);
                days.add(day);
            }
            return b.ok(Backend.obj("results", days));
        }));
        // what a user did with an ad (event, target_id, target_type), kept in "ad_events"
        b.endpoint("ad_event", req -> {
            JsonObject row = new JsonObject();
            req.params.forEach(row::addProperty);
            JsonObject user = b.userOf(req);
            row.addProperty("user", user == null ? 0 : id(user));
            list(b, "ad_events").add(row);
            return b.ok(Backend.obj("message", "Success"));
        });

        // ---- wallet and passcode
        b.endpoint("wallet", signedIn(b, (bb, req, user) -> b.ok(walletReply(b, user))));
        b.endpoint("wallet/history", signedIn(b, (bb, req, user) -> history(b, req, user, "beans")));
        b.endpoint("wallet/gifts", signedIn(b, (bb, req, user) -> history(b, req, user, "gift")));
        b.endpoint("wallet/redeem_options", signedIn(b, (bb, req, user) -> {
            JsonObject reply = Backend.obj("beans", String.valueOf(wallet(b, user).get("beans").getAsLong()));
            reply.add("options", b.state.get("redeem_options"));
            return b.ok(reply);
        }));
        b.endpoint("wallet/passcode", signedIn(b, EarningsEndpoints::passcodeState));
        b.endpoint("wallet/passcode/send_otp", signedIn(b, EarningsEndpoints::sendOtp));
        b.endpoint("wallet/passcode/verify_otp", signedIn(b, (bb, req, user) -> otpOf(b, req, user) != null
                ? status(b, "success", "OTP verified") : status(b, "failed", "Wrong OTP")));
        b.endpoint("wallet/passcode/set", signedIn(b, EarningsEndpoints::setPasscode));
        b.endpoint("wallet/redeem", signedIn(b, EarningsEndpoints::redeem));
        b.endpoint("wallet/upi", signedIn(b, (bb, req, user) -> b.ok(Backend.obj("upi_ids", upiIds(b, user)))));
        b.endpoint("wallet/payout", signedIn(b, EarningsEndpoints::payout));
        b.endpoint("wallet/upi/remove", signedIn(b, (bb, req, user) -> {
            JsonArray ids = upiIds(b, user);
            for (int i = 0; i < ids.size(); i++) {
                if (ids.get(i).getAsString().equals(req.param("upi_id", ""))) {
                    ids.remove(i);
                    return status(b, "success", "UPI id removed");
                }
            }
            return status(b, "failed", "No such UPI id");
        }));

        // ---- diamonds
        b.endpoint("recharge/offers", signedIn(b, (bb, req, user) -> {
            JsonObject reply = walletReply(b, user);
            reply.add("diamond_packs", b.state.get("diamond_packs"));
            reply.add("bean_packs", b.state.get("bean_packs"));
            return b.ok(reply);
        }));
        b.endpoint("recharge/create_order", signedIn(b, EarningsEndpoints::createOrder));
        b.endpoint("recharge/exchange_beans", signedIn(b, EarningsEndpoints::exchangeBeans));
        b.endpoint("in_app_purchase/callback", signedIn(b, (bb, req, user) -> {
            JsonObject row = Backend.obj("txn_id", req.param("txn_id", ""));
            row.addProperty("user", id(user));
            row.addProperty("status", "unverified");
            b.state.getAsJsonArray("in_app_purchases").add(row);
            return status(b, "failed", "The purchase could not be verified with the store");
        }));

        // ---- brands, products, orders, redemptions
        for (JsonElement brand : list(b, "brands")) {
            b.endpoint("brands/" + brand.getAsJsonObject().get("id").getAsLong(), req -> brandReply(b, brand.getAsJsonObject()));
        }
        for (JsonElement product : list(b, "shop_products")) {
            b.endpoint("shop/offer/" + product.getAsJsonObject().get("id").getAsLong(), req -> b.ok(product.getAsJsonObject()));
        }
        b.endpoint("orders", signedIn(b, (bb, req, user) -> page(b, req, mine(b, "shop_orders", user))));
        b.endpoint("redemptions", signedIn(b, (bb, req, user) -> page(b, req, mine(b, "brand_redemptions", user))));

        // ---- match prediction
        b.endpoint("get_match_list", req -> {
            JsonArray out = new JsonArray();
            for (JsonElement m : list(b, "prediction_matches")) {
                out.add(match(m.getAsJsonObject()));
            }
            return Reply.json(200, b.gson.toJson(out));
        });
        b.endpoint("get_single_match", req -> singleMatch(b, req));
        b.endpoint("get_single_poll", req -> singlePoll(b, req));
        b.endpoint("predict", signedIn(b, EarningsEndpoints::predict));
        b.endpoint("leaderboard_view", req -> leaderboard(b, req));
    }

    // ---- KYC ------------------------------------------------------------------------------------

    private static Reply kycStatus(Backend b, Request req, JsonObject user) {
        JsonObject kyc = kyc(b, user);
        boolean basic = kyc.has("basic_info");
        boolean document = kyc.has("documents");
        boolean selfie = kyc.has("selfie");
        boolean bank = kyc.has("bank_details");
        boolean pan = false;
        if (document) {
            for (JsonElement d : kyc.getAsJsonArray("documents")) {
                pan |= documentName(b, d.getAsJsonObject().get("document_type").getAsString()).toLowerCase().contains("pan");
            }
        }
        JsonObject status = new JsonObject();
        status.addProperty("is_kyc_accepted", false);
        status.addProperty("is_kyc_completed", basic && document && selfie && bank);
        status.addProperty("kyc_pan_info_submitted", pan);
        status.addProperty("kyc_basic_info_submitted", basic);
        status.addProperty("kyc_document_info_submitted", document);
        status.addProperty("kyc_selfie_info_submitted", selfie);
        status.addProperty("kyc_additional_info_submitted", kyc.has("additional_info"));
        status.addProperty("kyc_bank_details_submitted", bank);
        return b.ok(Backend.obj("user_kyc", status));
    }

    /** Keeps the step's fields when the required ones are there; the reply word is what the app looks for. */
    private static Reply saveKyc(Backend b, Request req, JsonObject user, String step, String[] required, String saved) {
        for (String field : required) {
            if (req.param(field, "").trim().isEmpty()) {
                return Reply.json(400, b.gson.toJson(Backend.obj("error", field + " is required")));
            }
        }
        JsonObject fields = new JsonObject();
        req.params.forEach(fields::addProperty);
        kyc(b, user).add(step, fields);
        return b.ok(Backend.obj("message", saved));
    }

    private static Reply saveDocument(Backend b, Request req, JsonObject user) {
        if (req.param("frontside_url", "").isEmpty() || documentName(b, req.param("document_type", "")).isEmpty()) {
            return Reply.json(400, b.gson.toJson(Backend.obj("error", "document_type and frontside_url are required")));
        }
        JsonObject kyc = kyc(b, user);
        if (!kyc.has("documents")) {
            kyc.add("documents", new JsonArray());
        }
        JsonObject doc = new JsonObject();
        req.params.forEach(doc::addProperty);
        kyc.getAsJsonArray("documents").add(doc);
        return b.ok(Backend.obj("message", "Document Saved"));
    }

    private static String documentName(Backend b, String typeId) {
        for (JsonElement t : list(b, "kyc_document_types")) {
            if (t.getAsJsonObject().get("id").getAsString().equals(typeId)) {
                return t.getAsJsonObject().get("document_name").getAsString();
            }
        }
        return "";
    }

    private static JsonObject kyc(Backend b, JsonObject user) {
        return child(b.state.getAsJsonObject("kyc"), String.valueOf(id(user)));
    }

    // ---- BoloActions ----------------------------------------------------------------------------

    /** The user's videos (in the asked day range, or month and year, else all) summed up. */
    private static Reply boloInfo(Backend b, Request req, JsonObject user) {
        DateTimeFormatter day = DateTimeFormatter.ofPattern("d-M-yyyy");
        String start = req.param("start_date", "");
        String end = req.param("end_date", "");
        String month = req.param("month", "");
        String year = req.param("year", "");
        long videos = 0, views = 0, likes = 0, shares = 0, comments = 0, seconds = 0;
        for (JsonElement t : list(b, "topics")) {
            JsonObject topic = t.getAsJsonObject();
            if (topic.get("user_id").getAsInt() != id(user)) {
                continue;
            }
            LocalDate date = LocalDate.parse(topic.get("date").getAsString().substring(0, 10));
            if (!start.isEmpty() && !end.isEmpty()
                    && (date.isBefore(LocalDate.parse(start, day)) || date.isAfter(LocalDate.parse(end, day)))) {
                continue;
            }
            if (!month.isEmpty() && !year.isEmpty()
                    && (date.getMonthValue() != Integer.parseInt(month) || date.getYear() != Integer.parseInt(year))) {
                continue;
            }
            videos++;
            views += number(topic, "view_count");
            likes += number(topic, "likes_count");
            comments += number(topic, "comment_count");
            seconds += number(topic, "media_duration") * number(topic, "view_count");
            for (String share : new String[] {"whatsapp_share_count", "facebook_share_count", "twitter_share_count", "linkedin_share_count"}) {
                shares += number(topic, share);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("total_video_count", String.valueOf(videos));
        reply.addProperty("monetised_video_count", String.valueOf(videos));
        reply.addProperty("unmonetizd_video_count", "0");
        reply.addProperty("left_for_moderation", "0");
        reply.addProperty("total_view_count", String.valueOf(views));
        reply.addProperty("total_like_count", String.valueOf(likes));
        reply.addProperty("total_share_count", String.valueOf(shares));
        reply.addProperty("total_comment_count", String.valueOf(comments));
        reply.addProperty("bolo_score", String.valueOf(likes + comments * 2 + shares * 3));
        reply.addProperty("total_earn", "0");
        reply.addProperty("video_playtime", seconds == 0 ? "0 seconds" : (seconds / 60) + " minutes");
        reply.addProperty("spent_time", "0");
        return b.ok(reply);
    }

    private static long number(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? (long) Double.parseDouble(o.get(key).getAsString()) : 0;
    }

    // ---- refer and earn -------------------------------------------------------------------------

    /** The user's own referral code, made once; sign-ups that came with it count as friends added. */
    private static String referralCode(Backend b, JsonObject user) {
        JsonObject codes = b.state.getAsJsonObject("referral_codes");
        String key = String.valueOf(id(user));
        if (!codes.has(key)) {
            codes.addProperty(key, user.get("username").getAsString().toUpperCase(Locale.ROOT).replaceAll("[^A-Z0-9]", "") + id(user));
        }
        return codes.get(key).getAsString();
    }

    private static String referralLink(Backend b, JsonObject user) {
        return "https://www.shortvideo.example/invite/" + referralCode(b, user);
    }

    private static int signUps(Backend b, JsonObject user) {
        String code = referralCode(b, user);
        int count = 0;
        for (JsonElement r : list(b, "referrals")) {
            JsonElement c = r.getAsJsonObject().get("code");
            count += c != null && c.getAsString().equals(code) ? 1 : 0;
        }
        return count;
    }

    private static Reply referDetails(Backend b, Request req, JsonObject user) {
        JsonObject reward = b.state.getAsJsonObject("refer_reward");
        int friends = signUps(b, user);
        JsonObject reply = new JsonObject();
        reply.addProperty("friends_added", friends);
        reply.addProperty("beans", friends * reward.get("beans").getAsLong());
        JsonObject rewards = new JsonObject();
        rewards.add("beans", reward.get("beans"));
        rewards.add("rupees", reward.get("rupees"));
        reply.add("rewards", rewards);
        reply.add("max_earning", reward.get("max_earning"));
        reply.addProperty("share_message", "Join me on DorvoVik with my code " + referralCode(b, user) + ":");
        reply.addProperty("referral_link", referralLink(b, user));
        return b.ok(reply);
    }

    /** The sign-ups count and, a page of page_size, the friends who joined with the code: {"user": {..., "userprofile"}}. */
    private static Reply referStats(Backend b, Request req, JsonObject user) {
        int size = Integer.parseInt(req.param("page_size", "15"));
        int skip = (Math.max(1, Integer.parseInt(req.param("page", "1"))) - 1) * size;
        JsonArray friends = new JsonArray();
        for (JsonElement r : list(b, "referrals")) {
            JsonElement code = r.getAsJsonObject().get("code"), friend = r.getAsJsonObject().get("user_id");
            JsonObject joined = friend != null && friend.getAsString().matches("\\d+") ? b.user(friend.getAsInt()) : null;
            if (code != null && code.getAsString().equals(referralCode(b, user)) && joined != null && skip-- <= 0
                    && friends.size() < size) {
                friends.add(Backend.obj("user", ProfileEndpoints.shown(b, joined)));
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("signedup_count", String.valueOf(signUps(b, user)));
        reply.add("users", friends);
        return b.ok(reply);
    }

    // ---- wallet and passcode --------------------------------------------------------------------

    /** The user's balances; a wallet starts with the seed's opening balance (no diamonds). */
    private static JsonObject wallet(Backend b, JsonObject user) {
        JsonObject wallets = b.state.getAsJsonObject("wallets");
        String key = String.valueOf(id(user));
        if (!wallets.has(key)) {
            wallets.add(key, b.state.getAsJsonObject("wallet_start").deepCopy());
        }
        return wallets.getAsJsonObject(key);
    }

    private static JsonObject walletReply(Backend b, JsonObject user) {
        JsonObject w = wallet(b, user);
        long beans = w.get("beans").getAsLong();
        JsonObject reply = Backend.obj("diamonds", String.valueOf(w.get("diamonds").getAsLong()));
        reply.addProperty("beans", String.valueOf(beans));
        reply.addProperty("beans_value", String.format(Locale.ROOT, "\u20B9 %.2f",
                beans * b.state.get("bean_rupee_rate").getAsDouble()));
        return reply;
    }

    private static void addHistory(Backend b, JsonObject user, String type, String title, String amount) {
        JsonArray history = b.state.getAsJsonArray("wallet_history");
        JsonObject row = new JsonObject();
        row.addProperty("id", history.size() + 1);
        row.addProperty("user", id(user));
        row.addProperty("title", title);
        row.addProperty("amount", amount);
        row.addProperty("type", type);
        row.addProperty("created_at", ZonedDateTime.now(IST).format(MATCH_TIME));
        history.add(row);
    }

    private static Reply history(Backend b, Request req, JsonObject user, String type) {
        JsonArray rows = new JsonArray();
        for (JsonElement h : mine(b, "wallet_history", user)) {
            if (type.equals(h.getAsJsonObject().get("type").getAsString())) {
                rows.add(h);
            }
        }
        return page(b, req, rows);
    }

    private static Reply passcodeState(Backend b, Request req, JsonObject user) {
        JsonObject set = b.state.getAsJsonObject("passcodes").getAsJsonObject(String.valueOf(id(user)));
        JsonObject reply = new JsonObject();
        reply.addProperty("is_passcode_set", set != null);
        reply.add("phone_number", set == null ? null : set.get("phone_number"));
        reply.add("country_code", set == null ? null : set.get("country_code"));
        return b.ok(reply);
    }

    /** A new 6-digit OTP for the number (it would go out by SMS; the state keeps it). */
    private static Reply sendOtp(Backend b, Request req, JsonObject user) {
        String phone = req.param("phone_number", "");
        if (!phone.matches("\\d{6,15}")) {
            return status(b, "failed", "Enter a valid phone number");
        }
        JsonObject row = Backend.obj("phone_number", phone);
        row.addProperty("country_code", req.param("country_code", ""));
        row.addProperty("user", id(user));
        row.addProperty("otp", String.format("%06d", RANDOM.nextInt(1000000)));
        b.state.getAsJsonArray("passcode_otps").add(row);
        return status(b, "success", "OTP sent to " + req.param("country_code", "") + " " + phone);
    }

    /** The latest OTP sent to this user and number, if the request carries it. */
    private static JsonObject otpOf(Backend b, Request req, JsonObject user) {
        JsonObject latest = null;
        for (JsonElement o : b.state.getAsJsonArray("passcode_otps")) {
            JsonObject row = o.getAsJsonObject();
            if (row.get("user").getAsInt() == id(user) && row.get("phone_number").getAsString().equals(req.param("phone_number", ""))) {
                latest = row;
            }
        }
        return latest != null && latest.get("otp").getAsString().equals(req.param("otp", "")) ? latest : null;
    }

    private static Reply setPasscode(Backend b, Request req, JsonObject user) {
        if (otpOf(b, req, user) == null) {
            return status(b, "failed", "Wrong OTP");
        }
        String passcode = req.param("passcode", "");
        if (!passcode.matches("\\d{6}")) {
            return status(b, "failed", "The passcode must be 6 digits");
        }
        JsonObject row = Backend.obj("passcode", passcode);
        row.addProperty("phone_number", req.param("phone_number", ""));
        row.addProperty("country_code", req.param("country_code", ""));
        b.state.getAsJsonObject("passcodes").add(String.valueOf(id(user)), row);
        return status(b, "success", "Your wallet passcode is set");
    }

    private static Reply redeem(Backend b, Request req, JsonObject user) {
        JsonObject set = b.state.getAsJsonObject("passcodes").getAsJsonObject(String.valueOf(id(user)));
        if (set == null) {
            return redeemResult(b, "failed", "Set a wallet passcode first", null);
        }
        if (!set.get("passcode").getAsString().equals(req.param("passcode", ""))) {
            return redeemResult(b, "failed", "Wrong passcode", null);
        }
        JsonObject option = null;
        for (JsonElement o : list(b, "redeem_options")) {
            if (o.getAsJsonObject().get("code").getAsString().equals(req.param("code", ""))) {
                option = o.getAsJsonObject();
            }
        }
        if (option == null) {
            return redeemResult(b, "failed", "No such redeem option", null);
        }
        JsonObject w = wallet(b, user);
        long beans = option.get("beans").getAsLong();
        if (w.get("beans").getAsLong() < beans) {
            return redeemResult(b, "failed", "You do not have enough beans", null);
        }
        w.addProperty("beans", w.get("beans").getAsLong() - beans);
        String txn = "RD" + UUID.randomUUID().toString().substring(0, 8).toUpperCase(Locale.ROOT);
        JsonObject row = Backend.obj("txn_id", txn);
        row.addProperty("user", id(user));
        row.addProperty("code", option.get("code").getAsString());
        row.addProperty("beans", beans);
        row.addProperty("amount", option.get("amount").getAsString());
        b.state.getAsJsonArray("bean_redemptions").add(row);
        addHistory(b, user, "beans", "Redeemed for " + option.get("currency").getAsString() + " " + option.get("amount").getAsString(), "-" + beans);
        return redeemResult(b, "success", beans + " beans redeemed", txn);
    }

    private static Reply redeemResult(Backend b, String status, String message, String txn) {
        JsonObject reply = Backend.obj("status", status);
        reply.addProperty("message", message);
        reply.addProperty("txn_id", txn);
        return b.ok(reply);
    }

    private static JsonArray upiIds(Backend b, JsonObject user) {
        JsonObject all = b.state.getAsJsonObject("upi_ids");
        String key = String.valueOf(id(user));
        if (!all.has(key)) {
            all.add(key, new JsonArray());
        }
        return all.getAsJsonArray(key);
    }

    private static Reply payout(Backend b, Request req, JsonObject user) {
        String upi = req.param("upi_id", "");
        if (!upi.matches("[\\w.-]+@[\\w.-]+")) {
            return status(b, "failed", "Enter a valid UPI id");
        }
        for (JsonElement r : b.state.getAsJsonArray("bean_redemptions")) {
            JsonObject row = r.getAsJsonObject();
            if (row.get("txn_id").getAsString().equals(req.param("txn_id", "")) && row.get("user").getAsInt() == id(user)) {
                if (row.has("upi_id")) {
                    return status(b, "failed", "This redemption is already paid out");
                }
                row.addProperty("upi_id", upi);
                JsonArray ids = upiIds(b, user);
                if (!ids.contains(new com.google.gson.JsonPrimitive(upi))) {
                    ids.add(upi);
                }
                b.state.getAsJsonArray("payouts").add(row.deepCopy());
                return status(b, "success", "\u20B9 " + row.get("amount").getAsString() + " will be paid to " + upi);
            }
        }
        return status(b, "failed", "No such redemption");
    }

    // ---- diamonds -------------------------------------------------------------------------------

    /** An order for a diamond pack, to be paid on its payment page; it grants nothing until paid. */
    private static Reply createOrder(Backend b, Request req, JsonObject user) {
        JsonObject pack = byId(list(b, "diamond_packs"), req.param("pack_id", ""));
        if (pack == null) {
            return status(b, "failed", "No such pack");
        }
        String orderId = "ORD" + (b.state.getAsJsonArray("recharge_orders").size() + 1001);
        JsonObject order = Backend.obj("order_id", orderId);
        order.addProperty("user", id(user));
        order.addProperty("pack_id", pack.get("id").getAsLong());
        order.addProperty("diamonds", pack.get("diamonds").getAsLong());
        order.addProperty("price", pack.get("price").getAsString());
        order.addProperty("status", "created");
        b.state.getAsJsonArray("recharge_orders").add(order);
        JsonObject reply = Backend.obj("status", "success");
        reply.addProperty("message", "Order created");
        reply.addProperty("order_id", orderId);
        reply.addProperty("payment_url", "https://www.app.example/recharge/pay/" + orderId + "/");
        return b.ok(reply);
    }

    private static Reply exchangeBeans(Backend b, Request req, JsonObject user) {
        JsonObject pack = byId(list(b, "bean_packs"), req.param("pack_id", ""));
        if (pack == null) {
            return status(b, "failed", "No such pack");
        }
        JsonObject w = wallet(b, user);
        long beans = pack.get("beans").getAsLong();
        if (w.get("beans").getAsLong() < beans) {
            return status(b, "failed", "You do not have enough beans");
        }
        w.addProperty("beans", w.get("beans").getAsLong() - beans);
        w.addProperty("diamonds", w.get("diamonds").getAsLong() + pack.get("diamonds").getAsLong());
        addHistory(b, user, "beans", "Exchanged for " + pack.get("diamonds").getAsLong() + " diamonds", "-" + beans);
        return status(b, "success", beans + " beans exchanged for " + pack.get("diamonds").getAsLong() + " diamonds");
    }

    // ---- brands and orders ----------------------------------------------------------------------

    private static Reply brandReply(Backend b, JsonObject brand) {
        JsonObject reply = brand.deepCopy();
        JsonArray products = new JsonArray();
        for (JsonElement id : brand.getAsJsonArray("products")) {
            products.add(byId(list(b, "shop_products"), id.getAsString()));
        }
        reply.add("products", products);
        return b.ok(reply);
    }

    // ---- match prediction -----------------------------------------------------------------------

    /** A match as the app reads it; its start time is seeded relative to now, in India's time. */
    private static JsonObject match(JsonObject seed) {
        JsonObject m = seed.deepCopy();
        m.remove("starts_in_hours");
        m.addProperty("match_datetime", start(seed).format(MATCH_TIME));
        m.addProperty("created_at", start(seed).minusDays(7).format(MATCH_TIME));
        return m;
    }

    private static ZonedDateTime start(JsonObject match) {
        return ZonedDateTime.now(IST).withNano(0).plusHours(match.get("starts_in_hours").getAsLong());
    }

    private static Reply singleMatch(Backend b, Request req) {
        JsonObject seed = byId(list(b, "prediction_matches"), req.param("match_id", ""));
        if (seed == null) {
            return Reply.json(404, "{\"detail\":\"Not found.\"}");
        }
        JsonObject user = b.userOf(req);
        JsonArray polls = new JsonArray();
        for (JsonElement p : list(b, "prediction_polls")) {
            JsonObject poll = p.getAsJsonObject();
            if (poll.get("match").getAsString().equals(seed.get("id").getAsString())) {
                JsonObject out = poll.deepCopy();
                out.addProperty("voting_status", user != null && vote(b, user, poll.get("id").getAsInt()) != null);
                polls.add(out);
            }
        }
        JsonObject reply = Backend.obj("cricketmatch", match(seed));
        reply.add("polls", polls);
        return b.ok(reply);
    }

    private static Reply singlePoll(Backend b, Request req) {
        JsonObject poll = byId(list(b, "prediction_polls"), req.param("poll_id", ""));
        if (poll == null) {
            return Reply.json(404, "{\"detail\":\"Not found.\"}");
        }
        JsonObject seed = byId(list(b, "prediction_matches"), poll.get("match").getAsString());
        JsonObject out = poll.deepCopy();
        out.addProperty("activate_datetime", start(seed).minusHours(seed.get("prediction_start_hour").getAsLong()).format(MATCH_TIME));
        out.add("choices", choices(b, poll.get("id").getAsInt()));
        out.add("cricketmatch", match(seed));
        JsonObject user = b.userOf(req);
        JsonObject vote = user == null ? null : vote(b, user, poll.get("id").getAsInt());
        out.add("voted_on", vote == null ? new JsonObject() : byId(choices(b, poll.get("id").getAsInt()), vote.get("choice").getAsString()));
        return b.ok(Backend.obj("polls", out));
    }

    private static JsonArray choices(Backend b, int pollId) {
        JsonArray out = new JsonArray();
        for (JsonElement c : list(b, "prediction_choices")) {
            if (c.getAsJsonObject().get("poll").getAsInt() == pollId) {
                out.add(c);
            }
        }
        return out;
    }

    private static JsonObject vote(Backend b, JsonObject user, int pollId) {
        for (JsonElement p : b.state.getAsJsonArray("predictions")) {
            JsonObject row = p.getAsJsonObject();
            if (row.get("user").getAsInt() == id(user) && row.get("poll").getAsInt() == pollId) {
                return row;
            }
        }
        return null;
    }

    /** A prediction is taken (or changed) while its poll is active and the match has not started. */
    private static Reply predict(Backend b, Request req, JsonObject user) {
        JsonObject poll = byId(list(b, "prediction_polls"), req.param("poll_id", ""));
        JsonObject choice = poll == null ? null : byId(choices(b, poll.get("id").getAsInt()), req.param("choice_id", ""));
        if (choice == null) {
            return Reply.json(400, "{\"detail\":\"Unknown poll or choice.\"}");
        }
        JsonObject seed = byId(list(b, "prediction_matches"), poll.get("match").getAsString());
        if (!poll.get("is_active").getAsBoolean() || !ZonedDateTime.now(IST).isBefore(start(seed))) {
            return Reply.json(400, "{\"detail\":\"The prediction window has closed.\"}");
        }
        JsonObject row = vote(b, user, poll.get("id").getAsInt());
        if (row == null) {
            row = new JsonObject();
            row.addProperty("user", id(user));
            row.addProperty("poll", poll.get("id").getAsInt());
            b.state.getAsJsonArray("predictions").add(row);
        }
        row.addProperty("choice", choice.get("id").getAsInt());
        return b.ok(Backend.obj("message", "Prediction saved"));
    }

    /** Every user who predicted: count, correct count and the score of the correct ones; best first. */
    private static Reply leaderboard(Backend b, Request req) {
        List<Integer> users = new ArrayList<>();
        for (JsonElement p : b.state.getAsJsonArray("predictions")) {
            int u = p.getAsJsonObject().get("user").getAsInt();
            if (!users.contains(u) && b.user(u) != null) {
                users.add(u);
            }
        }
        List<JsonObject> rows = new ArrayList<>();
        for (int u : users) {
            int total = 0, correct = 0, score = 0;
            for (JsonElement p : b.state.getAsJsonArray("predictions")) {
                JsonObject row = p.getAsJsonObject();
                if (row.get("user").getAsInt() != u) {
                    continue;
                }
                total++;
                JsonObject poll = byId(list(b, "prediction_polls"), row.get("poll").getAsString());
                JsonObject choice = byId(list(b, "prediction_choices"), row.get("choice").getAsString());
                if (choice != null && choice.get("is_correct_choice").getAsBoolean()) {
                    correct++;
                    score += poll.get("score").getAsInt();
                }
            }
            JsonObject out = Backend.obj("user", b.user(u));
            out.addProperty("total_prediction_count", total);
            out.addProperty("correct_prediction_count", correct);
            out.addProperty("total_score", score);
            rows.add(out);
        }
        rows.sort((x, y) -> y.get("total_score").getAsInt() - x.get("total_score").getAsInt());
        JsonArray results = new JsonArray();
        rows.forEach(results::add);
        return b.ok(Backend.obj("results", results));
    }

    // ---- helpers --------------------------------------------------------------------------------

    /** An endpoint for the signed-in user; without one the backend refuses as the real one does. */
    private static java.util.function.Function<Request, Reply> signedIn(Backend b, Handler handler) {
        return req -> {
            JsonObject user = b.userOf(req);
            if (user == null) {
                return Reply.json(401, "{\"detail\":\"Authentication credentials were not provided.\"}");
            }
            return handler.apply(b, req, user);
        };
    }

    private interface Handler {
        Reply apply(Backend b, Request req, JsonObject user);
    }

    private static Reply status(Backend b, String status, String message) {
        JsonObject reply = Backend.obj("status", status);
        reply.addProperty("message", message);
        return b.ok(reply);
    }

    /** 10 rows a page (page from 1), newest first, with has_next. */
    private static Reply page(Backend b, Request req, JsonArray rows) {
        int page = Math.max(1, Integer.parseInt(req.param("page", "1")));
        JsonArray out = new JsonArray();
        for (int i = rows.size() - 1 - (page - 1) * 10; i >= 0 && out.size() < 10; i--) {
            out.add(rows.get(i));
        }
        JsonObject reply = Backend.obj("results", out);
        reply.addProperty("has_next", rows.size() > page * 10);
        return b.ok(reply);
    }

    private static JsonArray mine(Backend b, String list, JsonObject user) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list(b, list)) {
            if (e.getAsJsonObject().get("user").getAsInt() == id(user)) {
                out.add(e);
            }
        }
        return out;
    }

    private static JsonArray list(Backend b, String name) {
        JsonElement e = b.state.get(name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static JsonObject byId(JsonArray rows, String id) {
        for (JsonElement e : rows) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject child(JsonObject parent, String key) {
        if (!parent.has(key)) {
            parent.add(key, new JsonObject());
        }
        return parent.getAsJsonObject(key);
    }

    private static int id(JsonObject user) {
        return user.get("id").getAsInt();
    }
}
