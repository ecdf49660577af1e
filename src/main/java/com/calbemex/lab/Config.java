/*
 * Holds app-wide settings: a few static flags plus one ConfigParam instance whose fields the
 * static getters read. loadConfig first checks an optional boolean resource. Normally it parses an
 * XML resource into a fresh ConfigParam. With debug configuration enabled, it parses the XML into
 * a separate default instance and builds the live one from default shared preferences, using those
 * defaults as fallbacks. Until loadConfig runs, the getters return ConfigParam's field
 * initializers.
 */
package com.calbemex.lab;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.preference.PreferenceManager;
import android.util.Log;

import com.calbemex.lab.util.L;

import org.xmlpull.v1.XmlPullParser;

/**
 * tools - 存放一些LAB相关的变量配置
 */
public class Config {

    private static final String TAG = "Config";

    /**
     * false, 表示关闭程序中的LOG输出
     */
    public static boolean DEBUG = true;

    /**
     * 是否开放调试环境的配置，可用于调试APP
     * 由R.bool.lab_enable_debug_config配置
     */
    public static boolean ENABLE_DEBUG_CONFIG = false;

    /**
     * Starts true and is written as a side effect whenever ConfigParam parses its matching tag, so
     * in debug mode it still takes its value from the XML.
     */
    public static boolean STRICT_TEMPLATE_MODE = true;

    /**
     * Lab 标记 userAgent
     */
    public static String LAB_USER_AGENT = "LAB_DEV_Android/3.0";

    /**
     * Each load call replaces this instance rather than modifying it.
     */
    private static ConfigParam configParam = new ConfigParam();

    private Config(){

    }

    public static String getBaseUrl(){
        return configParam.baseUrl;
    }

    /**
     * 根窗体地址
     */
    public static String getRootUrl(){
        return configParam.rootUrl;
    }

    public static String getRootType() {
        return configParam.rootType;
    }

    public static boolean isLoadRemoteTpl() {
        return configParam.loadRemoteTpl;
    }

    public static boolean isDefaultUseTpl() {
        return configParam.defaultUseTpl;
    }

    /**
     * 获得远程模板基地址
     */
    public static String getRemoteTplBaseUrl() {
        return configParam.remoteTplBaseUrl;
    }

    /**
     * 得当前是否应该使用的WebViewFrameRecycler
     */
    public static boolean useWebViewFrameRecycler() {
        return configParam.useWebViewFrameRecycler;
    }

    /**
     * 从R.xml.config加载配置
     */
    public static void loadConfig(Context context){
        Resources resources = context.getResources();

        // 获得 调试环境 配置开放的开关
        int id_lab_enable_debug_config = resources.getIdentifier("lab_enable_debug_config", "bool", context.getPackageName());
        // getIdentifier returns 0 when the app defines no such resource, leaving
        // ENABLE_DEBUG_CONFIG at its current value, false unless set elsewhere.
        if(id_lab_enable_debug_config != 0){
            ENABLE_DEBUG_CONFIG = resources.getBoolean(id_lab_enable_debug_config);
        }

        if(ENABLE_DEBUG_CONFIG){
            L.d(TAG, "loadConfig ENABLE_DEBUG_CONFIG=true");
            // The XML-parsed values act only as fallbacks for the debug preferences read next.
            ConfigParam defConfig = new ConfigParam();
            defConfig.loadConfig(context);
            loadDebugConfig(context, defConfig);
        } else {
            configParam = new ConfigParam();
            configParam.loadConfig(context);
        }
    }

    /**
     * Rebuilds the active settings from preferences without reparsing XML. With a null defConfig,
     * the fallbacks are the field initializers of a fresh ConfigParam rather than XML values.
     */
    public static void loadDebugConfig(Context context, ConfigParam defConfig) {
        configParam = new ConfigParam();
        configParam.loadDebugConfig(context, defConfig);
    }

    public static class ConfigParam {
        public String  baseUrl = "http://example.com/";
        public String  rootUrl = "";
        public String  rootType = "WebViewFrame";
        public boolean loadRemoteTpl = true;
        public boolean defaultUseTpl = false;
        public boolean strictTemplateMode = true;
        public String  remoteTplBaseUrl = "";
        public boolean useWebViewFrameRecycler = true;

        /**
         * Walks every token until END_DOCUMENT and hands only start tags to handleStartTag, so
         * nesting and text content are ignored. An exception ends the walk but keeps fields
         * already set, and the parser is closed in every case.
         */
        private void parse(XmlResourceParser xml) {
            try {
                int token = xml.next();
                while (token != XmlPullParser.END_DOCUMENT) {
                    switch (token) {
                        case XmlPullParser.START_DOCUMENT:
                        case XmlPullParser.END_TAG:
                        case XmlPullParser.TEXT:
                            break;
                        case XmlPullParser.START_TAG:
                            handleStartTag(xml);
                            break;
                    }
                    token = xml.next();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                xml.close();
            }
        }

        /**
         * Reads the value attribute of a recognized tag into its field, so a repeated tag
         * overwrites the earlier one. A string tag without that attribute sets its field to null.
         * Boolean tags fall back to the defaults given here, which is true for defaultUseTpl
         * although its field initializer is false.
         */
        private void handleStartTag(XmlResourceParser xml) {
            String startNode = xml.getName();
            if ("baseUrl".equals(startNode)) {
                baseUrl = xml.getAttributeValue(null, "value");
            } else if ("rootUrl".equals(startNode)) {
                rootUrl = xml.getAttributeValue(null, "value");
            } else if ("loadRemoteTpl".equals(startNode)) {
                loadRemoteTpl = xml.getAttributeBooleanValue(null, "value", false);
            } else if ("defaultUseTpl".equals(startNode)) {
                defaultUseTpl = xml.getAttributeBooleanValue(null, "value", true);
            } else if ("remoteTplBaseUrl".equals(startNode)) {
                remoteTplBaseUrl = xml.getAttributeValue(null, "value");
            } else if ("rootType".equals(startNode)) {
                rootType = xml.getAttributeValue(null, "value");
            } else if("strictTemplateMode".endsWith(startNode)) {
                STRICT_TEMPLATE_MODE = strictTemplateMode = xml.getAttributeBooleanValue(null, "value", true);
            }
        }

        /**
         * Takes the XML name from the optional string resource lab_config_file, else config, and
         * looks it up under res/xml. For example, lab_config_file set to app_cfg parses
         * res/xml/app_cfg.xml. A missing file is logged and leaves every field unchanged.
         */
        public void loadConfig(Context context) {
            Resources resources = context.getResources();

            // 获得配置文件名
            int id_lab_config_file = resources.getIdentifier("lab_config_file", "string", context.getPackageName());
            String cofing = "config";
            if (id_lab_config_file != 0) {
                cofing = resources.getString(id_lab_config_file);
            }
            L.d(TAG, "loadConfig cofing fileName:", cofing);

            // 加载xml配置文件
            int id_xml = resources.getIdentifier(cofing, "xml", context.getPackageName());
            if (id_xml == 0) {
                Log.e(TAG, "res/xml/"+cofing+".xml is missing!");
            } else {
                parse(resources.getXml(id_xml));
            }
        }

        /**
         * Each of the five preference keys overrides one field and falls back to defConfig when
         * absent, so an empty preference store reproduces defConfig entirely.
         */
        public void loadDebugConfig(Context context, ConfigParam defConfig) {
            if (defConfig == null) defConfig = this;

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            baseUrl = sp.getString("debug_base_url", defConfig.baseUrl);
            rootUrl = sp.getString("debug_root_url", defConfig.rootUrl);
            loadRemoteTpl = sp.getBoolean("debug_load_remote_tpl", defConfig.loadRemoteTpl);
            remoteTplBaseUrl = sp.getString("debug_remote_tpl_base_url", defConfig.remoteTplBaseUrl);
            useWebViewFrameRecycler = sp.getBoolean("use_web_view_frame_recycler", defConfig.useWebViewFrameRecycler);

            // rootType, defaultUseTpl and strictTemplateMode have no debug preference, so they
            // always come from defConfig.
            rootType = defConfig.rootType;
            defaultUseTpl = defConfig.defaultUseTpl;
            strictTemplateMode = defConfig.strictTemplateMode;

            if (DEBUG) {
                Log.i(TAG, "baseUrl=" + baseUrl
                                + "\nrootUrl=" + rootUrl
                                + "\nloadRemoteTpl=" + loadRemoteTpl
                                + "\nremoteTplBaseUrl=" + remoteTplBaseUrl
                                + "\nuseWebViewFrameRecycler="+useWebViewFrameRecycler
                );
            }
        }
    }
}
