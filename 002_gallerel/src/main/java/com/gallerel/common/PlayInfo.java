/*
 * Turns a user-info JSON payload into a User, reusing the instance AccountMgr already holds for
 * that uid so that the fields set here overwrite it in place. Profile fields come from the nested
 * userInfo object, while the tokens, the registration flag and extendData are read from the top
 * level only when type is 1. Every call stamps the current time as the login time and replaces the
 * sub-account list, even with an empty one when the payload has none.
 */
package com.gallerel.common;

import com.gallerel.core.AccountMgr;
import com.gallerel.entity.SubAccount;
import com.gallerel.entity.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayInfo {
    /**
     * @param object data
     * @param type   1 also reads tokens and extend data
     * @return the parsed user, or null if there is no user info
     */
    public static User parse(JSONObject object, int type) {
        JSONObject jsonObject = object.optJSONObject("userInfo");
        if (jsonObject == null) return null;

        // A missing uid becomes -1, which is still looked up and used to build a User.
        long uid = jsonObject.optLong("uid", -1);
        //reuse the known user if there is one
        User user = AccountMgr.getInstance().getUser(uid);
        if (user == null) {
            user = new User(uid);
        }

        if (type == 1) {
            // optString yields an empty string for an absent key, so a type 1 payload without
            // tokens blanks any tokens already held by a reused user.
            String accessToken = object.optString("accessToken");
            String refreshToken = object.optString("refreshToken");
            user.setAccessToken(accessToken);
            user.setRefreshToken(refreshToken);
            boolean hasRegistAction = object.optBoolean("hasRegistAction");
            user.setHasRegistAction(hasRegistAction);

            //parse ex data
            JSONObject object1 = object.optJSONObject("extendData");
            // Absent extendData gives an empty map that still replaces the old one.
            if (object1 == null) object1 = new JSONObject();
            HashMap<String, String> extendData = new HashMap<>();
            Iterator<String> iterator = object1.keys();
            while (iterator.hasNext()) {
                String s = iterator.next();
                // Each value is stored in optString's string form, so numbers or nested objects
                // arrive as text.
                String ss = object1.optString(s);
                extendData.put(s, ss);
            }
            user.setExtendData(extendData);
        }

        JSONArray jsonArray = object.optJSONArray("subAccountList");
        // A missing list still yields an empty sub-account list, which replaces any earlier one.
        if (jsonArray == null) jsonArray = new JSONArray();

        // Unlike the four fields below, nickName, realName and idCard keep a literal "null" string
        // as it is.
        String nickname = jsonObject.optString("nickName");

        //the literal string "null" is treated as empty
        String picture = jsonObject.optString("picture");
        if ("null".equals(picture)) {
            picture = "";
        }

        String mobileNumber = jsonObject.optString("mobileNumber");
        if ("null".equals(mobileNumber)) {
            mobileNumber = "";
        }


        String weChatName = jsonObject.optString("weChatName");
        if ("null".equals(weChatName)) {
            weChatName = "";
        }

        String weChatAvatar = jsonObject.optString("weChatAvatar");
        if ("null".equals(weChatAvatar)) {
            weChatAvatar = "";
        }


        String realname = jsonObject.optString("realName");

        String idCard = jsonObject.optString("idCard");

        // A missing boolean defaults to false, and a missing ageRange to 0.
        boolean IsBindWeChat = jsonObject.optBoolean("isBindWeChat");

        boolean isVisitor = jsonObject.optBoolean("isVisitor");

        boolean isRealName = jsonObject.optBoolean("isRealName");

        int ageRange = jsonObject.optInt("ageRange");


        // The login time is set on every parse, whatever the type.
        long nowTime = System.currentTimeMillis();
        user.setLoginTime(nowTime);
        user.setNickName(nickname);
        user.setIdCard(idCard);
        user.setRealName(realname);
        user.setAgeRange(ageRange);
        user.setBindWeChat(IsBindWeChat);
        user.setCertification(isRealName);
        user.setVisitor(isVisitor);
        user.setWeChatAvatar(weChatAvatar);

        user.setPicture(picture);
        user.setWeChatName(weChatName);
        user.setMobileNumber(mobileNumber);
        List<SubAccount> subAccountList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            // Only the three string fields are copied from each element, and absent keys give
            // empty strings.
            JSONObject jsonObject1 = jsonArray.optJSONObject(i);
            SubAccount as = new SubAccount();
            as.subAcctId = jsonObject1.optString("subAcctId");
            as.subAcctName = jsonObject1.optString("subAcctName");
            as.bindRoleName = jsonObject1.optString("bindRoleName");
            subAccountList.add(as);
        }

        user.setSubAccountList(subAccountList);
        return user;
    }
}
