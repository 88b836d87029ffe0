/*
 * Replacement server (stand-in): the account endpoints (login by password or third-party id, register with an SMS
 * code, the code itself, password reset, mobile check and binding, profile fields, avatar and background upload).
 * Replies carry the user object of Accounts; login and register also data.token.value. See StubServer.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

public final class AccountApi implements StubServer.Api {

    /** Where uploaded avatars are shown from (the app's NetConf.IMGHEAD). */
    static final String IMG_HEAD = "http://img.vendor.example:9300/upload/";

    @Override
    public void register(StubServer s) {
        Accounts acc = s.accounts;

        s.api("/user/login.do", req -> {
            JSONObject user;
            if (req.bool("isThirdPartLogin")) {
                String thirdId = req.need("thirdPartUserId");
                int type = req.intParam("thirdPartType", 0);
                user = acc.byThirdPart(thirdId, type);
                if (user == null) {
                    user = acc.create(null, null);
                    user.put("nickName", nullToEmpty(req.str("thirdPartUserName")));
                    user.put("imgUrl", nullToEmpty(req.str("thirdPartUserImg")));
                    user.put("thirdPartUserId", thirdId);
                    user.put("thirdPartType", type);
                }
            } else {
                String accountNum = req.need("accountNum");
                user = acc.byMobile(accountNum);
                if (user == null && accountNum.matches("\\d{1,18}")) user = acc.byId(Long.parseLong(accountNum));
                if (user == null || !acc.passwordMatches(user.getLongValue("userId"), req.str("pwd"))) {
                    throw new ApiException("账号或密码错误");
                }
            }
            return session(acc, user);
        });

        s.api("/user/register.do", req -> {
            String mobile = req.need("mobile");
            String pwd = req.need("pwd");
            if (acc.byMobile(mobile) != null) throw new ApiException("手机号已注册");
            if (!acc.useCode(mobile, req.str("verificationCode"))) throw new ApiException("验证码错误");
            return session(acc, acc.create(mobile, pwd));
        });

        s.api("/user/getVerificationCode.do", req -> {
            acc.sendCode(req.need("mobile"));
            return null;
        });

        s.api("/user/passwordBack.do", req -> {
            String mobile = req.need("mobile");
            String pwd = req.need("pwd");
            JSONObject user = acc.byMobile(mobile);
            if (user == null) throw new ApiException("手机号未注册");
            if (!acc.useCode(mobile, req.str("verificationCode"))) throw new ApiException("验证码错误");
            acc.setPassword(user.getLongValue("userId"), pwd);
            return null;
        });

        s.api("/user/getMoile.do", req -> {
            JSONObject data = new JSONObject();
            data.put("status", acc.byMobile(req.need("mobile")) == null);
            return data;
        });

        s.api("/user/bindMobile.do", req -> {
            JSONObject user = req.user();
            String mobile = req.need("mobile");
            JSONObject owner = acc.byMobile(mobile);
            if (owner != null && owner != user) throw new ApiException("手机号已注册");
            if (!acc.useCode(mobile, req.str("vcode"))) throw new ApiException("验证码错误");
            user.put("mobile", mobile);
            return withUser(user);
        });

        s.api("/user/userInfoModify.do", req -> {
            JSONObject user = req.user();
            if (req.str("nickName") != null) {
                String nick = req.need("nickName");
                if (nick.length() > 8) throw new ApiException("昵称太长");
                user.put("nickName", nick);
            } else if (req.str("sex") != null) {
                int sex = req.intParam("sex", 0);
                if (sex != 1 && sex != 2) throw new ApiException("性别错误");
                user.put("sex", sex);
            } else if (req.str("birthday") != null) {
                user.put("birthday", req.need("birthday"));
            } else if (req.str("newpwd") != null) {
                acc.setPassword(user.getLongValue("userId"), req.need("newpwd"));
            } else {
                throw new ApiException("没有要修改的资料");
            }
            return withUser(user);
        });

        s.api("/user/changeAvatar.do", req -> {
            JSONObject user = req.user();
            if (req.files.containsKey("avatar")) {
                user.put("imgUrl", IMG_HEAD + s.storeUpload(req.files.get("avatar")));
            } else if (req.files.containsKey("bgImage")) {
                user.put("bgImage", s.storeUpload(req.files.get("bgImage")));
            } else {
                throw new ApiException("没有上传图片");
            }
            return withUser(user);
        });
    }

    private static JSONObject session(Accounts acc, JSONObject user) {
        JSONObject token = new JSONObject();
        token.put("value", acc.login(user.getLongValue("userId")));
        JSONObject data = withUser(user);
        data.put("token", token);
        return data;
    }

    private static JSONObject withUser(JSONObject user) {
        JSONObject data = new JSONObject(true);
        data.put("user", user);
        return data;
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }
}
