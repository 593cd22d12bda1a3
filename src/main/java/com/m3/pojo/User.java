/*
 * Holds one user's profile, location, account and session data as a serializable bean. Each field
 * is read and written through its own getter and setter, with no checks or conversion. The long
 * constructor fills 22 fields, and the rest (frozen_money, code, headimg, seximg, hobby,
 * profession, xingzuo, age, token, isWorker) can only be set through setters afterwards. The
 * Drawable head image is transient, so a serialized copy carries every field except that image.
 */
package com.m3.pojo;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class User implements Serializable {
    private String session_id;

    private String sex;

    private String registetime;

    private String nickname;

    /**
     * One of two int fields, and the only int the long constructor sets, so an unset value reads
     * as 0 rather than null.
     */
    private int identify;

    private String oldaddress;

    private String password;

    private String community_id;

    private String country;

    private String city;

    private String id;

    private String oldtown;

    private String lastlogintime;

    private String email;

    private String oldcity;

    private String address;

    /**
     * Amounts are kept as text. A caller that needs to do arithmetic must parse the string itself,
     * and an unset amount is null, not zero.
     */
    private String money;

    private String province;

    private String oldprovince;

    private String town;

    private String headimgurl;

    private String telephone;

    /**
     * Not a parameter of the long constructor, so it stays null unless setFrozen_money is called.
     */
    private String frozen_money;
    private String code;
    /**
     * Marked transient because Drawable is not Serializable. Java serialization skips it, so a
     * deserialized User has a null headimg until the caller sets it again.
     */
    private transient Drawable headimg;
    /**
     * A primitive, so it defaults to 0. Only setSeximg fills it; neither constructor does.
     */
    private int seximg;//用于显示性别图片
    private String hobby;
    private String profession;
    private String xingzuo;
    private String age;
    /**
     * Its getter is here, but its setter sits near the end of the class. It is set only through
     * setToken.
     */
    private String token;

    /**
     * With setWorker, this getter exposes a bean property named "worker", not "isWorker", to tools
     * that follow JavaBean naming.
     */
    public boolean isWorker() {
        return isWorker;
    }


    public void setWorker(boolean isWorker) {
        this.isWorker = isWorker;
    }

    /**
     * Declared below its accessors. It defaults to false, no constructor sets it, and toString
     * leaves it out.
     */
    private boolean isWorker;


    public String getToken() {
        return token;
    }



    public String getXingzuo() {
        return xingzuo;
    }

    public void setXingzuo(String xingzuo) {
        this.xingzuo = xingzuo;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getHobby() {
        return hobby;
    }

    public void setHobby(String hobby) {
        this.hobby = hobby;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public int getSeximg() {
        return seximg;
    }

    public void setSeximg(int seximg) {
        this.seximg = seximg;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Returns null until setHeadimg is called, and again after the object has been deserialized.
     */
    public Drawable getHeadimg() {
        return headimg;
    }

    public void setHeadimg(Drawable headimg) {
        this.headimg = headimg;
    }



    /**
     * Leaves every String null, both ints 0 and isWorker false, for callers that fill the object
     * through setters.
     */
    public User() {
    }

    /**
     * Parameters map one to one, in order, onto the fields of the same names. Every field not
     * listed here keeps its default value.
     */
    public User(String session_id, String sex, String registetime, String nickname, int identify, String oldaddress, String password, String community_id, String country, String city, String id, String oldtown, String lastlogintime, String email, String oldcity, String address, String money, String province, String oldprovince, String town, String headimgurl, String telephone) {

        this.session_id = session_id;
        this.sex = sex;
        this.registetime = registetime;
        this.nickname = nickname;
        this.identify = identify;
        this.oldaddress = oldaddress;
        this.password = password;
        this.community_id = community_id;
        this.country = country;
        this.city = city;
        this.id = id;
        this.oldtown = oldtown;
        this.lastlogintime = lastlogintime;
        this.email = email;
        this.oldcity = oldcity;
        this.address = address;
        this.money = money;
        this.province = province;
        this.oldprovince = oldprovince;
        this.town = town;
        this.headimgurl = headimgurl;
        this.telephone = telephone;
    }

    public String getFrozen_money() {
        return frozen_money;
    }

    public void setFrozen_money(String frozen_money) {
        this.frozen_money = frozen_money;
    }


    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getOldcity() {
        return oldcity;
    }

    public void setOldcity(String oldcity) {
        this.oldcity = oldcity;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getRegistetime() {
        return registetime;
    }

    public void setRegistetime(String registetime) {
        this.registetime = registetime;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getIdentify() {
        return identify;
    }

    public void setIdentify(int identify) {
        this.identify = identify;
    }

    public String getOldaddress() {
        return oldaddress;
    }

    public void setOldaddress(String oldaddress) {
        this.oldaddress = oldaddress;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCommunity_id() {
        return community_id;
    }

    public void setCommunity_id(String community_id) {
        this.community_id = community_id;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOldtown() {
        return oldtown;
    }

    public void setOldtown(String oldtown) {
        this.oldtown = oldtown;
    }

    public String getLastlogintime() {
        return lastlogintime;
    }

    public void setLastlogintime(String lastlogintime) {
        this.lastlogintime = lastlogintime;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getOldprovince() {
        return oldprovince;
    }

    public void setOldprovince(String oldprovince) {
        this.oldprovince = oldprovince;
    }

    public String getTown() {
        return town;
    }

    public void setTown(String town) {
        this.town = town;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    /**
     * The only way token is assigned. No constructor takes it.
     */
    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Joins every field except isWorker into a single bracketed string. headimg is printed through
     * Drawable's own toString, so the output shows an object description, not image data.
     */
    @Override
    public String toString() {
        return "User [session_id=" + session_id + ", sex=" + sex + ", seximg=" + seximg + ", registetime=" + registetime
                + ", nickname=" + nickname + ", identify=" + identify + ", oldaddress=" + oldaddress + ", password="
                + password + ", community_id=" + community_id + ", country=" + country + ", city=" + city + ", id="
                + id + ", oldtown=" + oldtown + ", lastlogintime=" + lastlogintime + ", email=" + email + ", oldcity="
                + oldcity + ", address=" + address + ", money=" + money + ", province=" + province + ", oldprovince="
                + oldprovince + ", town=" + town + ", headimgurl=" + headimgurl + ", telephone=" + telephone
                + ", frozen_money=" + frozen_money + ", code=" + code + ", headimg=" + headimg + ", hobby=" + hobby
                + ", profession=" + profession + ", xingzuo=" + xingzuo + ", age=" + age + ", token=" + token + "]";
    }

}
