/*
 * A debug settings screen that hosts DebugConfigFragment as its whole content and acts on its
 * menu. Menu items apply preset values, terminate the process, save the current values into slot 1
 * or 2, or load a saved slot back. Slots live in the "test_config" preferences with each key
 * suffixed by the slot number: SaveData writes them from the fragment's preferences, and the
 * fragment's setChangeConfig reads them back.
 */
package com.calbemex.lab.debug;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.calbemex.lab.R;

public class DebugConfigActivity extends Activity {

    private DebugConfigFragment debugConfigFragment;

    private static final String TAG = "DebugConfigActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the fragment manager restores the fragment by itself, so it is looked up
        // instead of adding a second copy.
        if (savedInstanceState == null) {
            debugConfigFragment = new DebugConfigFragment();

            // Display the fragment as the main content.
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, debugConfigFragment)
                    .commit();
        } else {
            debugConfigFragment = (DebugConfigFragment) getFragmentManager().findFragmentById(android.R.id.content);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_debug_config, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch answers true except the slot-loading branch, which returns whatever super
        // reports.
        boolean result = true;
        int id = item.getItemId();

        if (id == R.id.beta_config) {
            debugConfigFragment.setBetaConfig();
        } else if (id == R.id.default_config) {
            debugConfigFragment.setDefaultConfig();
        } else if (id == R.id.force_exit) {
            // Finishes the screen, then terminates the app's whole process.
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        } else if (id == R.id.save_first_config) {//保存第一个配置
        //保存更改的配置信息
            SaveData(1);
        } else if (id == R.id.save_second_config) {//保存第二个配置
            SaveData(2);
        } else {
            // The same named preferences file that SaveData writes the slots into.
            SharedPreferences sp = getSharedPreferences("test_config",
                    Context.MODE_APPEND);
            if (id == R.id.first_config) {//第一个配置
                Log.d("dbgcfg", "选择第一个配置");
                debugConfigFragment.setChangeConfig(sp, 1);
            } else if (id == R.id.second_config) {//第二个配置
                Log.d("dbgcfg", "选择第二个配置");
                debugConfigFragment.setChangeConfig(sp, 2);
            }

            result = super.onOptionsItemSelected(item);

        }
        return result;
    }
    //存储的方式：以key+version的形式存储当前的配置数据
    public void SaveData(int version){
        // Reads the five values the settings screen currently holds and copies them into the
        // "test_config" preferences under slot-suffixed keys.
        Log.i("dbgcfg","保存数据");
        Log.i("dbgcfg","onOptionsItemSelected 从 preferencesfragmentget settings里读取信息*");
        // Reads from the fragment's own preference storage, where the screen's edits are
        // persisted; keys never written fall back to "none" for text and true for checkboxes.
        SharedPreferences preferencesfragmentget = debugConfigFragment.getPreferenceManager().getSharedPreferences();
        String debug_base_url = preferencesfragmentget.getString("debug_base_url", "none");
        String debug_root_url = preferencesfragmentget.getString("debug_root_url", "none");
        Boolean debug_load_remote_tpl = preferencesfragmentget.getBoolean("debug_load_remote_tpl", true);
        String debug_remote_tpl_base_url = preferencesfragmentget.getString("debug_remote_tpl_base_url", "none");
        Boolean use_web_view_frame_recycler = preferencesfragmentget.getBoolean("use_web_view_frame_recycler", true);
        Log.i("dbgcfg","onOptionsItemSelected 保存更改后的数据 key+version形式");
        SharedPreferences sp = getSharedPreferences("test_config", Context.MODE_APPEND);
        SharedPreferences.Editor editor = sp.edit();
        // Records which slot was written last, alongside the slot data.
        editor.putInt("version", version);
        // With version 2 this key becomes "debug_base_url2", so the two slots never overwrite each
        // other.
        editor.putString("debug_base_url"+version, debug_base_url);
        editor.putString("debug_root_url"+version, debug_root_url);
        editor.putBoolean("debug_load_remote_tpl"+version, debug_load_remote_tpl);
        editor.putString("debug_remote_tpl_base_url"+version, debug_remote_tpl_base_url);
        editor.putBoolean("use_web_view_frame_recycler"+version, use_web_view_frame_recycler);
        // commit writes synchronously, so the slot is stored when the menu handler returns.
        editor.commit();
        Log.i("dbgcfg","保存数据over");
    }
}
