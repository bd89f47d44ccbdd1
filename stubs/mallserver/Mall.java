/*
 * Part of the stand-in for the mall's HTTP server (see MallServer): its in-memory data, seeded
 * from seed.json, and the rules of each request the app sends. Answers use the app's envelope:
 * {"error":0,...} on success, {"error":1,"msg":...} when a rule refuses, {"error":403,"msg":...}
 * when the account named is not known.
 */
package mallserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

class Mall {
    interface Endpoint {
        Map<String, Object> answer(Map<String, String> form) throws Exception;
    }

    /** A refusal, answered as {"error":code,"msg":msg}. */
    static class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final Map<String, Endpoint> endpoints = new HashMap<>();
    final Map<String, byte[]> images = new HashMap<>();
    final Map<String, byte[]> bankImages = new HashMap<>();
    /** SMS codes and the account id offered with them, per phone. */
    final Map<String, String> codes = new HashMap<>();
    final Map<String, String> offeredIds = new HashMap<>();
    final List<Map<String, String>> crashes = new ArrayList<>();
    final List<Map<String, Object>> orders = new ArrayList<>();
    /** BaseUrl of this server, set once it is bound. */
    String base = "";

    private final Map<String, Object> seed;
    private final List<Map<String, Object>> merchants;
    private final List<Map<String, Object>> consumers;
    private final Random random = new Random();
    /** The key Alipay orders are signed with, made on first use. */
    private KeyPair alipayKey;
    private int serial = 1000;

    Mall(String seedJson) {
        seed = GSON.fromJson(seedJson, new TypeToken<LinkedHashMap<String, Object>>() { }.getType());
        merchants = list(seed, "merchants");
        consumers = list(seed, "consumers");
        for (Map.Entry<String, Object> e : map(seed, "images").entrySet()) {
            images.put(e.getKey(), Base64.getDecoder().decode((String) e.getValue()));
        }
        for (Map.Entry<String, Object> e : map(seed, "bank_images").entrySet()) {
            bankImages.put(e.getKey(), Base64.getDecoder().decode((String) e.getValue()));
        }
        routes();
    }

    Map<String, Object> answer(Endpoint endpoint, Map<String, String> form) {
        try {
            return endpoint.answer(form);
        } catch (Refusal r) {
            return reply(r.code, "msg", r.getMessage());
        } catch (Exception e) {
            return reply(1, "msg", "请求有误：" + e.getMessage());
        }
    }

    private void routes() {
        // 登录、地区、密码、个人信息
        endpoints.put("/businessUserController/login", f -> {
            Map<String, Object> m = find(merchants, "tel", f.get("tel"));
            if (m == null) {
                throw refuse("账号不存在");
            }
            if (!str(m, "pwd").equals(f.get("pwd"))) {
                throw refuse("密码错误");
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("uid", m.get("uid"));
            item.put("is_old", m.get("is_old"));
            item.put("region_code", m.get("regionCode"));
            return ok("list", List.of(item));
        });
        endpoints.put("/businessUserController/updateBusinessRegionCode", f -> {
            Map<String, Object> m = account(f.get("uid"));
            require(f.get("regionCode"), "请选择所在地区");
            require(f.get("pwd"), "密码不能为空");
            m.put("regionName", f.get("regionName"));
            m.put("regionCode", f.get("regionCode"));
            m.put("pwd", f.get("pwd"));
            if ("是".equals(m.get("is_old"))) {
                m.put("is_old", "否");
            }
            return ok();
        });
        endpoints.put("/cmsSendController/cmsSend", f -> {
            if (find(merchants, "tel", f.get("tel")) == null) {
                throw refuse("该手机号未注册");
            }
            newCode(f.get("tel"));
            return ok();
        });
        endpoints.put("/businessUserController/forgetPwd", f -> {
            Map<String, Object> m = find(merchants, "tel", f.get("tel"));
            if (m == null) {
                throw refuse("该手机号未注册");
            }
            checkCode(f.get("tel"), f.get("code"));
            require(f.get("newPwd"), "新密码不能为空");
            m.put("pwd", f.get("newPwd"));
            codes.remove(f.get("tel"));
            return ok();
        });
        endpoints.put("/businessUserController/selectUserInfo", f -> {
            Map<String, Object> profile = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : account(f.get("user_id")).entrySet()) {
                if (!(e.getValue() instanceof List || e.getValue() instanceof Map || e.getKey().equals("pwd"))) {
                    profile.put(e.getKey(), e.getValue());
                }
            }
            return ok("list", profile);
        });
        endpoints.put("/businessUserController/searchMyScore",
                f -> ok("list", List.of(map(account(f.get("user_id")), "account"))));
        endpoints.put("/businessUserController/updateUserInfo", f -> {
            Map<String, Object> m = account(f.get("uid"));
            String tel = f.get("Tel");
            if (!empty(tel) && !tel.equals(m.get("tel")) && find(merchants, "tel", tel) != null) {
                throw refuse("该手机号已被使用");
            }
            String[][] fields = {{"Name", "name"}, {"Tel", "tel"}, {"idCard", "idCard"}, {"regionName", "regionName"},
                    {"regionCode", "regionCode"}, {"regionAddressDetail", "regionAddressDetail"}};
            for (String[] field : fields) {
                if (!empty(f.get(field[0]))) {
                    m.put(field[1], f.get(field[0]));
                }
            }
            for (String key : new String[]{"imgName", "idCardZheng", "idCardFan"}) {
                String data = f.get(key + "_base64");
                if (!empty(data)) {
                    String name = key + "_" + m.get("uid") + "_" + (++serial) + ".jpg";
                    images.put(name, Base64.getMimeDecoder().decode(data));
                    m.put(key, name);
                }
            }
            return ok();
        });
        endpoints.put("/businessUserController/selectRecommInfo", f -> {
            Map<String, Object> r = find(merchants, "uid", f.get("parentUid"));
            if (r == null) {
                r = find(consumers, "uid", f.get("parentUid"));
            }
            if (r == null) {
                throw refuse("暂无推荐人信息");
            }
            return ok("list", pick(r, "uid", "name", "tel"));
        });

        // 银行卡
        endpoints.put("/businessBankController/searchList", f -> ok("list", list(account(f.get("user_id")), "cards")));
        endpoints.put("/businessBankController/insertItem", f -> {
            Map<String, Object> m = account(f.get("user_id"));
            require(f.get("card"), "银行卡号不能为空");
            require(f.get("cardholder"), "持卡人名字不能为空");
            if (find(list(m, "cards"), "card_number", f.get("card")) != null) {
                throw refuse("该银行卡已绑定");
            }
            Map<String, Object> card = new LinkedHashMap<>();
            card.put("uid", "card-" + (++serial));
            card.put("is_enabled", "否");
            fillCard(card, f, "type", "card");
            list(m, "cards").add(card);
            return ok();
        });
        endpoints.put("/businessBankController/updateItem", f -> {
            Map<String, Object> card = card(account(f.get("user_id")), f.get("uid"));
            require(f.get("cardID"), "银行卡号不能为空");
            require(f.get("cardholder"), "持卡人名字不能为空");
            fillCard(card, f, "card_type", "cardID");
            return ok();
        });
        endpoints.put("/businessBankController/deleteItem", f -> {
            Map<String, Object> m = account(f.get("user_id"));
            list(m, "cards").remove(card(m, f.get("uid")));
            return ok();
        });
        endpoints.put("/appRoyaltiesController/findBustUser", f -> {
            return ok("list", usableCards(account(f.get("uid"))));
        });

        // 费率
        endpoints.put("/constartController/getPscore_to_money", f -> ok("val", rate("pscore_to_money")));
        endpoints.put("/constartController/getGivePScorePercent", f -> ok("val", rate("give_pscore_percent")));
        endpoints.put("/constartController/getBusinessPutPercent", f -> ok("val", rate("business_put_percent")));

        // 提现
        endpoints.put("/pubHistoryController/insertPutData", f -> {
            Map<String, Object> m = account(f.get("user_id"));
            double amount = amount(f.get("money"));
            if (usableCards(m).isEmpty()) {
                throw refuse("未绑定银行卡");
            }
            if (amount > wallet(m)) {
                throw refuse("账户余额不足");
            }
            double fee = round(amount * rate("business_put_percent") / 100);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("create_date", now());
            row.put("old_money", text(amount));
            row.put("to_money", text(amount - fee));
            row.put("type", f.get("type"));
            list(m, "put_history").add(0, row);
            changeWallet(m, -amount, "提现", "");
            return ok();
        });
        endpoints.put("/pubHistoryController/selectMyList", f -> page(account(f.get("user_id")), "put_history", f));

        // P积分：储值购买、微信、支付宝、赠送
        endpoints.put("/businessUserPScoreHistoryController/requestPayPScore", f -> {
            Map<String, Object> m = account(f.get("user_id"));
            double money = amount(f.get("pay_money"));
            if (money > wallet(m)) {
                throw refuse("储值余额不足");
            }
            double pscore = round(money * rate("pscore_to_money"));
            Map<String, Object> balances = map(m, "account");
            balances.put("p_score", round(number(balances.get("p_score")) + pscore));
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("createDate", now());
            row.put("pScore", text(pscore));
            row.put("payMoney", text(money));
            row.put("payType", f.get("pay_type"));
            list(m, "buy_history").add(0, row);
            changeWallet(m, -money, "购买P积分", "");
            return ok();
        });
        endpoints.put("/businessUserPScoreHistoryController/searchList", f -> page(account(f.get("user_id")), "buy_history", f));
        endpoints.put("/weixinPayController/weixinPayBusinessPscore", f -> {
            Map<String, Object> m = account(f.get("user_id"));
            double money = amount(f.get("pay_money"));
            return ok("list", weixinOrder(order(m, "微信支付", money, round(money * rate("pscore_to_money")), f.get("body"))));
        });
        endpoints.put("/alipayOrderController/alipay_pscore", f -> {
            Map<String, Object> m = account(f.get("user_id"));
            double money = amount(f.get("pay_money"));
            return ok("list", alipayOrder(order(m, "支付宝支付", money, round(money * rate("pscore_to_money")), f.get("subject"))));
        });
        endpoints.put("/giveHistoryController/createGiveHisotry", f -> {
            Map<String, Object> m = account(f.get("user_id"));
            double net = amount(f.get("p_score"));
            Map<String, Object> to = find(consumers, "uid", f.get("to_user_id"));
            if (to == null) {
                throw refuse("收款人不存在");
            }
            // p_score is what the receiver gets; the giver also pays the fee on the whole amount.
            double gross = round(net * 100 / (100 - rate("give_pscore_percent")));
            Map<String, Object> balances = map(m, "account");
            if (gross > number(balances.get("p_score"))) {
                throw refuse("P积分余额不足");
            }
            balances.put("p_score", round(number(balances.get("p_score")) - gross));
            to.put("p_score", round(number(to.get("p_score")) + net));
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("create_date", now());
            row.put("current_pscore", text(net));
            row.put("fee", text(gross - net));
            row.put("name", to.get("name"));
            row.put("tel", to.get("tel"));
            if (!empty(f.get("base64"))) {
                String name = "give_" + m.get("uid") + "_" + (++serial) + ".jpg";
                images.put(name, Base64.getMimeDecoder().decode(f.get("base64")));
                row.put("imgName", name);
            }
            list(m, "give_history").add(0, row);
            return ok("to_user_name", to.get("name"));
        });
        endpoints.put("/giveHistoryController/selectMyGiveList", f -> page(account(f.get("user_id")), "give_history", f));

        // 钱包、积分明细
        endpoints.put("/businessWalletController/selectMyList", f -> page(account(f.get("user_id")), "wallet_history", f));
        endpoints.put("/businessUserScoreHistoryController/searchScoreDetailList",
                f -> page(account(f.get("user_id")), "score_history", f));
        endpoints.put("/businessUserScoreUnitController/searchList", f -> page(account(f.get("user_id")), "unit_history", f));

        // 储值
        endpoints.put("/czdyController/searchCzdyList", f -> ok("list", list(account(f.get("user_id")), "stored_values")));
        endpoints.put("/czdyController/getWalletByCzdy", f -> {
            for (Map<String, Object> m : merchants) {
                Map<String, Object> stored = find(list(m, "stored_values"), "uid", f.get("uid"));
                if (stored != null) {
                    return ok("list", weixinOrder(order(m, "微信支付", amount(str(stored, "score")), 0, "储值" + stored.get("uid"))));
                }
            }
            throw refuse("储值记录不存在");
        });

        // 消费者、推广会员、地区
        endpoints.put("/clientUserController/selectClientUserNameById", f -> {
            require(f.get("tel"), "请输入手机号");
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> c : consumers) {
                if (str(c, "tel").startsWith(f.get("tel"))) {
                    found.add(pick(c, "uid", "name", "tel"));
                }
            }
            if (found.isEmpty()) {
                throw refuse("未找到该用户");
            }
            return ok("list", found);
        });
        endpoints.put("/clientUserController/createTelCode", f -> {
            String tel = f.getOrDefault("tel", "");
            if (tel.length() != 11) {
                throw refuse("手机号格式不正确");
            }
            if (find(consumers, "tel", tel) != null) {
                throw refuse("该手机号已注册");
            }
            offeredIds.put(tel, "c-" + (++serial));
            newCode(tel);
            return ok("user_id", offeredIds.get(tel));
        });
        endpoints.put("/clientUserController/createUserAccount", f -> {
            Map<String, Object> parent = account(f.get("parent_user_id"));
            String tel = f.get("tel");
            checkCode(tel, f.get("tel_code"));
            if (empty(f.get("user_id")) || !f.get("user_id").equals(offeredIds.get(tel))) {
                throw refuse("请重新获取验证码");
            }
            if (find(consumers, "tel", tel) != null) {
                throw refuse("该手机号已注册");
            }
            require(f.get("pwd"), "密码不能为空");
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("uid", f.get("user_id"));
            c.put("tel", tel);
            c.put("pwd", f.get("pwd"));
            c.put("name", "");
            c.put("imgName", "");
            c.put("parentUid", parent.get("uid"));
            c.put("createDate", now());
            c.put("cScore", "0");
            c.put("p_score", 0.0);
            c.put("regionName", f.getOrDefault("region_name", ""));
            c.put("regionCode", f.getOrDefault("region_code", ""));
            consumers.add(c);
            codes.remove(tel);
            offeredIds.remove(tel);
            return ok();
        });
        endpoints.put("/promotionMemberController/getMember", f -> {
            Map<String, Object> parent = account(f.get("parentid"));
            List<Map<String, Object>> members = new ArrayList<>();
            for (Map<String, Object> c : consumers) {
                if (parent.get("uid").equals(c.get("parentUid"))) {
                    members.add(pick(c, "uid", "tel", "imgName", "name", "createDate", "cScore"));
                }
            }
            members.sort((a, b) -> str(b, "createDate").compareTo(str(a, "createDate")));
            return page(members, f);
        });
        endpoints.put("/promotionMemberController/getProMemberBusiness", f -> {
            Map<String, Object> m = account(f.get("uid"));
            List<Map<String, Object>> shops = new ArrayList<>();
            shops.add(pick(m, "uid", "name", "tel"));
            for (Map<String, Object> other : merchants) {
                if (m.get("uid").equals(other.get("parentUid"))) {
                    shops.add(pick(other, "uid", "name", "tel"));
                }
            }
            return ok("list", shops);
        });
        endpoints.put("/promotionMemberController/getAreaName", f -> {
            List<Map<String, Object>> children = new ArrayList<>();
            for (Map<String, Object> area : list(seed, "areas")) {
                if (str(area, "parentid").equals(f.get("parentid"))) {
                    children.add(pick(area, "id", "areaname"));
                }
            }
            if (children.isEmpty()) {
                throw refuse("暂无下级地区");
            }
            return ok("list", children);
        });

        // 崩溃报告、服务说明、版本
        endpoints.put("/errorDescriptionController/insertErrorDes", f -> {
            Map<String, String> report = new LinkedHashMap<>(f);
            report.put("create_date", now());
            crashes.add(report);
            return ok();
        });
        endpoints.put("/ServiceTermsController/getServiceTerms", f -> {
            Object terms = map(seed, "service_terms").get(f.get("type"));
            if (terms == null) {
                throw refuse("暂无服务说明");
            }
            return ok("list", terms);
        });
        endpoints.put("/versionController/getVersion", f -> {
            Object version = map(seed, "versions").get(f.get("type"));
            if (version == null) {
                throw refuse("暂无版本信息");
            }
            Map<String, Object> v = new LinkedHashMap<>(cast(version));
            if (str(v, "downpath").startsWith("/")) {
                v.put("downpath", base + v.get("downpath"));
            }
            return ok("list", List.of(v));
        });
    }

    /** The card lookup: bank and card type from the number's prefix, validated:false otherwise. */
    Map<String, Object> cardInfo(String cardNo) {
        Map<String, Object> bin = null;
        if (cardNo.matches("\\d{12,19}")) {
            for (Map<String, Object> row : list(seed, "card_bins")) {
                if (cardNo.startsWith(str(row, "prefix")) && cardNo.length() == (int) number(row.get("length"))
                        && (bin == null || str(row, "prefix").length() > str(bin, "prefix").length())) {
                    bin = row;
                }
            }
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("validated", bin != null);
        if (bin != null) {
            r.put("bank", bin.get("bank"));
            r.put("cardType", bin.get("cardType"));
            r.put("messages", List.of());
        } else {
            r.put("messages", List.of(Map.of("errorCodes", "CARD_BIN_NOT_MATCH", "name", "cardNo")));
        }
        r.put("key", cardNo);
        r.put("stat", "ok");
        return r;
    }

    // ---- rules shared by the requests

    private Map<String, Object> account(String uid) {
        Map<String, Object> m = find(merchants, "uid", uid);
        if (m == null) {
            throw new Refusal(403, "登录已失效，请重新登录");
        }
        return m;
    }

    private Map<String, Object> card(Map<String, Object> m, String uid) {
        Map<String, Object> card = find(list(m, "cards"), "uid", uid);
        if (card == null) {
            throw refuse("银行卡不存在");
        }
        return card;
    }

    /** The cards a withdrawal can go to: those not marked abnormal (is_enabled "是"). */
    private static List<Map<String, Object>> usableCards(Map<String, Object> m) {
        List<Map<String, Object>> usable = new ArrayList<>();
        for (Map<String, Object> card : list(m, "cards")) {
            if (!"是".equals(card.get("is_enabled"))) {
                usable.add(card);
            }
        }
        return usable;
    }

    private static void fillCard(Map<String, Object> card, Map<String, String> f, String typeKey, String numberKey) {
        card.put("name", f.get("name"));
        card.put("card_type", f.get(typeKey));
        card.put("card_number", f.get(numberKey));
        card.put("cardholder", f.get("cardholder"));
        card.put("bank_type_address", f.getOrDefault("address", ""));
        card.put("card_sister_code", f.getOrDefault("card_sister_code", ""));
    }

    private String newCode(String tel) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(tel, code);
        // No SMS is sent here: the code is only kept in codes and printed to this server's
        // console, so a test has to read it from the log or from codes.
        System.out.println("mall server: SMS code " + code + " sent to " + tel); // the phone it goes to
        return code;
    }

    private void checkCode(String tel, String code) {
        if (empty(code) || !code.equals(codes.get(tel))) {
            throw refuse("验证码错误");
        }
    }

    private double wallet(Map<String, Object> m) {
        return number(map(m, "account").get("wallet"));
    }

    /** Changes the wallet and records it in the wallet history. */
    private void changeWallet(Map<String, Object> m, double money, String type, String clientTel) {
        double left = round(wallet(m) + money);
        map(m, "account").put("wallet", BigDecimal.valueOf(left).setScale(2, RoundingMode.HALF_UP).toPlainString());
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("count_money", left);
        row.put("create_date", now());
        row.put("money", round(money));
        row.put("type", type);
        row.put("client_tel", clientTel);
        row.put("type_index", 0);
        row.put("unit_number_date", "");
        list(m, "wallet_history").add(0, row);
    }

    /** A pending order: nothing is credited until it is paid, and no payment reaches this server. */
    private Map<String, Object> order(Map<String, Object> m, String payType, double money, double pscore, String body) {
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("out_trade_no", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (++serial));
        order.put("user_id", m.get("uid"));
        order.put("pay_type", payType);
        order.put("pay_money", text(money));
        order.put("pscore", text(pscore));
        order.put("body", body == null ? "" : body);
        order.put("state", "待支付");
        order.put("create_date", now());
        orders.add(order);
        return order;
    }

    /** The fields the app hands to the WeChat SDK's PayReq, signed with the merchant key (MD5). */
    private Map<String, Object> weixinOrder(Map<String, Object> order) throws Exception {
        Map<String, String> wx = cast(seed.get("wxpay"));
        TreeMap<String, Object> req = new TreeMap<>();
        req.put("appid", wx.get("appid"));
        req.put("partnerid", wx.get("partnerid"));
        // WeChat Pay gives out prepay ids from its own order call. Here the id is only "wx" plus
        // the local order number, so the real WeChat app and servers would not accept this
        // request.
        req.put("prepayid", "wx" + order.get("out_trade_no"));
        req.put("package", "Sign=WXPay");
        req.put("noncestr", Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()));
        req.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder plain = new StringBuilder();
        for (Map.Entry<String, Object> e : req.entrySet()) {
            plain.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        plain.append("key=").append(wx.get("key"));
        StringBuilder sign = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(plain.toString().getBytes(StandardCharsets.UTF_8))) {
            sign.append(String.format("%02X", b));
        }
        req.put("sign", sign.toString());
        order.put("prepayid", req.get("prepayid"));
        return req;
    }

    /** The order string the app hands to Alipay's payV2, signed SHA256withRSA. */
    private String alipayOrder(Map<String, Object> order) throws Exception {
        Map<String, Object> biz = new LinkedHashMap<>();
        biz.put("out_trade_no", order.get("out_trade_no"));
        biz.put("total_amount", order.get("pay_money"));
        biz.put("subject", order.get("body"));
        biz.put("product_code", "QUICK_MSECURITY_PAY");
        TreeMap<String, String> params = new TreeMap<>();
        params.put("app_id", (String) map(seed, "alipay").get("app_id"));
        params.put("biz_content", GSON.toJson(biz));
        params.put("charset", "utf-8");
        params.put("method", "alipay.trade.app.pay");
        params.put("sign_type", "RSA2");
        params.put("timestamp", now());
        params.put("version", "1.0");
        StringBuilder plain = new StringBuilder();
        StringBuilder encoded = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            String sep = plain.length() == 0 ? "" : "&";
            plain.append(sep).append(e.getKey()).append('=').append(e.getValue());
            encoded.append(sep).append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
        }
        // The RSA key is made in memory on the first Alipay order and lasts only while this server
        // runs. Alipay checks order strings against the public key a merchant has registered with
        // it, so these signatures would not verify there.
        if (alipayKey == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            alipayKey = generator.generateKeyPair();
        }
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(alipayKey.getPrivate());
        signer.update(plain.toString().getBytes(StandardCharsets.UTF_8));
        String sign = Base64.getEncoder().encodeToString(signer.sign());
        return encoded + "&sign=" + URLEncoder.encode(sign, StandardCharsets.UTF_8);
    }

    private Map<String, Object> page(Map<String, Object> m, String key, Map<String, String> f) {
        return page(list(m, key), f);
    }

    /** One page of a newest-first list: pageNO from 1, pageSize rows. */
    private static Map<String, Object> page(List<Map<String, Object>> rows, Map<String, String> f) {
        int no = Math.max(1, Integer.parseInt(f.getOrDefault("pageNO", "1")));
        int size = Math.max(1, Integer.parseInt(f.getOrDefault("pageSize", "20")));
        int from = Math.min(rows.size(), (no - 1) * size);
        return ok("list", new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size))));
    }

    private double rate(String key) {
        return number(map(seed, "rates").get(key));
    }

    private static double amount(String text) {
        double v;
        try {
            v = Double.parseDouble(text);
        } catch (RuntimeException e) {
            throw refuse("金额有误");
        }
        if (!(v > 0)) {
            throw refuse("金额有误");
        }
        return v;
    }

    // ---- plumbing

    private static Map<String, Object> ok(Object... fields) {
        return reply(0, fields);
    }

    private static Map<String, Object> reply(int error, Object... fields) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("error", error);
        for (int i = 0; i < fields.length; i += 2) {
            r.put((String) fields[i], fields[i + 1]);
        }
        return r;
    }

    private static Refusal refuse(String msg) {
        return new Refusal(1, msg);
    }

    private static void require(String value, String msg) {
        if (empty(value)) {
            throw refuse(msg);
        }
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static Map<String, Object> find(List<Map<String, Object>> rows, String key, String value) {
        for (Map<String, Object> row : rows) {
            if (value != null && value.equals(str(row, key))) {
                return row;
            }
        }
        return null;
    }

    private static Map<String, Object> pick(Map<String, Object> row, String... keys) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (String key : keys) {
            r.put(key, row.get(key));
        }
        return r;
    }

    @SuppressWarnings("unchecked")
    private static <T> T cast(Object o) {
        return (T) o;
    }

    private static List<Map<String, Object>> list(Map<String, Object> m, String key) {
        return cast(m.computeIfAbsent(key, k -> new ArrayList<>()));
    }

    private static Map<String, Object> map(Map<String, Object> m, String key) {
        return cast(m.computeIfAbsent(key, k -> new LinkedHashMap<>()));
    }

    private static String str(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? "" : v.toString();
    }

    private static double number(Object v) {
        return v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(String.valueOf(v));
    }

    private static double round(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /** A sum as the app shows it: 2 decimals at most, no trailing zeros. */
    private static String text(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
