/*
 * Opens the settings screen for one widget. It reads the widget id from the launching intent,
 * using INVALID_APPWIDGET_ID when the extra is absent, and passes it to a SettingTop fragment as
 * argument "WIDGET_ID".
 */
package alnorio.y.prettygirls;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;

/**
 * Settings screen, opened from the home screen for the wallpaper or by tapping a widget for it.
 */
public class Setting extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_page);
        Intent mainintent = getIntent();
        int widget_id = mainintent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        Log.d("Setting","Get widget_id = " + widget_id);
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.setting_fragment);
        // After recreation, the FragmentManager restores the earlier fragment, so this check keeps
        // a second one from being added.
        if(fragment == null){
            fragment = new SettingTop();
            Bundle arg = new Bundle();
            arg.putInt("WIDGET_ID",widget_id);
            fragment.setArguments(arg);
            fragmentManager.beginTransaction().add(R.id.setting_fragment,fragment).commit();
        }
    }
}
