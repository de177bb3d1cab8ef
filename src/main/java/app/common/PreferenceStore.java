package app.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceStore {
    private SharedPreferences prefs = null;

    // instance 에 저장된 값 읽기 (String type)
    private String getStoredString(String key, String defaultValue) {
        return this.prefs == null ? null : this.prefs.getString(key, defaultValue);
    }// end of getStoredString()

    // instance 에 값 저장하기 (String type)
    private void putStoredString(String key, String value) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }// end of putStoredString()

    // 기본 SharedPreferences 로 초기화
    public boolean init(Context context) {
        if (context == null) {
            return false;
        }

        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (this.prefs == null) {
            return false;
        }

        return true;
    }// end of init()

    // 하나의 key에 저장된 값 읽기 (기본값은 "")
    public String getValue(String key) {
        String temp = getStoredString(key, "");
        return temp;
    }// end of getValue()

    public void setDefaultValue(String value) {
        putStoredString("", value);
    }// end of setDefaultValue()

    // key, value 두개의 string 값 저장하기
    public void putValue(String key, String value) {
        putStoredString(key, value);
    }// end of putValue()
}// end of class PreferenceStore
