/*
 * Serializable user profile with openid, nickname, location strings, a privilege list and unionid.
 * UserInfoActivity receives it as the "data" extra and prefills its nickname, mobile and addr
 * fields from it.
 */
package com.dornevex.app.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class WxUserInfoBean implements Serializable {
    public String openid;
    public String nickname;
    public String sex;
    public String province;
    public String city;
    public String country;
    public String headimgurl;
    public ArrayList<String> privilege;
    public String unionid;
    public String addr;
    public String mobile;
}
