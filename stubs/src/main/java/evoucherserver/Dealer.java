// Stand-in for the e-voucher server, written for this project: the dealer's state, loaded from
// evoucherserver/data.txt, and the operations the app calls on it.
package evoucherserver;

import com.welmevan.ubsService.dataAccess.util.Cryptography;
import com.welmevan.ubsService.dataAccess.util.EncryptionUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Merchants with balances, their terminals, products, denominations, a voucher stock, sales and
 * chat messages. Each answer is the content of the operation's response element: one
 * &lt;return&gt; with status and message for a refusal, or a status-0 &lt;return&gt; followed by
 * one &lt;return&gt; a row. Amounts are kept in thousandths of the currency unit.
 */
final class Dealer {
    // the app's status codes (Params.STATUS_*)
    private static final int SUCCESS = 0, FAILED = 2, NO_DATA = 3, DAILY_LIMIT = 5, OFFLINE_ONLY = 18,
            NOT_SUB_DEALER = 20, WRONG_PASSWORD = 111;

    private static final class Merchant {
        String id, name, latinName, address, mobile, subDealerId, purchaseMode, dealerName;
        long balance, dailyLimit;
        boolean subDealer, evd;
    }

    private static final class Terminal {
        String id, merchantId, serial, masterKey, siteId, smsSender;
        boolean registered;
    }

    private static final class Product {
        String id, kind, vendorId, latinName, encryptionType, hasDenomination, logo, text1, text2, text3;
    }

    private static final class Denomination {
        String id, productId, logo;
        long value, price;
    }

    /**
     * A stock voucher; terminalId is set once it is sold, pending until the terminal downloads it;
     * status is the terminal's last uploaded status of it.
     */
    private static final class Voucher {
        String productId, serial, pin, pin2, expiry, terminalId, status;
        long value, time;
        boolean pending;
    }

    private static final class Sale {
        String terminalId, merchantId, processId, type, text;
        long amount, time;
        boolean evd;
    }

    private static final class Chat {
        String terminalId, text;
        int id;
        long time;
        boolean fromTerminal;
    }

    /** A refusal, answered with the app's status code. */
    private static final class Refused extends RuntimeException {
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final Map<String, Merchant> merchants = new LinkedHashMap<String, Merchant>();
    private final Map<String, Terminal> terminals = new LinkedHashMap<String, Terminal>();
    private final Map<String, String[]> vendors = new LinkedHashMap<String, String[]>();
    private final Map<String, Product> products = new LinkedHashMap<String, Product>();
    private final List<Denomination> denominations = new ArrayList<Denomination>();
    private final List<Voucher> vouchers = new ArrayList<Voucher>();
    private final List<Sale> sales = new ArrayList<Sale>();
    private final List<Chat> chats = new ArrayList<Chat>();
    private final SecureRandom random = new SecureRandom();
    private int lastId = 1000;

    static Dealer load() throws IOException {
        Dealer dealer = new Dealer();
        BufferedReader reader = new BufferedReader(new InputStreamReader(Dealer.class.getResourceAsStream("data.txt"), "UTF-8"));
        try {
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.trim().isEmpty() || line.trim().startsWith("#"))
                    continue;
                String[] f = line.split("\\|", -1);
                for (int i = 0; i < f.length; i++)
                    f[i] = f[i].trim().equals("-") ? "" : f[i].trim();
                dealer.add(f);
            }
        } finally {
            reader.close();
        }
        return dealer;
    }

    private void add(String[] f) {
        if (f[0].equals("merchant")) {
            Merchant m = new Merchant();
            m.id = f[1];
            m.name = f[2];
            m.latinName = f[3];
            m.address = f[4];
            m.mobile = f[5];
            m.balance = milli(f[6]);
            m.dailyLimit = milli(f[7]);
            m.subDealerId = f[8];
            m.subDealer = Boolean.parseBoolean(f[9]);
            m.evd = Boolean.parseBoolean(f[10]);
            m.purchaseMode = f[11];
            m.dealerName = f[12];
            merchants.put(m.id, m);
        } else if (f[0].equals("terminal")) {
            Terminal t = new Terminal();
            t.id = f[1];
            t.merchantId = f[2];
            t.serial = f[3];
            t.masterKey = f[4];
            t.registered = Boolean.parseBoolean(f[5]);
            t.siteId = f[6];
            t.smsSender = f[7];
            terminals.put(t.id, t);
        } else if (f[0].equals("vendor")) {
            vendors.put(f[1], Arrays.copyOfRange(f, 2, 5));
        } else if (f[0].equals("product")) {
            Product p = new Product();
            p.id = f[1];
            p.kind = f[2];
            p.vendorId = f[3];
            p.latinName = f[4];
            p.encryptionType = f[5];
            p.hasDenomination = f[6];
            p.logo = f[7];
            p.text1 = f[8];
            p.text2 = f[9];
            p.text3 = f[10];
            products.put(p.id, p);
        } else if (f[0].equals("denomination")) {
            Denomination d = new Denomination();
            d.id = f[1];
            d.productId = f[2];
            d.value = milli(f[3]);
            d.price = milli(f[4]);
            d.logo = f[5];
            denominations.add(d);
        } else if (f[0].equals("voucher")) {
            Voucher v = new Voucher();
            v.productId = f[1];
            v.value = milli(f[2]);
            v.serial = f[3];
            v.pin = f[4];
            v.pin2 = f[5];
            v.expiry = f[6];
            vouchers.add(v);
        } else if (f[0].equals("message")) {
            chat(f[1], f[2], false);
        }
    }

    /**
     * @return the answer to service/method for the request's parameters (items: the uploaded
     * vouchers' serials and statuses), or null for an operation the server doesn't know
     */
    String answer(String service, String method, Map<String, String> p, Map<String, String> items) {
        try {
            Terminal t = authenticate(p, method);
            switch (service + "/" + method) {
                case "setting/getTerminalInfoForRegistration":
                    return ok(terminalInfo(t, true));
                case "setting/activateTerminal":
                    t.registered = true;
                    return ok(terminalInfo(t, true));
                case "setting/getTerminalInfo":
                    return ok(terminalInfo(t, false));
                case "setting/getServerTime":
                    return row("status", SUCCESS, "message", "OK", "date", now()) + row("date", now());
                case "setting/getProductsList":
                    return products("VOUCHER");
                case "setting/getDenominationList":
                    return denominations("VOUCHER", p.get("productId"));
                case "EVDOperation/getProductsList":
                    return products("EVD");
                case "EVDOperation/getDenominationList":
                    return denominations("EVD", p.get("productId"));
                case "evoucher/balanceInquery":
                case "EVDOperation/balanceInquery":
                    return balance(merchant(t));
                case "evoucher/makeOrder":
                    return order(t, p, "ORDER", null);
                case "evoucher/makeCustomerOrder":
                    if (p.get("printTo") == null || p.get("printTo").isEmpty())
                        throw new Refused(FAILED, "No mobile number or e-mail to send the vouchers to");
                    return order(t, p, "CUSTOMER ORDER", p.get("printTo"));
                case "evoucher/makeSubdealerMerchantOrder":
                    return order(terminalOf(child(subDealer(t), p.get("selectedMerchant")), p.get("selectedTerminal")),
                            p, "MERCHANT ORDER", null);
                case "evoucher/downloadTerminalVouchers":
                    return download(t, p.get("productId"));
                case "evoucher/uploadTerminalVouchers":
                    return upload(t, items);
                case "evoucher/resendLastOrder":
                    return resend(t, false);
                case "EVDOperation/resendEVDVoucherHRN":
                    return resend(t, true);
                case "evoucher/salesReport":
                    return report(t, p, false);
                case "EVDOperation/salesReport":
                    return report(t, p, true);
                case "EVDOperation/makeOrder":
                    return topUp(t, p);
                case "evoucher/getTerminalChatMessages":
                    return chatMessages(t);
                case "evoucher/recordChatMessage":
                    if (p.get("messageBody") == null || p.get("messageBody").isEmpty())
                        throw new Refused(FAILED, "Empty message");
                    Chat c = chat(t.id, p.get("messageBody"), true);
                    return row("status", SUCCESS, "processId", c.id, "message", "OK", "date", c.time)
                            + row("status", SUCCESS, "processId", c.id, "message", "Message received", "date", c.time);
                case "evoucher/getSubdealerMerchantsList":
                    return subDealerMerchants(subDealer(t));
                case "evoucher/getSubdealerTerminalsList":
                    return subDealerTerminals(subDealer(t), p.get("selectedMerchant"));
                case "evoucher/getSubdealerBalanceInquery":
                    return balance(child(subDealer(t), p.get("selectedMerchant")));
                case "evoucher/transferBalanceToMerchant":
                    return transfer(subDealer(t), p);
                default:
                    return null;
            }
        } catch (Refused refused) {
            return row("status", refused.status, "message", refused.getMessage(), "date", now());
        }
    }

    /**
     * Checks the terminal's identity and the password the app derives from it and the request
     * time (WebServicePasswordChecker), under the terminal's master key, or under
     * EncryptionUtil.KEY for the registration lookup.
     */
    private Terminal authenticate(Map<String, String> p, String method) {
        Terminal t = terminals.get(p.get("terminalId"));
        if (t == null || !t.merchantId.equals(p.get("merchantId")) || !t.serial.equals(p.get("terminalSerial")))
            throw new Refused(WRONG_PASSWORD, "Unknown terminal");
        boolean registration = method.equals("getTerminalInfoForRegistration");
        String expected = null;
        try {
            expected = password(t, p.get("userName"), Long.parseLong(p.get("requestTime")), registration ? EncryptionUtil.KEY : t.masterKey);
        } catch (RuntimeException e) {
            // no request time: wrong password
        }
        if (expected == null || !expected.equals(p.get("password")))
            throw new Refused(WRONG_PASSWORD, "Wrong user name or password");
        if (!t.registered && !registration && !method.equals("activateTerminal"))
            throw new Refused(FAILED, "The terminal is not activated");
        return t;
    }

    /**
     * The password WebServicePasswordChecker builds for the terminal, user and time, under key.
     */
    private static String password(Terminal t, String user, long time, String key) {
        if (user == null || user.trim().isEmpty() || t.serial.length() < 4)
            return null;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        int month = cal.get(Calendar.MONTH) + 1;
        long secValue = Long.parseLong(cal.get(Calendar.MILLISECOND) + "" + cal.get(Calendar.SECOND) + cal.get(Calendar.HOUR)
                + cal.get(Calendar.MINUTE) + cal.get(Calendar.DAY_OF_YEAR) + month + cal.get(Calendar.YEAR))
                * cal.get(Calendar.DAY_OF_WEEK) / month;
        long pinValue = cal.get(Calendar.DAY_OF_MONTH) % month + Integer.parseInt(t.id);
        return EncryptionUtil.Crypt(key, EncryptionUtil.prepareToEncrypt(t.serial.substring(0, 4) + secValue + pinValue + user), "enc");
    }

    private String terminalInfo(Terminal t, boolean withKey) {
        Merchant m = merchant(t);
        String row = row("siteId", t.siteId, "merchantId", m.id, "serialNo", t.serial, "address", m.address,
                "latinName", m.latinName, "merchantName", m.name, "dealerName", m.dealerName, "mobile", m.mobile,
                "isSubDealer", m.subDealer, "isEVDEnabled", m.evd, "purchaseMode", m.purchaseMode,
                "EVDSMSSender", t.smsSender, "status", SUCCESS, "date", now());
        return withKey ? row.replace("</return>", "<masterKey>" + t.masterKey + "</masterKey></return>") : row;
    }

    private String balance(Merchant m) {
        return ok(row("balanceCurrentType", "CASH", "currentBalance", amount(m.balance), "date", now()));
    }

    private String products(String kind) {
        StringBuilder rows = new StringBuilder();
        for (Product p : products.values()) {
            if (!p.kind.equals(kind))
                continue;
            String[] vendor = vendors.get(p.vendorId);
            rows.append(row("productId", p.id, "latinName", p.latinName, "vendorId", p.vendorId, "pinNo", 1,
                    "ticketText1", p.text1, "ticketText2", p.text2, "ticketText3", p.text3,
                    "vendorLocalName", vendor[0], "vendorLatinName", vendor[1], "vendorLogoFile", vendor[2],
                    "encryptionType", p.encryptionType, "logoFile", p.logo, "printerLogoFile", p.logo,
                    "allowEmailVoucher", true, "allowSMSVoucher", true, "allowPrintVoucher", true,
                    "hasDenomination", p.hasDenomination));
        }
        return ok(rows.toString());
    }

    private String denominations(String kind, String productId) {
        product(kind, productId);
        StringBuilder rows = new StringBuilder();
        for (Denomination d : denominations) {
            if (d.productId.equals(productId))
                rows.append(row("productId", d.productId, "denominationId", d.id, "productValue", amount(d.value),
                        "sellingPrice", amount(d.price), "logo", d.logo));
        }
        // a product sold by free amount has none: a lone status row, which the app's sync
        // takes as done without a message
        if (rows.length() == 0)
            return row("status", SUCCESS, "message", "Operation done successfully");
        return ok(rows.toString());
    }

    /**
     * Sells cardNo vouchers of productId / productValue from the stock to terminal t, for its
     * merchant's balance; they wait for t's download, or go to customer.
     */
    private String order(Terminal t, Map<String, String> p, String type, String customer) {
        Merchant m = merchant(t);
        if (m.purchaseMode.equals("OFFLINE_ONLY"))
            throw new Refused(OFFLINE_ONLY, "The terminal sells from its stock only");
        Product product = product("VOUCHER", p.get("productId"));
        long value = milli(p.get("productValue"));
        Denomination denomination = null;
        for (Denomination d : denominations) {
            if (d.productId.equals(product.id) && d.value == value)
                denomination = d;
        }
        if (denomination == null)
            throw new Refused(NO_DATA, "No such denomination");
        int count;
        try {
            count = Integer.parseInt(p.get("cardNo"));
        } catch (NumberFormatException e) {
            count = 0;
        }
        if (count <= 0)
            throw new Refused(FAILED, "Invalid number of cards");
        afford(m, denomination.price * count);
        List<Voucher> taken = new ArrayList<Voucher>();
        for (Voucher v : vouchers) {
            if (v.terminalId == null && v.productId.equals(product.id) && v.value == value && taken.size() < count)
                taken.add(v);
        }
        if (taken.size() < count)
            throw new Refused(NO_DATA, "Only " + taken.size() + " vouchers left in stock");
        Sale sale = spend(t, m, denomination.price * count, false);
        String what = product.latinName + " " + amount(value) + " x" + count;
        sale.type = type + " " + what;
        StringBuilder text = new StringBuilder(sale.type);
        for (Voucher v : taken) {
            v.terminalId = t.id;
            v.pending = customer == null;
            v.time = sale.time;
            text.append("\nSerial ").append(v.serial).append(" PIN ").append(v.pin);
            if (!v.pin2.isEmpty())
                text.append(" User ").append(v.pin2);
        }
        sale.text = text.toString();
        return ok(row("status", SUCCESS, "processId", sale.processId,
                "message", customer == null ? "Order placed: " + what : count + " voucher(s) sent to " + customer));
    }

    private String topUp(Terminal t, Map<String, String> p) {
        Merchant m = merchant(t);
        if (!m.evd)
            throw new Refused(FAILED, "Top-up is not enabled for this merchant");
        Product product = product("EVD", p.get("productId"));
        String msisdn = p.get("MSISDN");
        boolean noNumber = msisdn == null || msisdn.isEmpty();
        // a product with denominations is sold without a number (the app asks for none)
        if (noNumber && !"true".equals(product.hasDenomination))
            throw new Refused(FAILED, "No mobile number");
        long amount = milli(p.get("chargingAmount"));
        if (amount <= 0)
            throw new Refused(FAILED, "Invalid amount");
        Sale sale = spend(t, m, amount, true);
        sale.type = "TOP-UP " + product.latinName;
        sale.text = "Top-up " + product.latinName + " of " + amount(amount) + (noNumber ? "" : " to " + msisdn) + ", reference " + sale.processId;
        return ok(row("status", SUCCESS, "processId", sale.processId, "message", sale.text));
    }

    /**
     * Refuses amount when it passes m's daily limit or balance.
     */
    private void afford(Merchant m, long amount) {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long spent = 0;
        for (Sale s : sales) {
            if (s.merchantId.equals(m.id) && s.time >= today.getTimeInMillis())
                spent += s.amount;
        }
        if (spent + amount > m.dailyLimit)
            throw new Refused(DAILY_LIMIT, "Daily limit exceeded");
        if (amount > m.balance)
            throw new Refused(FAILED, "Not enough balance");
    }

    /**
     * Takes amount from m's balance within its daily limit, and records the sale.
     */
    private Sale spend(Terminal t, Merchant m, long amount, boolean evd) {
        afford(m, amount);
        m.balance -= amount;
        Sale sale = new Sale();
        sale.terminalId = t.id;
        sale.merchantId = m.id;
        sale.processId = String.valueOf(++lastId);
        sale.amount = amount;
        sale.time = now();
        sale.evd = evd;
        sales.add(sale);
        return sale;
    }

    /**
     * Hands t its ordered vouchers (of productId when given), each PIN encrypted under a fresh
     * key that goes along encrypted under t's master key, as Cryptography.getClearPin reads them.
     */
    private String download(Terminal t, String productId) {
        StringBuilder rows = new StringBuilder();
        for (Voucher v : vouchers) {
            if (!v.pending || !t.id.equals(v.terminalId) || (productId != null && !productId.isEmpty() && !productId.equals(v.productId)))
                continue;
            byte[] keyBytes = new byte[8];
            random.nextBytes(keyBytes);
            String key = Cryptography.bytesToHex(keyBytes);
            boolean aes = "AES".equalsIgnoreCase(products.get(v.productId).encryptionType);
            rows.append(row("productId", v.productId, "productValue", v.value, "voucherExpieredDate", v.expiry,
                    "voucherPin1", aes ? aes(key, v.pin) : Cryptography.Crypt(key, EncryptionUtil.prepareToEncrypt(v.pin), "enc"),
                    "voucherPin2", v.pin2, "voucherSerialNo", v.serial,
                    "encryptionKey", Cryptography.Crypt(t.masterKey, key, "enc"), "voucherTransDateHHMISS", v.time));
            v.pending = false;
        }
        if (rows.length() == 0)
            throw new Refused(NO_DATA, "No vouchers to download");
        return ok(rows.toString());
    }

    /**
     * AESCrypt's cipher: AES/CBC/PKCS5 under the first 16 bytes of SHA-256 of the key text, zero IV,
     * Base64.
     */
    private static String aes(String key, String pin) {
        try {
            byte[] keyBytes = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8")), 16);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(new byte[16]));
            return Base64.getEncoder().encodeToString(cipher.doFinal(pin.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Records the status the terminal sends (items: serial to status) of each voucher sold to it.
     */
    private String upload(Terminal t, Map<String, String> items) {
        int count = 0;
        for (Voucher v : vouchers) {
            if (t.id.equals(v.terminalId) && items.containsKey(v.serial)) {
                v.status = items.get(v.serial);
                count++;
            }
        }
        return ok(row("status", SUCCESS, "processId", ++lastId, "message", count + " voucher(s) received"));
    }

    private String resend(Terminal t, boolean evd) {
        for (int i = sales.size() - 1; i >= 0; i--) {
            Sale s = sales.get(i);
            if (s.terminalId.equals(t.id) && s.evd == evd)
                return ok(row("status", SUCCESS, "message", s.text, "date", s.time));
        }
        throw new Refused(NO_DATA, "No previous transaction");
    }

    /**
     * Lists t's sales from fromDate to toDate (d/M/yyyy, both days included).
     */
    private String report(Terminal t, Map<String, String> p, boolean evd) {
        Calendar from = Calendar.getInstance(), to = Calendar.getInstance();
        try {
            SimpleDateFormat format = new SimpleDateFormat("d/M/yyyy", Locale.US);
            format.setLenient(false);
            from.setTime(format.parse(p.get("fromDate")));
            to.setTime(format.parse(p.get("toDate")));
            to.add(Calendar.DAY_OF_MONTH, 1);
        } catch (Exception e) {
            throw new Refused(FAILED, "Invalid date");
        }
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);
        StringBuilder rows = new StringBuilder();
        for (Sale s : sales) {
            if (s.terminalId.equals(t.id) && s.evd == evd && s.time >= from.getTimeInMillis() && s.time < to.getTimeInMillis())
                rows.append(row("transAmount", amount(s.amount), "transType", s.type, "transDate", format.format(new Date(s.time))));
        }
        return ok(rows.toString());
    }

    private Chat chat(String terminalId, String text, boolean fromTerminal) {
        Chat c = new Chat();
        c.id = chats.size() + 1;
        c.terminalId = terminalId;
        c.text = text;
        c.time = now();
        c.fromTerminal = fromTerminal;
        chats.add(c);
        return c;
    }

    private String chatMessages(Terminal t) {
        StringBuilder rows = new StringBuilder();
        for (Chat c : chats) {
            if (c.terminalId.equals(t.id))
                rows.append(row("messageBody", c.text, "messageId", c.id, "transactionDate", c.time, "messageType", c.fromTerminal ? 1 : 0));
        }
        return ok(rows.toString());
    }

    private String subDealerMerchants(Merchant subDealer) {
        StringBuilder rows = new StringBuilder();
        for (Merchant m : merchants.values()) {
            if (m.subDealerId.equals(subDealer.id))
                rows.append(row("merchantId", m.id, "latinName", m.latinName, "isSubDealer", m.subDealer));
        }
        return ok(rows.toString());
    }

    /**
     * Lists the terminals of the sub-dealer's merchants (of merchantId only, when given).
     */
    private String subDealerTerminals(Merchant subDealer, String merchantId) {
        StringBuilder rows = new StringBuilder();
        for (Terminal t : terminals.values()) {
            Merchant m = merchant(t);
            if (m.subDealerId.equals(subDealer.id) && (merchantId == null || merchantId.isEmpty() || merchantId.equals(m.id)))
                rows.append(row("merchantId", m.id, "terminalId", t.id, "serialNo", t.serial, "address", m.address,
                        "latinName", m.latinName, "merchantName", m.name, "mobile", m.mobile, "isSubDealer", m.subDealer));
        }
        return ok(rows.toString());
    }

    /**
     * Moves an amount from the sub-dealer to one of its merchants: selectedMerchant and amount in
     * whole units, or targetMerchantId and transBalance in thousandths.
     */
    private String transfer(Merchant subDealer, Map<String, String> p) {
        boolean scaled = p.containsKey("targetMerchantId");
        Merchant m = child(subDealer, p.get(scaled ? "targetMerchantId" : "selectedMerchant"));
        long amount = scaled ? milli(p.get("transBalance")) / 1000 : milli(p.get("amount"));
        if (amount <= 0)
            throw new Refused(FAILED, "Invalid amount");
        if (amount > subDealer.balance)
            throw new Refused(FAILED, "Not enough balance");
        subDealer.balance -= amount;
        m.balance += amount;
        return ok(row("status", SUCCESS, "processId", ++lastId, "message", "Transferred " + amount(amount) + " to " + m.latinName));
    }

    private Merchant merchant(Terminal t) {
        return merchants.get(t.merchantId);
    }

    private Merchant subDealer(Terminal t) {
        Merchant m = merchant(t);
        if (!m.subDealer)
            throw new Refused(NOT_SUB_DEALER, "Not an authorized sub-dealer");
        return m;
    }

    private Merchant child(Merchant subDealer, String merchantId) {
        Merchant m = merchants.get(merchantId);
        if (m == null || !m.subDealerId.equals(subDealer.id))
            throw new Refused(NO_DATA, "Unknown merchant");
        return m;
    }

    private Terminal terminalOf(Merchant m, String terminalId) {
        Terminal t = terminals.get(terminalId);
        if (t == null || !t.merchantId.equals(m.id))
            throw new Refused(NO_DATA, "Unknown terminal");
        return t;
    }

    private Product product(String kind, String productId) {
        Product p = products.get(productId);
        if (p == null || !p.kind.equals(kind))
            throw new Refused(NO_DATA, "Unknown product");
        return p;
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    /** @return amount in thousandths of a unit, e.g. "2.5" gives 2500 */
    private static long milli(String amount) {
        try {
            return new BigDecimal(amount).movePointRight(3).setScale(0, RoundingMode.HALF_UP).longValue();
        } catch (RuntimeException e) {
            throw new Refused(FAILED, "Invalid amount");
        }
    }

    /** @return thousandths as a plain amount, e.g. 2500 gives "2.500" */
    private static String amount(long milli) {
        return BigDecimal.valueOf(milli, 3).toPlainString();
    }

    /**
     * @return the first return element of a success answer followed by rows, or a no-data refusal
     * when there are none
     */
    private static String ok(String rows) {
        if (rows.isEmpty())
            throw new Refused(NO_DATA, "No data found");
        return row("status", SUCCESS, "message", "OK") + rows;
    }

    /** @return one return element with the given name / value pairs as its children */
    private static String row(Object... fields) {
        StringBuilder xml = new StringBuilder("<return>");
        for (int i = 0; i < fields.length; i += 2)
            xml.append('<').append(fields[i]).append('>').append(escape(String.valueOf(fields[i + 1])))
                    .append("</").append(fields[i]).append('>');
        return xml.append("</return>").toString();
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
