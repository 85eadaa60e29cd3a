/*
 * Part of the stand-in server (see ApiServer): the account endpoints (api.md section 1) and the
 * account's router list (device-details-for-user). Sign-up creates an account, sign-in checks the
 * password and hands out the session token, every code sent "by mail or SMS" is kept on the
 * account (Account.codes) so that only the right one passes. Facebook's side is outside: an
 * account is reached by Facebook when its data.fb_token holds the token Facebook gave the app.
 */
package com.vallafen.gryphon.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;

public class AccountApi {

    private final ApiServer server;

    public AccountApi(ApiServer server) {
        this.server = server;
        server.on("POST", "users_signin_api", this::signIn);
        server.on("POST", "users_fblogin_api", this::fbLogin);
        server.on("POST", "users_signup_api", this::signUp);
        server.on("POST", "email_verification", this::verifyEmail);
        server.on("PUT", "resend_email_verification", this::resendEmailCode);
        server.on("POST", "user_verification_via_sms_api", this::smsCode);
        server.on("POST", "users_forget_password_api", this::forgotPassword);
        server.on("POST", "validate_forget_password", this::validateTempPassword);
        server.on("PUT", "change_password_using_forget_password", this::resetPassword);
        server.on("DELETE", "users_logout_api", this::logout);
        server.on("PUT", "users_unpair_api", this::unpair);
        server.on("PUT", "device_token", this::deviceToken);
        server.on("POST", "user-two-fa-login-request/send-login-otp", this::sendLoginCode);
        server.on("POST", "user-two-fa-login-request/validate", this::validateLoginCode);
        server.on("POST", "user-two-fa-login-request/status-check", this::twoFaStatus);
        server.on("POST", "validate_password", this::validatePassword);
        server.on("POST", "enable_request_2fa", this::request2fa);
        server.on("POST", "change_2fa", this::request2fa);
        server.on("POST", "enable_verification_2fa", call -> verify2fa(call, true));
        server.on("POST", "change_verification_2fa", call -> verify2fa(call, false));
        server.on("POST", "turnff_2fa", this::turnOff2fa);
        server.on("PUT", "change_password", this::changePassword);
        server.on("POST", "email_id_change_request", this::requestEmailChange);
        server.on("PUT", "email_id_change_request", this::confirmEmailChange);
        server.on("GET", "users_connect_api_url", call -> ApiServer.ok(null));
        server.on("GET", "device-details-for-user/get-device-list", this::deviceList);
        server.on("POST", "device-details-for-user/update-details/", this::updateDetails);
    }

    // ---------------------------------------------------------------- sign-in, sign-up

    private Object signIn(ApiServer.Call call) throws Exception {
        ApiServer.Account account = server.account(call.param("username"));
        if (account == null)
            return ApiServer.error("user invalid");
        if (!account.password.equals(call.param("password")))
            return ApiServer.error("Incorrect username or password");
        if (call.param("device_token").length() > 0)
            account.data.put("device_token", call.param("device_token"));
        JSONObject twoFa = new JSONObject();
        boolean enabled = account.data.optBoolean("two_fa");
        twoFa.put("two_fa_login_enabled", enabled);
        twoFa.put("otp_secret", "");
        twoFa.put("last4Digit", "");
        twoFa.put("otp_method", "");
        if (enabled) {
            String phone = account.data.optString("phone_number");
            twoFa.put("otp_secret", newSecret(account, "login_secret"));
            twoFa.put("last4Digit", phone.length() > 4 ? phone.substring(phone.length() - 4) : phone);
            twoFa.put("otp_method", account.data.optString("otp_method", "email"));
            return ApiServer.ok(twoFa);
        }
        return session(account).put("data", twoFa);
    }

    private Object fbLogin(ApiServer.Call call) throws Exception {
        String token = call.param("fb_token");
        for (ApiServer.Account account : server.accounts.values())
            if (token.length() > 0 && token.equals(account.data.optString("fb_token")))
                return session(account);
        return ApiServer.error("Facebook login failed: this Facebook account is not linked to a Gryphon account");
    }

    private Object signUp(ApiServer.Call call) throws Exception {
        String email = call.param("email").toLowerCase();
        if (server.account(email) != null)
            return ApiServer.error("This email is already registered");
        ApiServer.Account account = server.newAccount(email, call.param("password"), call.param("name"));
        account.data.put("device_token", call.param("mobile_device_token"));
        emailCode(account);
        JSONObject o = ApiServer.ok(null);
        o.put("token", server.signIn(account));
        o.put("device_id", "");
        o.put("version", "");
        o.put("mobile_device_token", call.param("mobile_device_token"));
        o.put("promo_code", account.data.optString("promo_code"));
        return o;
    }

    /** What a signed-in session gets: the token and the account's default router. */
    private JSONObject session(ApiServer.Account account) throws Exception {
        ApiServer.Router router = defaultRouter(account);
        JSONObject o = ApiServer.ok(null);
        o.put("token", server.signIn(account));
        o.put("device_id", router == null ? "" : router.id);
        o.put("version", router == null ? "" : router.version);
        o.put("hardware_type", router == null ? "" : router.hardwareType);
        o.put("is_primary_admin", router != null && router.owner.equals(account.email));
        JSONObject user = new JSONObject();
        user.put("name", account.name);
        user.put("mobile_device_token", account.data.optString("device_token"));
        JSONObject medium = new JSONObject();
        medium.put("country_code", account.data.optString("country_code", "null"));
        medium.put("phone_number", account.data.optString("phone_number", "null"));
        user.put("two_fa_login_medium", medium);
        o.put("user", user);
        o.put("promo_code", account.data.optString("promo_code"));
        o.put("email_confirmed", "" + account.emailConfirmed);
        return o;
    }

    private ApiServer.Router defaultRouter(ApiServer.Account account) {
        if (account.routers.isEmpty())
            return null;
        String id = account.data.optString("default_router");
        return server.routers.get(account.routers.contains(id) ? id : account.routers.get(0));
    }

    // ---------------------------------------------------------------- e-mail / SMS verification

    /** The account's verification code, three digits, "mailed" (or sent by SMS) to the user. */
    private void emailCode(ApiServer.Account account) {
        account.codes.put("email_verification", String.format("%03d", (int) (Math.random() * 1000)));
    }

    private Object verifyEmail(ApiServer.Call call) throws Exception {
        ApiServer.Account account = server.account(call.param("email"));
        if (account == null)
            account = call.account();
        if (account == null)
            return ApiServer.error("user invalid");
        String code = account.codes.get("email_verification");
        if (code == null || !code.equals(call.param("email_verification_code")))
            return ApiServer.error("Invalid verification code");
        account.codes.remove("email_verification");
        account.emailConfirmed = true;
        return ApiServer.ok(null).put("message", "Your account is verified");
    }

    private Object resendEmailCode(ApiServer.Call call) throws Exception {
        ApiServer.Account account = server.account(call.param("email"));
        if (account == null)
            return ApiServer.error("user invalid");
        emailCode(account);
        return ApiServer.ok(null).put("message", "A new code has been sent to " + account.email);
    }

    private Object smsCode(ApiServer.Call call) throws Exception {
        ApiServer.Account account = ApiServer.signedIn(call);
        String phone = "+" + call.param("country_code") + " " + call.param("phone_number");
        account.data.put("verification_phone", phone);
        emailCode(account);
        return ApiServer.ok(null).put("message", "A verification code has been sent to " + phone);
    }

    // ---------------------------------------------------------------- passwords

    private Object forgotPassword(ApiServer.Call call) throws Exception {
        ApiServer.Account account = server.account(call.param("email"));
        if (account == null)
            return ApiServer.error("This email is not registered with us");
        // a temporary password that passes the app's own password rule (a capital and a small letter)
        account.codes.put("temp_password", "Tmp" + server.sendCode(account, "temp_password"));
        return ApiServer.ok(null).put("message", "A temporary password has been sent to " + account.email);
    }

    private Object validateTempPassword(ApiServer.Call call) throws Exception {
        ApiServer.Account account = server.account(call.param("email"));
        if (account == null)
            return ApiServer.error("user invalid");
        String temp = account.codes.get("temp_password");
        if (temp == null || !temp.equals(call.param("temp_password")))
            return ApiServer.error("Incorrect password");
        return ApiServer.ok(new JSONObject().put("token", newSecret(account, "reset_token")));
    }

    private Object resetPassword(ApiServer.Call call) throws Exception {
        String token = call.header("Authorization");
        for (ApiServer.Account account : server.accounts.values()) {
            if (token.length() == 0 || !token.equals(account.data.optString("reset_token")))
                continue;
            if (!call.param("temp_password").equals(account.codes.get("temp_password")))
                return ApiServer.error("Incorrect password");
            account.password = call.param("new_password");
            account.codes.remove("temp_password");
            account.data.remove("reset_token");
            return ApiServer.ok(null).put("message", "Your password has been changed");
        }
        return ApiServer.error("token invalid");
    }

    private Object validatePassword(ApiServer.Call call) throws Exception {
        ApiServer.Account account = ApiServer.signedIn(call);
        if (!account.password.equals(call.param("password")))
            return ApiServer.error("Incorrect password");
        return ApiServer.ok(null).put("message", "Password verified");
    }

    private Object changePassword(ApiServer.Call call) throws Exception {
        ApiServer.Account account = ApiServer.signedIn(call);
        if (!account.password.equals(call.param("current_password")))
            return ApiServer.error("Incorrect password");
        account.password = call.param("new_password");
        return ApiServer.ok(null).put("message", "Your password has been changed");
    }

    // ---------------------------------------------------------------- session and devices

    private Object logout(ApiServer.Call call) throws Exception {
        ApiServer.Account account = ApiServer.signedIn(call);
        server.tokens.remove(account.token);
        account.token = "";
        return ApiServer.ok(null).put("message", "Logged out");
    }

    private Object unpair(ApiServer.Call call) throws Exception {
        ApiServer.Router router = ApiServer.own(call);
        ApiServer.Account account = call.account();
        account.routers.remove(router.id);
        if (router.owner.equals(account.email))
            router.owner = "";
        return ApiServer.ok(null).put("message", "Your Gryphon has been unpaired");
    }

    private Object deviceToken(ApiServer.Call call) throws Exception {
        ApiServer.Account account = ApiServer.signedIn(call);
        account.data.put("device_token", call.param("device_token"));
        return ApiServer.ok(null);
    }

    private Object deviceList(ApiServer.Call call) throws Exception {
        ApiServer.Account account = ApiServer.signedIn(call);
        ApiServer.Router chosen = defaultRouter(account);
        JSONArray list = new JSONArray();
        for (String id : account.routers) {
            ApiServer.Router router = server.routers.get(id);
            if (router == null)
                continue;
            JSONObject o = new JSONObject();
            o.put("_id", router.id);
            o.put("device_id", router.id);
            o.put("device_name", router.name);
            o.put("device_picture", router.area("details").optString("device_picture"));
            o.put("hardware_type", router.hardwareType);
            o.put("version", router.version);
            o.put("is_default", router == chosen);
            o.put("is_primary_admin", router.owner.equals(account.email));
            o.put("is_connected", router.online);
            o.put("repeaters", router.area("mesh").optJSONArray("repeaters") == null ? new JSONArray() : router.area("mesh").optJSONArray("repeaters"));
            list.put(o);
        }
        return ApiServer.ok(list);
    }

    private Object updateDetails(ApiServer.Call call) throws Exception {
        ApiServer.Account account = ApiServer.signedIn(call);
        ApiServer.Router router = server.routers.get(call.rest);
        if (router == null || !account.routers.contains(router.id))
            return ApiServer.error("device not found");
        if (call.param("is_default").equals("true"))
            account.data.put("default_router", router.id);
        if (call.body.has("device_name"))
            router.name = call.param("device_name");
        if (call.body.has("device_picture"))
            router.area("details").put("device_picture", call.param("device_picture"));
        return ApiServer.ok(null).put("message", "Device details updated");
    }

    // ---------------------------------------------------------------- two-factor authentication

    private String newSecret(ApiServer.Account account, String key) throws Exception {
        String secret = UUID.randomUUID().toString().replace("-", "");
        account.data.put(key, secret);
        return secret;
    }

    private Object sendLoginCode(ApiServer.Call call) throws Exception {
        ApiServer.Account account = server.account(call.param("user_email"));
        if (account == null || call.param("otp_secret").length() == 0 || !call.param("otp_secret").equals(account.data.optString("login_secret")))
            return ApiServer.error("Your sign-in request has expired, please sign in again");
        server.sendCode(account, "login");
        String to = call.param("otp_method").equals("sms") ? "your phone ending in " + account.data.optString("phone_number").replaceAll(".*(.{4})$", "$1") : account.email;
        return ApiServer.ok(null).put("message", "A sign-in code has been sent to " + to).put("otp_secret", account.data.optString("login_secret"));
    }

    private Object validateLoginCode(ApiServer.Call call) throws Exception {
        ApiServer.Account account = server.account(call.param("email"));
        if (account == null || call.param("otp_secret").length() == 0 || !call.param("otp_secret").equals(account.data.optString("login_secret")))
            return ApiServer.error("Your sign-in request has expired, please sign in again");
        String code = account.codes.get("login");
        if (code == null || !code.equals(call.param("otp_code")))
            return ApiServer.error("Invalid verification code");
        account.codes.remove("login");
        account.data.remove("login_secret");
        return session(account);
    }

    private Object twoFaStatus(ApiServer.Call call) throws Exception {
        ApiServer.Account account = ApiServer.signedIn(call);
        return ApiServer.ok(new JSONObject().put("two_fa_login_enabled", account.data.optBoolean("two_fa")));
    }

    /** enable_request_2fa and change_2fa: a code to the phone (or the e-mail) to confirm. */
    private Object request2fa(ApiServer.Call call) throws Exception {
        ApiServer.Account account = ApiServer.signedIn(call);
        JSONObject pending = new JSONObject();
        pending.put("otp_method", call.param("otp_method"));
        pending.put("country_code", call.param("country_code"));
        pending.put("phone_number", call.param("phone_number"));
        pending.put("otp_secret", UUID.randomUUID().toString().replace("-", ""));
        account.data.put("pending_2fa", pending);
        server.sendCode(account, "2fa");
        String to = call.param("otp_method").equals("sms") ? "+" + call.param("country_code") + call.param("phone_number") : account.email;
        return ApiServer.ok(null).put("message", "A verification code has been sent to " + to).put("otp_secret", pending.getString("otp_secret"));
    }

    private Object verify2fa(ApiServer.Call call, boolean enable) throws Exception {
        ApiServer.Account account = ApiServer.signedIn(call);
        JSONObject pending = account.data.optJSONObject("pending_2fa");
        String code = account.codes.get("2fa");
        if (pending == null || !pending.getString("otp_secret").equals(call.param("otp_secret")))
            return ApiServer.error("Your request has expired, please send a new code");
        if (code == null || !code.equals(call.param("otp_code")))
            return ApiServer.error("Invalid verification code");
        account.codes.remove("2fa");
        account.data.remove("pending_2fa");
        if (enable) {
            account.data.put("two_fa", true);
            account.data.put("otp_method", pending.getString("otp_method"));
        }
        if (pending.getString("otp_method").equals("sms")) {
            account.data.put("country_code", pending.getString("country_code"));
            account.data.put("phone_number", pending.getString("phone_number"));
        }
        return ApiServer.ok(null).put("message", "Two-factor authentication is set up");
    }

    private Object turnOff2fa(ApiServer.Call call) throws Exception {
        ApiServer.Account account = ApiServer.signedIn(call);
        account.data.put("two_fa", false);
        return ApiServer.ok(null).put("message", "Two-factor authentication is off");
    }

    // ---------------------------------------------------------------- e-mail change

    private Object requestEmailChange(ApiServer.Call call) throws Exception {
        ApiServer.Account account = ApiServer.signedIn(call);
        String newEmail = call.param("new_email").toLowerCase();
        ApiServer.Account target = server.account(newEmail);
        if (target != null && target != account) {
            JSONObject exists = new JSONObject().put("email_id_exists", true);
            if (call.param("target_email_password").length() == 0)
                return ApiServer.error("This email is already registered").put("data", exists);
            if (!target.password.equals(call.param("target_email_password")))
                return ApiServer.error("Incorrect password").put("data", exists);
        }
        JSONObject pending = new JSONObject();
        pending.put("new_email", newEmail);
        pending.put("otp_secret", UUID.randomUUID().toString().replace("-", ""));
        account.data.put("pending_email", pending);
        server.sendCode(account, "email_change");
        return ApiServer.ok(new JSONObject().put("otp_secret", pending.getString("otp_secret"))).put("message", "A verification code has been sent to " + newEmail);
    }

    private Object confirmEmailChange(ApiServer.Call call) throws Exception {
        ApiServer.Account account = ApiServer.signedIn(call);
        JSONObject pending = account.data.optJSONObject("pending_email");
        String code = account.codes.get("email_change");
        if (pending == null || !pending.getString("otp_secret").equals(call.param("otp_secret")))
            return ApiServer.error("Your request has expired, please send a new code");
        if (code == null || !code.equals(call.param("otp_token")))
            return ApiServer.error("Invalid verification code");
        account.codes.remove("email_change");
        account.data.remove("pending_email");
        String oldEmail = account.email;
        server.accounts.remove(oldEmail.toLowerCase());
        account.email = pending.getString("new_email");
        server.accounts.put(account.email, account);
        for (String id : account.routers) {
            ApiServer.Router router = server.routers.get(id);
            if (router != null && router.owner.equals(oldEmail))
                router.owner = account.email;
        }
        return ApiServer.ok(null).put("message", "Your email has been changed to " + account.email);
    }
}
