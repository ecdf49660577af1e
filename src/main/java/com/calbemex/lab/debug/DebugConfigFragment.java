/*
 * A preference screen for debug connection settings: base URL, root URL, remote template loading,
 * remote template base URL and web view frame recycling. On first open, values missing from
 * storage are filled from the app's Config, and the three text preferences show their value as
 * summary through one shared change listener. DebugConfigActivity calls setBetaConfig,
 * setDefaultConfig and setChangeConfig to overwrite all fields at once; each needs onCreate to
 * have run, since the preference fields are null before that.
 */
package com.calbemex.lab.debug;

import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.text.TextUtils;
import android.util.Log;

import com.calbemex.lab.Config;
import com.calbemex.lab.R;

public class DebugConfigFragment extends PreferenceFragment {

    /**
     * Looked up by key after the XML is inflated in onCreate; null until then.
     */
    private EditTextPreference debug_base_url;
    private EditTextPreference debug_root_url;
    private CheckBoxPreference debug_load_remote_tpl;
    private EditTextPreference debug_remote_tpl_base_url;
    private CheckBoxPreference use_web_view_frame_recycler;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        //当用户没有设置过设置的时候，实现默认的值
        boolean nosetdebug_base_url, nosetdebug_root_url, nosetdebug_load_remote_tpl, nosetdebug_remote_tpl_base_url;
        // Checked before addPreferencesFromResource, because attaching the preferences can persist
        // their XML defaults and make every key look set.
        if(!getPreferenceManager().getSharedPreferences().contains("debug_base_url"))
            nosetdebug_base_url=true;
        else
            nosetdebug_base_url=false;
        if(!getPreferenceManager().getSharedPreferences().contains("debug_root_url"))
            nosetdebug_root_url=true;
        else
            nosetdebug_root_url=false;
        if(!getPreferenceManager().getSharedPreferences().contains("debug_load_remote_tpl"))
            nosetdebug_load_remote_tpl=true;
        else
            nosetdebug_load_remote_tpl=false;
        if(!getPreferenceManager().getSharedPreferences().contains("debug_remote_tpl_base_url"))
            nosetdebug_remote_tpl_base_url=true;
        else
            nosetdebug_remote_tpl_base_url=false;

        // Inflating the screen is what makes findPreference below return the preference objects.
        addPreferencesFromResource(R.xml.pref_debug_config);
        Log.i("dbgcfg","设置PreferenceFragment的SharedPreferences名字");
        debug_base_url=(EditTextPreference)findPreference("debug_base_url");
        debug_root_url=(EditTextPreference)findPreference("debug_root_url");
        debug_load_remote_tpl=(CheckBoxPreference)findPreference("debug_load_remote_tpl");
        debug_remote_tpl_base_url=(EditTextPreference)findPreference("debug_remote_tpl_base_url");
        use_web_view_frame_recycler=(CheckBoxPreference)findPreference("use_web_view_frame_recycler");

        //读取配置文件
        Config.ConfigParam configParam = new Config.ConfigParam();
        // Loads the packaged configuration, used only for the keys found missing above.
        configParam.loadConfig(getActivity());

        // setText persists the value, so after the first open these keys are stored and later
        // opens keep the user's edits.
        if(nosetdebug_base_url)
            debug_base_url.setText(configParam.baseUrl);
        if(nosetdebug_root_url){
            debug_root_url.setText(configParam.rootUrl);
        }
        if(nosetdebug_load_remote_tpl){
            debug_load_remote_tpl.setChecked(configParam.loadRemoteTpl);
        }
        if(nosetdebug_remote_tpl_base_url){
            debug_remote_tpl_base_url.setText(configParam.remoteTplBaseUrl);
        }
        //配置此fragment的Preference更改监听器，并根据当前的值显示summary
        bindPreferenceSummaryToValue(debug_base_url);
        bindPreferenceSummaryToValue(debug_root_url);
        bindPreferenceSummaryToValue(debug_remote_tpl_base_url);
    }

    /**
     * Shared by every bound preference; it turns the new value into a summary, and returning true
     * lets the change be stored. All three preferences bound here are EditTextPreferences, so they
     * reach the last branch.
     */
    private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener =
            new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object value) {
                    String stringValue = value.toString();

                    if (preference instanceof ListPreference) {
                        // For list preferences, look up the correct display value in
                        // the preference's 'entries' list.
                        ListPreference listPreference = (ListPreference) preference;
                        // findIndexOfValue gives -1 for a value not in the list, which clears the
                        // summary.
                        int index = listPreference.findIndexOfValue(stringValue);

                        // Set the summary to reflect the new value.
                        preference.setSummary(
                                index >= 0
                                        ? listPreference.getEntries()[index]
                                        : null);
                    } else if (preference instanceof RingtonePreference) {
                        // For ringtone preferences, look up the correct display value
                        // using RingtoneManager.
                        if (TextUtils.isEmpty(stringValue)) {
                            // Empty values correspond to 'silent' (no ringtone).
                            preference.setSummary("Silent");
                        } else {
                            // A ringtone URI that cannot be resolved yields null, handled just
                            // below.
                            Ringtone ringtone = RingtoneManager.getRingtone(
                                    preference.getContext(), Uri.parse(stringValue));

                            if (ringtone == null) {
                                // Clear the summary if there was a lookup error.
                                preference.setSummary(null);
                            } else {
                                // Set the summary to reflect the new ringtone display
                                // name.
                                String name = ringtone.getTitle(preference.getContext());
                                preference.setSummary(name);
                            }
                        }
                    } else {
                        // For all other preferences, set the summary to the value's
                        // simple string representation.
                        preference.setSummary(stringValue);
                    }
                    return true;
                }
            };

    /**
     * Sets the listener and calls it once at once, so the summary shows the stored value before
     * any edit.
     */
    private static void bindPreferenceSummaryToValue(Preference preference) {
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

        // Trigger the listener immediately with the preference's
        // current value.
        sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                PreferenceManager
                        .getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));
    }

    /**
     * Loads slot version from sp: for version 1 the base URL comes from "debug_base_url1", with
     * "none" or true when the slot was never saved. Summaries are set directly because setText
     * does not fire the change listener.
     */
    public void setChangeConfig(SharedPreferences sp, int version) {
        debug_base_url.setText(sp.getString("debug_base_url" + version, "none"));
        debug_base_url.setSummary(sp.getString("debug_base_url" + version, "none"));
        debug_root_url.setText(sp.getString("debug_root_url" + version, "none"));
        debug_root_url.setSummary(sp.getString("debug_root_url" + version, "none"));
        debug_load_remote_tpl.setChecked(sp.getBoolean("debug_load_remote_tpl" + version, true));
        debug_remote_tpl_base_url.setText(sp.getString("debug_remote_tpl_base_url"+version, "none"));
        debug_remote_tpl_base_url.setSummary(sp.getString("debug_remote_tpl_base_url" + version, "none"));
        use_web_view_frame_recycler.setChecked(sp.getBoolean("use_web_view_frame_recycler" + version, true));

    }


    /**
     * Writes a fixed preset; the frame recycler checkbox is left as it is.
     */
    public void setBetaConfig() {
        //addPreferencesFromResource尚未执行时控件为空
        if (debug_base_url != null) {
            debug_base_url.setText("http://203.0.113.10/");
            // An empty root URL, shown as an empty summary.
            debug_root_url.setText("");
            debug_load_remote_tpl.setChecked(true);
            debug_remote_tpl_base_url.setText("http://203.0.113.10/route/");
            //刷新summary
            sBindPreferenceSummaryToValueListener.onPreferenceChange(debug_base_url, debug_base_url.getText());
            sBindPreferenceSummaryToValueListener.onPreferenceChange(debug_root_url, debug_root_url.getText());
            sBindPreferenceSummaryToValueListener.onPreferenceChange(debug_remote_tpl_base_url, debug_remote_tpl_base_url.getText());
        }
    }

    /**
     * Re-reads the packaged configuration and overwrites the four settings even if the user
     * already set them; the frame recycler checkbox is untouched.
     */
    public void setDefaultConfig() {
        //addPreferencesFromResource尚未执行时控件为空
        if (debug_base_url != null) {
            Config.ConfigParam configParam = new Config.ConfigParam();
            configParam.loadConfig(getActivity());

            debug_base_url.setText(configParam.baseUrl);
            debug_root_url.setText(configParam.rootUrl);
            debug_load_remote_tpl.setChecked(configParam.loadRemoteTpl);
            debug_remote_tpl_base_url.setText(configParam.remoteTplBaseUrl);

            sBindPreferenceSummaryToValueListener.onPreferenceChange(debug_base_url, debug_base_url.getText());
            sBindPreferenceSummaryToValueListener.onPreferenceChange(debug_root_url, debug_root_url.getText());
            sBindPreferenceSummaryToValueListener.onPreferenceChange(debug_remote_tpl_base_url, debug_remote_tpl_base_url.getText());
        }
    }
}
