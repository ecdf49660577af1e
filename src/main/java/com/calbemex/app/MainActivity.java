/*
 * Builds the app's main screen on the LAB activity. onCreate runs the base setup and then starts
 * the version-control update check with this activity. initPluginEntries appends this screen's
 * plugin entries to the list the base class passes in. The activity hands out its one
 * UmengSocialHelper as a UmengSocialHost.
 */
package com.calbemex.app;

import android.os.Bundle;

import com.calbemex.lab.LABActivity;
import com.calbemex.lab.plugin.PluginEntry;
import com.calbemex.library.baidulocation.BaiduLocationPlugin;
import com.calbemex.locationselector.lab.LocationSelectorPlugin;
import com.calbemex.plugin.avatar.AvatarPlugin;
import com.calbemex.plugin.common.CommonPlugin;
import com.calbemex.plugin.common.DialogPlugin;
import com.calbemex.plugin.contacts.ContactsPlugin;
import com.calbemex.plugin.imagepicker.ImagePickerPlugin;
import com.calbemex.plugin.social.SocialPlugin;
import com.calbemex.plugin.social.UmengSocialHost;
import com.calbemex.plugin.update.UpdatePlugin;
import com.calbemex.plugin.update.VersionControlUpdate;
import com.calbemex.umeng.social.UmengSocialHelper;

import java.util.List;

/**
 * The app's main activity: the LAB window stack with every plugin.
 */
public class MainActivity extends LABActivity implements UmengSocialHost {

    /**
     * Created with the activity and returned unchanged by getUmengSocialHelper, so every caller
     * sees the same helper object.
     */
    private final UmengSocialHelper umengSocialHelper = new UmengSocialHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every onCreate, so the update check starts again when the activity is recreated.
        VersionControlUpdate.getVersionControlUpdateInstance().execute(this);
    }

    @Override
    protected void initPluginEntries(List<PluginEntry> pluginEntries) {
        // Entries are appended in this order to the list the base class supplies; nothing here
        // removes or deduplicates them.
        pluginEntries.add(CommonPlugin.createPluginEntry());
        pluginEntries.add(DialogPlugin.createPluginEntry());
        pluginEntries.add(ContactsPlugin.createPluginEntry());
        pluginEntries.add(ImagePickerPlugin.createPluginEntry());
        pluginEntries.add(AvatarPlugin.createPluginEntry());
        pluginEntries.add(UpdatePlugin.createPluginEntry());
        pluginEntries.add(SocialPlugin.createPluginEntry());
        pluginEntries.add(BaiduLocationPlugin.createPluginEntry());
        pluginEntries.add(LocationSelectorPlugin.createPluginEntry());
    }

    @Override
    public UmengSocialHelper getUmengSocialHelper() {
        return umengSocialHelper;
    }
}
