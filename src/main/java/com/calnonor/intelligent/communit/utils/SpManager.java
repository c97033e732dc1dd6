/*
 * Persists app-wide user, house, car, heater and request-time values in one private
 * SharedPreferences file named "Sys", behind a lazily created process-wide singleton. Callers get
 * the instance from getInstance and then use paired getters and setters. Each pair maps to one
 * fixed key. Every setter writes through commit(), so the value is on disk when the call returns.
 * Getters never return null for a missing key: strings fall back to "", booleans to false and
 * numbers to 0, unless a method supplies its own fallback.
 */
package com.calnonor.intelligent.communit.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SpManager {

    /**
     * Only this handle is kept, not the Context. The file opened on first construction therefore
     * serves every later caller.
     */
    private SharedPreferences sp;
    /**
     * Static monitor used only by getInstance, so every caller synchronizes on the same object
     * during creation.
     */
    private static Object lock = new Object();
    private static SpManager instance = null;

    /**
     * The outer null check skips locking once the instance exists. The inner check, made under the
     * lock, stops two threads that both saw null from building two instances. The context argument
     * matters only on the first successful call; later calls ignore it.
     */
    public static SpManager getInstance(Context context) {

        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new SpManager(context);
                }
            }
        }
        return instance;
    }

    private SpManager(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app's own user id.
        sp = context.getSharedPreferences("Sys", Context.MODE_PRIVATE);
    }

    //新手指引是否显示过
    public boolean isGuideShow() {
        return sp.getBoolean("isGuideShow", false);
    }

    public void setGuideShow(boolean isGuideShow) {
        // commit() blocks until the write has finished, unlike apply(). Every setter below follows
        // the same pattern with its own key.
        sp.edit().putBoolean("isGuideShow", isGuideShow).commit();
    }

    //是否已经登录,true == 已登录,false == 未登录
    public boolean isLogin() {

        return sp.getBoolean("isLogin", false);
    }

    public void setLogin(boolean isLogin) {
        sp.edit().putBoolean("isLogin", isLogin).commit();
    }

    public String getUserId() {
        // Returns "" rather than null when no id was ever stored, so callers test for an empty
        // string.
        return sp.getString("userId", "");
    }

    public void setUserId(String userId) {
        sp.edit().putString("userId", userId).commit();
    }

    public String getUserName() {
        return sp.getString("userName", "");
    }

    public void setUserName(String userName) {
        sp.edit().putString("userName", userName).commit();
    }

    public String getPassword() {
        return sp.getString("password", "");
    }

    public void setPassword(String password) {
        sp.edit().putString("password", password).commit();
    }

    public boolean isRegistMode() {

        return sp.getBoolean("isRegistMode", false);
    }

    public void setRegistMode(boolean isRegistMode) {
        sp.edit().putBoolean("isRegistMode", isRegistMode).commit();
    }

    public boolean isBindingHouse() {

        return sp.getBoolean("isBindingHouse", false);
    }

    public void setBindingHouse(boolean isBindingHouse) {
        sp.edit().putBoolean("isBindingHouse", isBindingHouse).commit();
    }

    public String getNickName() {
        return sp.getString("nickname", "");
    }

    public void setNickName(String nickname) {
        sp.edit().putString("nickname", nickname).commit();
    }

    public String getHomenum() {
        return sp.getString("homenum", "");
    }

    public void setHomenum(String homenum) {
        sp.edit().putString("homenum", homenum).commit();
    }

    public String getRoomId() {
        return sp.getString("roomid", "");
    }

    public void setRoomId(String roomid) {
        sp.edit().putString("roomid", roomid).commit();
    }

    public String getRoomTreeId() {
        return sp.getString("roomTreeId", "");
    }

    public void setRoomTreeId(String roomTreeId) {
        sp.edit().putString("roomTreeId", roomTreeId).commit();
    }

    public String getOwnerPhone() {
        // The fallback is computed by calling getUserName() on every read. Until setOwnerPhone
        // runs, this returns the stored userName, or "" if that is unset too. For example, with
        // userName "13812345678" and no ownerPhone, the result is "13812345678".
        return sp.getString("ownerPhone", getUserName());
    }

    public void setOwnerPhone(String ownerPhone) {
        sp.edit().putString("ownerPhone", ownerPhone).commit();
    }

    public String getOwnerName() {
        // Same fallback as getOwnerPhone: with no "ownername" key stored, the current userName is
        // returned.
        return sp.getString("ownername", getUserName());
    }

    public void setOwnerName(String ownername) {
        sp.edit().putString("ownername", ownername).commit();
    }

    public String getSex() {
        return sp.getString("sex", "");
    }

    public void setSex(String sex) {
        sp.edit().putString("sex", sex).commit();
    }

    public String getAera() {
        // Reads key "area", the same key setArea writes, despite the different spelling of the
        // getter name.
        return sp.getString("area", "");
    }

    public void setArea(String area) {
        sp.edit().putString("area", area).commit();
    }


    public String getParkingNum() {
        return sp.getString("parkingNum", "");
    }

    public void setParkingNum(String parkingNum) {
        sp.edit().putString("parkingNum", parkingNum).commit();
    }

    public String getCoin() {
        return sp.getString("coin", "");
    }

    public void setCoin(String coin) {
        sp.edit().putString("coin", coin).commit();
    }

    public String getBuildNum() {
        return sp.getString("buildnum", "");
    }

    public void setBuildnum(String buildnum) {
        sp.edit().putString("buildnum", buildnum).commit();
    }

    public String getCleanTypeId() {
        return sp.getString("cleanTypeId", "");
    }

    public void setCleanTypeId(String cleanTypeId) {
        sp.edit().putString("cleanTypeId", cleanTypeId).commit();
    }

    public int getShakenum() {
        // Returns 0 until setShakenum has stored a value.
        return sp.getInt("shakenum", 0);
    }

    public void setShakenum(int shakenum) {
        sp.edit().putInt("shakenum", shakenum).commit();
    }

    public boolean isBindingCar() {

        // The stored key is "isBindingCra" in both this getter and setBindingCar. Both must keep
        // the same spelling or the stored flag will never be found.
        return sp.getBoolean("isBindingCra", false);
    }

    public void setBindingCar(boolean isBindingCra) {
        sp.edit().putBoolean("isBindingCra", isBindingCra).commit();
    }

    public String getPlatenum() {
        return sp.getString("platenum", "");
    }

    public void setPlatenum(String platenum) {
        sp.edit().putString("platenum", platenum).commit();
    }

    public String getParkingSpace() {
        return sp.getString("parkingSpace", "");
    }

    public void setParkingSpace(String parkingSpace) {
        sp.edit().putString("parkingSpace", parkingSpace).commit();
    }

    public String getHeaterConnectStatus() {
        return sp.getString("heaterConnectStatus", "");
    }

    public void setHeaterConnectStatus(String heaterConnectStatus) {
        sp.edit().putString("heaterConnectStatus", heaterConnectStatus).commit();
    }


    public String getSolarSn() {
        return sp.getString("solarSn", "");
    }

    public void setSolarSn(String solarSn) {
        sp.edit().putString("solarSn", solarSn).commit();
    }

    public float getWaterGageAlarm() {
        // Returns 0.8f, not 0, until a value has been stored.
        return sp.getFloat("waterGageAlarm", 0.8f);
    }

    public void setWaterGageAlarm(float waterGageAlarm) {
        sp.edit().putFloat("waterGageAlarm", waterGageAlarm).commit();
    }

    public boolean isBinding() {
        return sp.getBoolean("isBinding", false);
    }

    public void setBinding(boolean isBinding) {
        sp.edit().putBoolean("isBinding", isBinding).commit();
    }

    public boolean isHeaterOn() {

        return sp.getBoolean("isHeaterOn", false);
    }

    public void setHeaterOn(boolean isHeaterOn) {
        sp.edit().putBoolean("isHeaterOn", isHeaterOn).commit();
    }

    // 在线状态下，太阳能取到的数据正常
    public boolean isDataNormal() {

        return sp.getBoolean("isDataNormal", false);
    }

    public void setDataNormal(boolean isDataNormal) {
        sp.edit().putBoolean("isDataNormal", isDataNormal).commit();
    }

    public void setImageFilename(String filename) {
        sp.edit().putString("filename", filename).commit();
    }

    public String getImageFilename() {
        // Shares key "filename" with setImageFilename.
        return sp.getString("filename", "");
    }

    public void setCarInfos(String carInfo) {
        sp.edit().putString("carInfo", carInfo).commit();
    }

    public String getCarInfos() {
        return sp.getString("carInfo", "");
    }

    public void setCity(String city) {
        sp.edit().putString("city", city).commit();
    }

    public String getCity() {
        return sp.getString("city", "");
    }

    public void setCityCode(String cityCode) {
        sp.edit().putString("cityCode", cityCode).commit();
    }

    public String getCityCode() {
        return sp.getString("cityCode", "");
    }

    // 上次请求全国所有城市数据时间
    public void setCityRequestTime(long cityRequestTime) {
        // Stored as a long. getCityRequestTime returns 0 if this setter has never run.
        sp.edit().putLong("cityRequestTime", cityRequestTime).commit();
    }

    public long getCityRequestTime() {
        // SharedPreferences throws ClassCastException if this key was ever written with a non-long
        // type. All four request-time pairs rely on setters and getters using the same type.
        return sp.getLong("cityRequestTime", 0);
    }

    // 上次请求年检、保险地点时间
    public void setIllegalRequestTime(long illegalRequestTime) {
        sp.edit().putLong("illegalRequestTime", illegalRequestTime).commit();
    }

    public long getIllegalRequestTime() {
        return sp.getLong("illegalRequestTime", 0);
    }

    // 上次检测更新的时间
    public void setCheckUpdateTime(long checkUpdateTime) {
        sp.edit().putLong("checkUpdateTime", checkUpdateTime).commit();
    }

    public long getCheckUpdateTime() {
        return sp.getLong("checkUpdateTime", 0);
    }

    // 上次获取広告信息的时间
    public void setBannerRequestTime(long bannerRequestTime) {
        sp.edit().putLong("bannerRequestTime", bannerRequestTime).commit();
    }

    public long getBannerRequestTime() {
        return sp.getLong("bannerRequestTime", 0);
    }
}
