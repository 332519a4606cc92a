/*
 * Stands in for the card service that RemoteService posts function codes to
 * (http://bus.example:8900/cardservice/<code>): accounts, virtual card, real-name cards, pay
 * orders, records, NFC load MACs and code lists. Its state is first loaded from
 * /standin/data.json, kept in memory and changed by the requests; every answer is computed from
 * the request and that state. Answers carry Iresult (0 done), Msg and the fields of the bean the
 * app reads.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Answers numbered function codes from a JSON parameter object, using in-memory state loaded once
 * from the data.json resource, whose "-Nd" plus HHmmss values are turned into times N days before
 * today. handle is synchronized, switches on the code and returns null for unknown codes; every
 * non-null answer carries Iresult and Msg. Some flows span several calls. Codes from sendCode are
 * used up by useCode. Pay orders made by 9006, 9007 and 1010 are finished by 1002, 1005 and 1011
 * only once, and only when the pay response says paid. Order numbers recorded by applied are what
 * 2001, 2004 and 2006 look up.
 */
class CardService {

    // Iresult codes: 0 done; 23, 25, 27 are the ones the app reads; the rest carry their Msg.
    static final int OK = 0, BAD_PARAM = 20, REFUSED = 21, NOT_FOUND = 22,
            NO_VACCOUNT = 23, NOT_APPROVED = 25, LOW_BALANCE = 27;

    private static final Pattern RELATIVE_TIME = Pattern.compile("-(\\d+)d(\\d{6})");
    private static final Pattern PHONE = Pattern.compile("1\\d{10}");

    final JSONObject db;
    private final Map<String, String> smsCodes = new HashMap<String, String>();   // phone -> code
    private final Map<String, Integer> applied = new HashMap<String, Integer>(); // order_no -> code
    private final Map<String, JSONObject> orders = new HashMap<String, JSONObject>(); // pay orders
    private final SecureRandom random = new SecureRandom();
    private int seq;

    CardService() {
        try {
            InputStream in = CardService.class.getResourceAsStream("/standin/data.json");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            in.close();
            db = JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("cannot read /standin/data.json", e);
        }
        resolveTimes(db);
    }

    /** Turns "-Nd" + HHmmss values of the data file into times N days before today. */
    private static void resolveTimes(Object node) {
        if (node instanceof JSONArray) {
            for (Object o : (JSONArray) node) resolveTimes(o);
        } else if (node instanceof JSONObject) {
            JSONObject obj = (JSONObject) node;
            for (Map.Entry<String, Object> e : obj.entrySet()) {
                Matcher m = e.getValue() instanceof String ? RELATIVE_TIME.matcher((String) e.getValue()) : null;
                if (m != null && m.matches()) {
                    Calendar c = Calendar.getInstance();
                    c.add(Calendar.DAY_OF_MONTH, -Integer.parseInt(m.group(1)));
                    e.setValue(new SimpleDateFormat("yyyyMMdd").format(c.getTime()) + m.group(2));
                } else {
                    resolveTimes(e.getValue());
                }
            }
        }
    }

    /** Answers one function code, or null when the code is not one of the service's. */
    synchronized JSONObject handle(int code, JSONObject p) {
        switch (code) {
            // ---------- accounts ----------
            case 4013: {
                String tel = first(p, "UserNameLogin", "DeviceNid");
                if (tel.isEmpty()) return missing("UserNameLogin");
                return user(tel) != null ? fail(REFUSED, "该手机号已注册") : ok("该手机号可以注册");
            }
            case 1021: {
                String tel = first(p, "TelNumber", "DeviceNid");
                if (!PHONE.matcher(tel).matches()) return fail(BAD_PARAM, "手机号格式错误");
                sendCode(tel);
                return ok("验证码已发送");
            }
            case 1019: {
                String tel = first(p, "TelNumber", "OperatorNbr", "DeviceNid");
                if (tel.isEmpty()) return missing("OperatorNbr");
                if (user(tel) == null) return fail(NOT_FOUND, "该手机号未注册");
                return ok("验证码已发送", "PwdDefault", sendCode(tel), "TelNumber", tel);
            }
            case 1014: {
                String tel = first(p, "UserNameLogin", "tel_number"), pwd = s(p, "LoginPwd");
                String name = s(p, "user_name"), id = s(p, "ID_number");
                if (tel.isEmpty() || pwd.isEmpty() || name.isEmpty() || id.isEmpty())
                    return missing("UserNameLogin, LoginPwd, user_name, ID_number");
                if (user(tel) != null) return fail(REFUSED, "该手机号已注册");
                if (!useCode(tel, s(p, "VerificationCode"))) return fail(REFUSED, "验证码错误");
                db.getJSONArray("users").add(obj("phone", tel, "password", pwd, "name", name, "id", id));
                return ok("注册成功");
            }
            case 1015: {
                JSONObject u = user(s(p, "UserNameLogin"));
                if (u == null || !u.getString("password").equals(s(p, "PasswdLogin")))
                    return fail(REFUSED, "手机号或密码错误");
                JSONObject v = vaccount("tel_number", u.getString("phone"));
                return ok("登录成功", "UserNameLogin", u.getString("phone"), "account_status", v == null ? "0" : v.getString("Status"));
            }
            case 1016: {
                JSONObject u = user(s(p, "UserNameLogin"));
                if (u == null) return fail(NOT_FOUND, "用户不存在");
                if (s(p, "PasswdLogin").isEmpty()) return missing("PasswdLogin");
                if (!u.getString("password").equals(s(p, "PasswdOld"))) return fail(REFUSED, "原密码错误");
                u.put("password", s(p, "PasswdLogin"));
                return ok("密码修改成功");
            }
            case 1020: {
                String tel = first(p, "TelNumber", "OperatorNbr");
                JSONObject u = user(tel);
                if (u == null) return fail(NOT_FOUND, "该手机号未注册");
                if (s(p, "newPwd").isEmpty()) return missing("newPwd");
                if (!useCode(tel, s(p, "VerificationCode"))) return fail(REFUSED, "验证码错误");
                u.put("password", s(p, "newPwd"));
                return ok("密码重置成功");
            }
            case 1013: {
                String tel = s(p, "tel_number"), old = s(p, "tel_number_old");
                JSONObject u = user(old);
                if (u == null) return fail(NOT_FOUND, "原手机号未注册");
                if (!PHONE.matcher(tel).matches()) return fail(BAD_PARAM, "新手机号格式错误");
                if (user(tel) != null) return fail(REFUSED, "新手机号已注册");
                if (!sameperson(u.getString("name"), u.getString("id"), p))
                    return fail(REFUSED, "姓名或身份证号与账户不符");
                if (!useCode(tel, s(p, "VerificationCode"))) return fail(REFUSED, "验证码错误");
                u.put("phone", tel);
                JSONObject v = vaccount("tel_number", old), r = realname(old);
                if (v != null) v.put("tel_number", tel);
                if (r != null) r.put("tel_number", tel);
                return ok("手机号修改成功");
            }

            // ---------- virtual card ----------
            case 9000: {
                JSONObject v = vaccount("tel_number", s(p, "tel_number"));
                JSONObject refused = checkVAccount(v);
                if (refused != null) return refused;
                return ok("查询成功", "VCardAccount", v.toJSONString());
            }
            case 1001: {
                String tel = s(p, "tel_number");
                JSONObject u = user(tel);
                if (u == null) return fail(NOT_FOUND, "用户未注册");
                if (!sameperson(u.getString("name"), u.getString("id"), p))
                    return fail(REFUSED, "姓名或身份证号与注册信息不符");
                JSONObject v = vaccount("tel_number", tel);
                if (v != null && !"1".equals(v.getString("Status")) && !"3".equals(v.getString("Status")))
                    return fail(REFUSED, "虚拟账户已存在");
                if (v == null) {
                    v = obj("id_vaccount", nextVAccountId(), "Accbalance", 0);
                    db.getJSONArray("vaccounts").add(v);
                }
                v.putAll(obj("tel_number", tel, "user_name", u.getString("name"), "ID_number", u.getString("id"),
                        "Status", "2", "op_time", now(), "order_no", s(p, "order_no")));
                return applied(p, 1001, "虚拟卡开通成功");
            }
            case 1003: {
                JSONObject v = vaccount("id_vaccount", s(p, "id_vaccount"));
                JSONObject refused = checkVAccount(v);
                if (refused != null) return refused;
                String st = v.getString("Status");
                if (!"2".equals(st)) return fail(REFUSED, "5".equals(st) ? "退款审核中，无法乘车" : "账户已退款，无法乘车");
                int balance = v.getIntValue("Accbalance");
                if (balance < db.getIntValue("min_ride_balance"))
                    return fail(LOW_BALANCE, "余额不足，请先充值").fluentPut("Accbalance", String.valueOf(balance));
                int expire = db.getIntValue("qr_expire");
                Calendar until = Calendar.getInstance();
                until.add(Calendar.SECOND, expire);
                String payload = v.getString("id_vaccount") + "|" + s(p, "order_no") + "|"
                        + new SimpleDateFormat("yyyyMMddHHmmss").format(until.getTime());
                payload += "|" + hex(mac(payload.getBytes(StandardCharsets.UTF_8))).substring(0, 16);
                return ok("获取成功", "id_vaccount", v.getString("id_vaccount"), "tel_number", v.getString("tel_number"),
                        "QRCode", Base64.getEncoder().encodeToString(payload.getBytes(StandardCharsets.UTF_8)),
                        "Expire_time", String.valueOf(expire), "Accbalance", String.valueOf(balance));
            }
            case 9006: {
                JSONObject v = vaccount("id_vaccount", s(p, "id_vaccount"));
                JSONObject refused = checkVAccount(v);
                if (refused != null) return refused;
                if (!"2".equals(v.getString("Status"))) return fail(REFUSED, "账户退款中，无法充值");
                return payOrder(9006, v.getString("id_vaccount"), p, "虚拟卡充值");
            }
            case 9007: {
                String face = s(p, "Card_FaceNumber");
                JSONObject card = card(owner(face), face);
                if (card == null) return fail(NOT_FOUND, "未查询到该实名卡");
                if (!"2".equals(card.getString("audit"))) return fail(REFUSED, "该卡实名认证未通过，无法充值");
                return payOrder(9007, face, p, "实名账户充值");
            }
            case 1010: {
                String face = s(p, "Card_FaceNumber");
                if (face.isEmpty()) return missing("Card_FaceNumber");
                if (owner(face) != null) return fail(REFUSED, "该卡为实名卡，请通过实名账户充值");
                return payOrder(1010, face, p, "非实名卡充值");
            }
            case 1002:
            case 1005: {
                JSONObject o = orders.get(s(p, "Id_TradeAppPayRequest"));
                JSONObject refused = checkFinish(o, code == 1002 ? 9006 : 9007, p);
                if (refused != null) return refused;
                JSONObject owner = code == 1002 ? vaccount("id_vaccount", o.getString("target")) : owner(o.getString("target"));
                if (owner == null) return fail(NOT_FOUND, "账户不存在");
                int balance = owner.getIntValue("Accbalance") + o.getIntValue("amount");
                owner.put("Accbalance", balance);
                o.put("done", true);
                String idKey = code == 1002 ? "id_vaccount" : "Card_FaceNumber";
                db.getJSONArray("recharges").add(obj("order_no", o.getString("order_no"), idKey, o.getString("target"),
                        "Trans_amount", o.getIntValue("amount"), "payment_mode", o.getString("mode"),
                        "trans_time", now(), "Accbalance", balance));
                return ok("充值成功", idKey, o.getString("target"), "accbalance", String.valueOf(balance));
            }
            case 1011: {
                JSONObject o = orders.get(s(p, "Id_TradeAppPayRequest"));
                JSONObject refused = checkFinish(o, 1010, p);
                if (refused != null) return refused;
                if (!o.getString("target").equals(s(p, "Card_FaceNumber")) || o.getIntValue("amount") != num(p, "trans_amount"))
                    return fail(REFUSED, "卡号或金额与订单不符");
                o.put("done", true);
                db.getJSONArray("loads").add(loadRecord(o.getString("order_no"), o.getString("target"),
                        o.getIntValue("amount"), o.getString("mode")));
                return ok("充值记录已保存");
            }
            case 9014: {
                long amount = num(p, "amount");
                if (amount < 0) return fail(BAD_PARAM, "金额错误");
                return ok("查询成功", "fee", String.valueOf(refundFee(amount)));
            }
            case 9016: {
                JSONObject v = vaccount("id_vaccount", s(p, "id_vaccount"));
                if (v == null || !v.getString("tel_number").equals(s(p, "tel_number")))
                    return fail(NOT_FOUND, "虚拟账户不存在");
                if (!sameperson(v, p)) return fail(REFUSED, "姓名或身份证号与账户不符");
                if ("5".equals(v.getString("Status"))) return fail(REFUSED, "已申请退款，正在审核中");
                if (!"2".equals(v.getString("Status"))) return fail(REFUSED, "账户状态不允许退款");
                if (s(p, "payAccount").isEmpty()) return missing("payAccount");
                if (!"1".equals(s(p, "type")) && !"2".equals(s(p, "type"))) return fail(BAD_PARAM, "退款方式错误");
                int balance = v.getIntValue("Accbalance");
                if (balance <= 0) return fail(REFUSED, "余额为0，无法退款");
                if (num(p, "accbalance") != balance) return fail(REFUSED, "账户余额已变动，请重试");
                long refund = balance - refundFee(balance);
                v.put("Status", "5");
                db.getJSONArray("refunds").add(obj("order_no", s(p, "order_no"), "id_vaccount", v.getString("id_vaccount"),
                        "refund_amount", refund, "refund_mode", s(p, "type"), "trans_time", now(), "Status", "1", "mem", ""));
                return ok("退款申请已提交", "refund_amount", String.valueOf(refund));
            }

            // ---------- real-name cards ----------
            case 9011: {
                JSONObject r = realname(s(p, "tel_number"));
                if (r == null || r.getJSONArray("cards").isEmpty()) return fail(NOT_FOUND, "未查询到实体卡");
                JSONArray list = new JSONArray();
                for (Object o : r.getJSONArray("cards")) {
                    JSONObject c = (JSONObject) o;
                    list.add(obj("Card_FaceNumber", c.getString("Card_FaceNumber"), "card_type", c.getString("card_type"),
                            "Status", c.getString("Status")));
                }
                return ok("查询成功", "CardList", list.toJSONString(), "Accbalance", r.getString("Accbalance"));
            }
            case 1004: {
                String tel = s(p, "tel_number"), face = s(p, "Card_FaceNumber");
                if (face.isEmpty() || s(p, "IDcard_imgbuf").isEmpty() || s(p, "IDcard_imgbuf0").isEmpty())
                    return missing("Card_FaceNumber, IDcard_imgbuf, IDcard_imgbuf0");
                JSONObject u = user(tel);
                if (u == null) return fail(NOT_FOUND, "用户未注册");
                if (!sameperson(u.getString("name"), u.getString("id"), p))
                    return fail(REFUSED, "姓名或身份证号与注册信息不符");
                JSONObject holder = owner(face), r = realname(tel);
                if (holder != null && holder != r) return fail(REFUSED, "该卡已被他人认证");
                JSONObject c = card(r, face);
                if (c != null && !"3".equals(c.getString("audit"))) return fail(REFUSED, "该卡已提交认证");
                if (r == null) {
                    r = obj("tel_number", tel, "Accbalance", 0, "cards", new JSONArray());
                    db.getJSONArray("realname").add(r);
                }
                r.putAll(obj("user_name", u.getString("name"), "ID_number", u.getString("id")));
                if (c == null) {
                    c = obj("Card_FaceNumber", face, "card_type", "01", "Status", "01");
                    r.getJSONArray("cards").add(c);
                }
                c.putAll(obj("audit", "1", "mem", "", "order_no", s(p, "order_no"), "trans_time", now()));
                return applied(p, 1004, "实名认证已提交，请等待审核");
            }
            case 9015: {
                JSONObject r = realname(s(p, "tel_number"));
                JSONObject latest = null;
                if (r != null) for (Object o : r.getJSONArray("cards")) {
                    JSONObject c = (JSONObject) o;
                    if (latest == null || c.getString("trans_time").compareTo(latest.getString("trans_time")) > 0) latest = c;
                }
                if (latest == null) return fail(NOT_FOUND, "未查询到实名账户");
                return ok("查询成功", "CardAccount", cardAccount(r, latest).toJSONString());
            }
            case 9001: {
                JSONObject r = realname(s(p, "tel_number"));
                JSONObject c = r != null && r.getString("ID_number").equalsIgnoreCase(s(p, "id_number"))
                        ? card(r, s(p, "Card_FaceNumber")) : null;
                if (c == null) return fail(NOT_FOUND, "未查询到审核信息");
                return ok("查询成功", "CardAccount", cardAccount(r, c).toJSONString());
            }
            case 1006: {
                JSONObject r = realname(s(p, "tel_number"));
                String face = s(p, "Card_FaceNumber");
                if (s(p, "IDcard_imgbuf").isEmpty()) return missing("IDcard_imgbuf");
                JSONObject c = card(r, face);
                if (c == null) return fail(NOT_FOUND, "未查询到该实名卡");
                if (!sameperson(r, p)) return fail(REFUSED, "姓名或身份证号与实名信息不符");
                if (!"02".equals(c.getString("Status"))) return fail(REFUSED, "该卡当前状态无法挂失");
                c.put("Status", "09");
                db.getJSONArray("losses").add(obj("order_no", s(p, "order_no"), "Card_FaceNumber", face,
                        "trans_time", now(), "Lost_mode", "1", "Status", "1", "mem", ""));
                return applied(p, 1006, "挂失申请已提交");
            }
            case 2001:
            case 2004:
            case 2006: {
                Integer done = applied.get(s(p, "order_no"));
                return done != null && done == code - 1000 ? ok("业务已受理") : fail(NOT_FOUND, "未查询到该业务");
            }

            // ---------- records ----------
            case 9004:
                return records("Trans_record", "rides", "id_vaccount", Arrays.asList(s(p, "id_vaccount")), p);
            case 9009:
                return records("Refund_record", "refunds", "id_vaccount", Arrays.asList(s(p, "id_vaccount")), p);
            case 9010:
                return records("record", "loads", "Card_FaceNumber", Arrays.asList(s(p, "Card_FaceNumber")), p);
            case 9017:
                return records("Lost_record", "losses", "Card_FaceNumber", Arrays.asList(s(p, "Card_FaceNumber")), p);
            case 9013: {
                String tel = s(p, "tel_number");
                if ("2".equals(s(p, "Card_kind"))) {
                    JSONObject r = realname(tel);
                    if (r == null) return fail(NOT_FOUND, "未查询到实名账户");
                    List<String> faces = new ArrayList<String>();
                    for (Object o : r.getJSONArray("cards")) faces.add(((JSONObject) o).getString("Card_FaceNumber"));
                    return records("Recharge_record", "recharges", "Card_FaceNumber", faces, p);
                }
                if (!"1".equals(s(p, "Card_kind"))) return fail(BAD_PARAM, "卡类型错误");
                JSONObject v = vaccount("tel_number", tel);
                if (v == null) return fail(NO_VACCOUNT, "虚拟账户不存在");
                return records("Recharge_record", "recharges", "id_vaccount", Arrays.asList(v.getString("id_vaccount")), p);
            }

            // ---------- NFC load ----------
            case 1009: {
                byte[] cardNo = b64(p, "card_no"), in = b64(p, "s8050In"), out = b64(p, "s8050out");
                byte[] remain = b64(p, "remain_pre"), counter = b64(p, "trans_counter");
                long amount = num(p, "trans_amount");
                String time = s(p, "trans_time");
                if (cardNo == null || in == null || out == null || remain == null || counter == null || amount <= 0 || time.isEmpty())
                    return missing("card_no, trans_amount, trans_counter, remain_pre, s8050In, s8050out, trans_time");
                if (in.length < 10 || out.length < 9 || toLong(Arrays.copyOfRange(in, 6, 10)) != amount
                        || !Arrays.equals(remain, Arrays.copyOfRange(out, 0, 4))
                        || !Arrays.equals(counter, Arrays.copyOfRange(out, 4, 6)))
                    return fail(REFUSED, "圈存初始化数据不一致");
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                data.write(cardNo, 0, cardNo.length);
                data.write(in, 0, in.length);
                data.write(out, 0, out.length);
                byte[] t = time.getBytes(StandardCharsets.UTF_8);
                data.write(t, 0, t.length);
                return ok("MAC2生成成功", "MAC2", Base64.getEncoder().encodeToString(Arrays.copyOf(mac(data.toByteArray()), 4)));
            }
            case 1008: {
                JSONObject r = realname(s(p, "tel_number"));
                String face = s(p, "Card_FaceNumber");
                JSONObject c = card(r, face);
                if (c == null) return fail(NOT_FOUND, "未查询到该实名卡");
                if (!sameperson(r, p)) return fail(REFUSED, "姓名或身份证号与实名信息不符");
                if (!"02".equals(c.getString("Status"))) return fail(REFUSED, "该卡当前状态无法圈存");
                if (applied.containsKey(s(p, "order_no"))) return fail(REFUSED, "该圈存已记录");
                long amount = num(p, "trans_amount");
                int balance = r.getIntValue("Accbalance");
                if (amount <= 0) return fail(BAD_PARAM, "圈存金额错误");
                if (amount > balance) return fail(REFUSED, "账户余额不足");
                balance -= amount;
                r.put("Accbalance", balance);
                db.getJSONArray("loads").add(loadRecord(s(p, "order_no"), face, amount, null));
                return applied(p, 1008, "圈存成功").fluentPut("accbalance", String.valueOf(balance));
            }

            // ---------- lists ----------
            case 9002: {
                String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
                JSONObject current = null;
                for (Object o : db.getJSONArray("notices")) {
                    JSONObject n = (JSONObject) o;
                    if (n.getString("from").compareTo(today) <= 0
                            && (current == null || n.getString("from").compareTo(current.getString("from")) > 0)) current = n;
                }
                if (current == null) return fail(NOT_FOUND, "暂无公告");
                return ok("查询成功", "Public_info", current.getString("Public_info"), "info_imgbuf", "");
            }
            case 9008: {
                JSONArray stations = new JSONArray(), rate = new JSONArray();
                for (Object o : db.getJSONArray("sites")) {
                    stations.add(obj("CodeID", ((JSONObject) o).getString("shed_code"), "CodeName", ((JSONObject) o).getString("shed_name")));
                }
                rate.add(obj("CodeID", db.getString("refund_rate_percent"), "CodeName", "退款手续费率(%)"));
                return ok("查询成功", "CardType", db.getJSONArray("card_types"), "StationCode", stations, "VCardRefundRate", rate);
            }
            case 9012: {
                String type = s(p, "query_type");
                if (!type.isEmpty() && !"1".equals(type) && !"2".equals(type)) return fail(BAD_PARAM, "查询类型错误");
                JSONArray list = new JSONArray();
                for (Object o : db.getJSONArray("sites")) {
                    JSONObject site = (JSONObject) o;
                    if (!type.isEmpty() && !type.equals(site.getString("type"))) continue;
                    JSONObject row = new JSONObject();
                    for (String k : new String[]{"shed_code", "shed_name", "tel_number", "address", "lat", "lng"}) row.put(k, site.getString(k));
                    list.add(row);
                }
                return ok("查询成功", "shed_info", list.toJSONString());
            }
            default:
                return null;
        }
    }

    // ---------- state look-ups ----------

    private JSONObject find(String list, String key, String value) {
        if (value == null || value.isEmpty()) return null;
        for (Object o : db.getJSONArray(list)) {
            if (value.equals(((JSONObject) o).getString(key))) return (JSONObject) o;
        }
        return null;
    }

    private JSONObject user(String phone) {
        return find("users", "phone", phone);
    }

    private JSONObject vaccount(String key, String value) {
        return find("vaccounts", key, value);
    }

    private JSONObject realname(String tel) {
        return find("realname", "tel_number", tel);
    }

    private static JSONObject card(JSONObject account, String face) {
        if (account == null) return null;
        for (Object o : account.getJSONArray("cards")) {
            if (((JSONObject) o).getString("Card_FaceNumber").equals(face)) return (JSONObject) o;
        }
        return null;
    }

    /** The real-name account holding that card, or null. */
    private JSONObject owner(String face) {
        for (Object o : db.getJSONArray("realname")) {
            if (card((JSONObject) o, face) != null) return (JSONObject) o;
        }
        return null;
    }

    private static boolean sameperson(String name, String id, JSONObject p) {
        return name.equals(s(p, "user_name")) && id.equalsIgnoreCase(s(p, "ID_number"));
    }

    private static boolean sameperson(JSONObject account, JSONObject p) {
        return sameperson(account.getString("user_name"), account.getString("ID_number"), p);
    }

    /** 23 when there is no virtual account, 25 while it is pending or refused, else null. */
    private static JSONObject checkVAccount(JSONObject v) {
        if (v == null) return fail(NO_VACCOUNT, "虚拟账户不存在，请先注册");
        if ("1".equals(v.getString("Status"))) return fail(NOT_APPROVED, "虚拟账户正在审核中");
        if ("3".equals(v.getString("Status"))) return fail(NOT_APPROVED, "虚拟账户审核未通过");
        return null;
    }

    private String nextVAccountId() {
        long max = 8800000000L;
        for (Object o : db.getJSONArray("vaccounts")) max = Math.max(max, Long.parseLong(((JSONObject) o).getString("id_vaccount")));
        return String.valueOf(max + 1);
    }

    private JSONObject cardAccount(JSONObject r, JSONObject c) {
        return obj("user_name", r.getString("user_name"), "ID_number", r.getString("ID_number"),
                "tel_number", r.getString("tel_number"), "Card_FaceNumber", c.getString("Card_FaceNumber"),
                "Status", c.getString("audit"), "mem", c.getString("mem"), "order_no", c.getString("order_no"),
                "trans_time", c.getString("trans_time"), "op_time", c.getString("trans_time"));
    }

    private long refundFee(long amount) {
        return Math.round(amount * Double.parseDouble(db.getString("refund_rate_percent")) / 100.0);
    }

    private JSONObject applied(JSONObject p, int code, String msg) {
        if (!s(p, "order_no").isEmpty()) applied.put(s(p, "order_no"), code);
        return ok(msg);
    }

    // ---------- SMS codes ----------

    private String sendCode(String tel) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(tel, code);
        System.out.println("[stand-in SMS] to " + tel + " code " + code);
        return code;
    }

    /** The last code sent to that phone and not used yet, or null (for tests, as the phone's owner reads it). */
    synchronized String lastCode(String tel) {
        return smsCodes.get(tel);
    }

    /** True (and the code is used up) when it is the last one sent to that phone. */
    private boolean useCode(String tel, String code) {
        if (code.isEmpty() || !code.equals(smsCodes.get(tel))) return false;
        smsCodes.remove(tel);
        return true;
    }

    // ---------- pay orders ----------

    private JSONObject payOrder(int code, String target, JSONObject p, String subject) {
        long amount = num(p, "Trans_amount");
        String mode = s(p, "payment_mode");
        if (amount <= 0) return fail(BAD_PARAM, "充值金额错误");
        if (!"1".equals(mode) && !"2".equals(mode)) return fail(BAD_PARAM, "支付方式错误");
        String id = "PAY" + now() + String.format("%04d", ++seq);
        orders.put(id, obj("code", code, "target", target, "amount", amount, "mode", mode,
                "order_no", s(p, "order_no"), "done", false));
        String request;
        if ("1".equals(mode)) {
            String biz = "{\"out_trade_no\":\"" + id + "\",\"total_amount\":\"" + String.format("%.2f", amount / 100.0)
                    + "\",\"subject\":\"" + subject + "\",\"product_code\":\"QUICK_MSECURITY_PAY\"}";
            request = "app_id=" + db.getString("alipay_app_id") + "&biz_content=" + enc(biz)
                    + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp="
                    + enc(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())) + "&version=1.0";
            request += "&sign=" + enc(Base64.getEncoder().encodeToString(mac(request.getBytes(StandardCharsets.UTF_8))));
        } else {
            JSONObject wx = new JSONObject(true);
            wx.put("appid", db.getString("wx_appid"));
            wx.put("partnerid", db.getString("wx_partner"));
            wx.put("prepayid", "wx" + id);
            wx.put("noncestr", hex(Arrays.copyOf(mac((id + random.nextLong()).getBytes(StandardCharsets.UTF_8)), 16)));
            wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            wx.put("package", "Sign=WXPay");
            wx.put("sign", hex(mac(wx.toJSONString().getBytes(StandardCharsets.UTF_8))).substring(0, 32).toUpperCase());
            wx.put("return_code", "SUCCESS");
            wx.put("result_code", "SUCCESS");
            request = wx.toJSONString();
        }
        return ok("下单成功", "Id_TradeAppPayRequest", id, "TradeAppPayRequest", request);
    }

    /**
     * Refusal of finishing order o (made by orderCode), or null when it may be finished: it must
     * exist, not be finished yet, and its pay response must say paid (Alipay resultStatus 9000,
     * WeChat errCode 0).
     */
    private static JSONObject checkFinish(JSONObject o, int orderCode, JSONObject p) {
        if (o == null || o.getIntValue("code") != orderCode) return fail(NOT_FOUND, "支付订单不存在");
        if (o.getBooleanValue("done")) return fail(REFUSED, "该订单已完成充值");
        JSONObject response;
        try {
            response = JSON.parseObject(s(p, "TradeAppPayResponse"));
        } catch (Exception e) {
            response = null;
        }
        boolean paid = response != null && ("1".equals(o.getString("mode"))
                ? "9000".equals(response.getString("resultStatus")) : "0".equals(response.getString("errCode")));
        return paid ? null : fail(REFUSED, "订单未支付成功");
    }

    private static JSONObject loadRecord(String orderNo, String face, long amount, String paymentMode) {
        String time = now();
        JSONObject rec = obj("order_no", orderNo, "Card_FaceNumber", face, "Trans_amount", amount,
                "trans_time", time, "load_time", time, "load_mode", "1", "addr", "");
        if (paymentMode != null) rec.put("payment_mode", paymentMode);
        return rec;
    }

    // ---------- records ----------

    /** The records of that list whose key is one of values and whose day is in Start_date..End_date. */
    private JSONObject records(String field, String list, String key, Collection<String> values, JSONObject p) {
        if (values.contains("")) return missing(key);
        String from = s(p, "Start_date"), to = s(p, "End_date");
        JSONArray out = new JSONArray();
        for (Object o : db.getJSONArray(list)) {
            JSONObject rec = (JSONObject) o;
            String day = rec.getString("trans_time").substring(0, 8);
            if (values.contains(rec.getString(key)) && (from.isEmpty() || day.compareTo(from) >= 0)
                    && (to.isEmpty() || day.compareTo(to) <= 0)) out.add(rec);
        }
        return ok("查询成功", field, out.toJSONString());
    }

    // ---------- helpers ----------

    /** A done answer: Iresult 0, Msg and the given field names and values. */
    static JSONObject ok(String msg, Object... fields) {
        return fail(OK, msg).fluentPutAll(obj(fields));
    }

    static JSONObject fail(int code, String msg) {
        return obj("Iresult", code, "Msg", msg);
    }

    /** An object of the given names and values (name, value, name, value ...). */
    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static JSONObject missing(String names) {
        return fail(BAD_PARAM, "缺少参数: " + names);
    }

    static String s(JSONObject p, String key) {
        String v = p.getString(key);
        return v == null ? "" : v.trim();
    }

    private static String first(JSONObject p, String... keys) {
        for (String k : keys) if (!s(p, k).isEmpty()) return s(p, k);
        return "";
    }

    private static long num(JSONObject p, String key) {
        try {
            return Long.parseLong(s(p, key));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static byte[] b64(JSONObject p, String key) {
        try {
            return s(p, key).isEmpty() ? null : Base64.getDecoder().decode(s(p, key));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static long toLong(byte[] bytes) {
        long v = 0;
        for (byte b : bytes) v = (v << 8) | (b & 0xff);
        return v;
    }

    private static String now() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** HMAC-SHA256 with the service's own key. */
    private byte[] mac(byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(db.getString("service_key").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return mac.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }
}
