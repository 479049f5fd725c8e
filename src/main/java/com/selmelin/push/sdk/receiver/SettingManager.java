/*
 * Keeps server-delivered dictionaries and settings. updateSettings saves the dictionary array
 * through DictService, gated by releaseTime, and caches the settings array as a JSON string in
 * prefs. getSettingValue scans that cached array for a numeric value by propKey.
 */
package com.selmelin.push.sdk.receiver;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelin.push.sdk.common.APushClient;

/**
 * 设置管理类：存储系统下发的字典与设置，统一管理
 */
public class SettingManager extends SettingStore
{
    // 单例模式
    private volatile static SettingManager instance = null;

    private SettingManager()
    {
    }

    /**
     * 单例模式声明
     */
    public static SettingManager getInstance()
    {
        if (instance == null)
        {
            synchronized (SettingManager.class)
            {
                // 作用是双重检查
                if (instance == null)
                {
                    instance = new SettingManager();
                }
            }
        }
        return instance;
    }

    public long getSettingValue(String propKey)
    {
        String _setting = APushClient.prefs.getString("cache_setting_array");
        if(!TextUtils.isEmpty(_setting))
        {
            JSONArray _ja = JSONArray.parseArray(_setting);
            int len = _ja.size();
            JSONObject _jo;
            String _pKey;
            for(int i = 0; i < len; i++)
            {
                _jo = _ja.getJSONObject(i);
                _pKey = _jo.getString("propKey");
                // The first entry with a matching propKey wins. A missing key or cache returns 0,
                // which callers cannot tell apart from a stored 0.
                if(_pKey.equals(propKey))
                    return _jo.getLongValue("propValue");
            }
        }
        return 0;
    }

    /**
     * 更新字典与系统设置
     */
    public void updateSettings(JSONObject json, boolean isUpdate)
    {
        if(json == null) return;
        // An absent releaseTime reads as 0.
        long releaseTime = json.getLongValue("releaseTime");
        JSONArray dictArr = json.getJSONArray("dictArr");
        JSONArray settingArr = json.getJSONArray("settingArr");
        // 判断字典是否需要更新
        long dictTime = APushClient.prefs.getLong("dict_update_time");
        // When isUpdate is false, the dictionaries are saved regardless of time. When true, they
        // are saved only if newer: releaseTime 200 against a stored 150 saves, while 150 does not.
        if (!isUpdate || releaseTime > dictTime)
        {
            // 系统预设字典更新
            if (dictArr != null && dictArr.size() > 0 && DictService.getInstance().saveDicts(dictArr))
            {
                // 更新字典更新时间
                APushClient.prefs.put("dict_update_time", releaseTime);
            }
        }
        // 系统配置
        if (settingArr != null && settingArr.size() > 0)
        {
            // The cached array is replaced whole; a missing or empty settingArr keeps the previous
            // cache.
            APushClient.prefs.put("cache_setting_array", settingArr.toJSONString());
        }
    }
}
