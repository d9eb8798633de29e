/*
 * Shows three character images on the top settings screen and opens a settings screen for the
 * tapped character. While creating its view, it tries one database read keyed by widget_id. A
 * widget_id of 0 selects the wallpaper table, and any other value selects the widget table. If
 * that read throws, it seeds every character's columns: "1" for columns 1 to 10 and "0" for the
 * rest. It also copies the upgrade flag from shared preferences into Global. Each click handler
 * uses that flag to choose SettingChara or SettingCharaTrial, which then replaces the
 * setting_fragment container.
 */
package alnorio.y.prettygirls;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class SettingTop extends Fragment {

    /**
     * Holds the three tappable images in layout order: index 0 is ayame, 1 is monica, and 2 is
     * freesia.
     */
    ImageView[] iBtn_chara;
    /**
     * Character id used as the database key. The seeding loop overwrites it and leaves the last
     * character id it wrote.
     */
    int record_id;
    String db_column;
    View mView;
    /**
     * 0 means wallpaper settings. Any other value is a widget id whose rows live in the widget
     * table. The click handlers pass it on so the next screen uses the same rows.
     */
    int widget_id;
    MySQLite mSQLite;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.setting_top, container, false);
        // Arguments must be set before the view is created. Bundle.getInt returns 0 when the key
        // is absent, so a missing WIDGET_ID falls into the wallpaper path.
        widget_id = this.getArguments().getInt("WIDGET_ID");

        // DBの初期化
        boolean db_reset;
        mSQLite = new MySQLite(this.getContext());

        Global.prf = this.getContext().getSharedPreferences(
                "alnorio.y.prettygirls_preferences", Context.MODE_PRIVATE);
        // Defaults to 0 when the key has never been stored. A 0 sends every click to the trial
        // screen, and only exactly 1 opens SettingChara.
        Global.upgrade = Global.prf.getInt("upgrade", 0);

        // DB初期化に必要な情報を、メインのDBから取得して何かデータが入っているか確認する。
        try {
            // DBの初期化のためにメインからデータ取得、しかしデータはこれだけで良い
            if (widget_id == 0) {  // 壁紙用設定
                record_id = 1;  // 設定画面なのでショーウィンドウのチアメイドは人
                String[] _key = {"chara_id"};
                String[] _value = {String.valueOf(record_id)};
                db_column = "chara1_1";
                // The value read is discarded. Only whether this call throws matters, because a
                // throw is what sets db_reset below.
                mSQLite.readDB(Global.chara_table, _key, _value, db_column);  // 読み込めるか確認
            } else {  // Widget用設定
                record_id = 1;  // 設定画面なのでショーウィンドウのチアメイドは人
                String[] _key = {"widget_id", "chara_id"};
                String[] _value = {String.valueOf(widget_id), String.valueOf(record_id)};
                db_column = "chara1_1";
                mSQLite.readDB(Global.chara_widget_table, _key, _value, db_column);  // 読み込めるか確認
            }
            // Reached only when the probe read returned without throwing, so existing data is left
            // alone.
            db_reset = false;
        } catch (Exception e) {
            // Any exception from the probe triggers a full seed of every character and column for
            // the selected table.
            db_reset = true; // 例外が発生したときにresetする
        }
        log("db reset = " + String.valueOf(db_reset));
        // SQLiteの初期化
        if (db_reset) {
            if (widget_id == 0) {  // 壁紙用データの初期化
                // chara1_11以降は0に初期化する。
                for (int chara_id = 1; chara_id <= Global.chara_num; chara_id++) {
                    record_id = chara_id;
                    // Worked example: if Global.ayame_num were 12, columns chara1_1 to chara1_10
                    // get "1", and chara1_11 and chara1_12 get "0".
                    for (int col_num = 1; col_num <= Global.ayame_num; col_num++) {
                        db_column = "chara1_" + String.valueOf(col_num);
                        // Each write has its own try block. A failing column is skipped silently
                        // and the remaining columns and characters are still written.
                        try {
                            String[] _key = {"chara_id"};
                            String[] _value = {String.valueOf(record_id)};
                            if (col_num <= 10) {  // ひとまず1~10のみ
                                mSQLite.writeDB(Global.chara_table, _key, _value, db_column, "1");
                            } else {
                                mSQLite.writeDB(Global.chara_table, _key, _value, db_column, "0");
                            }
                        } catch (Exception e) {
                        }
                    }
                }
                log("db_initialize_wallpaper");
            } else {  // Widegt用データの初期化
                for (int chara_id = 1; chara_id <= Global.chara_num; chara_id++) {
                    record_id = chara_id;
                    for (int col_num = 1; col_num <= Global.ayame_num; col_num++) {
                        db_column = "chara1_" + String.valueOf(col_num);
                        try {
                            String[] _key = {"widget_id", "chara_id"};
                            // The key pairs widget_id with chara_id, so each widget gets its own
                            // set of rows per character.
                            String[] _value = {String.valueOf(widget_id), String.valueOf(record_id)};
                            if (col_num <= 10) {  // ひとまず1~10のみ
                                mSQLite.writeDB(Global.chara_widget_table, _key, _value, db_column, "1");
                            } else {
                                mSQLite.writeDB(Global.chara_widget_table, _key, _value, db_column, "0");
                            }
                        } catch (Exception e) {}
                    }
                }
                log("db_initialize_widget");
            }
        }

        // SettingTopの画像と、画像押すとSettingCharaへ飛ぶ処理
        iBtn_chara = new ImageView[3];
        // あやめ
        iBtn_chara[0] = (ImageView) mView.findViewById(R.id.ibtn_ayame);
        // Each of the three handlers differs only in the CharaPattern string it passes.
        iBtn_chara[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SettingCharaへ
                Fragment setting = null;
                // Global.upgrade is read at click time, so the value current when the image is
                // tapped decides which screen opens.
                if (Global.upgrade == 1) {
                    // 製品版
                    setting = new SettingChara();
                } else {
                    // トライアル版の表示
                    setting = new SettingCharaTrial();
                }
                Bundle b = new Bundle();
                b.putString("CharaPattern", "ayame");
                // widget_id is captured from the field, so the next screen receives the same table
                // selection this screen probed and seeded.
                b.putInt("WIDGET_ID", widget_id);
                setting.setArguments(b);
                FragmentTransaction tran_setting = getFragmentManager().beginTransaction();
                // setting_fragmentはコンテンツ部分のID
                tran_setting.replace(R.id.setting_fragment, setting);
                // Without the back stack entry, pressing back would leave the settings container
                // instead of returning to this screen.
                tran_setting.addToBackStack(null); // 戻るを押したときにもどれるように
                tran_setting.commit();
            }
        });

        // もにか
        iBtn_chara[1] = (ImageView) mView.findViewById(R.id.ibtn_monica);
        iBtn_chara[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SettingCharaへ
                Fragment setting = null;
                if (Global.upgrade == 1) {
                    // 製品版
                    setting = new SettingChara();
                } else {
                    // トライアル版の表示
                    setting = new SettingCharaTrial();
                }
                Bundle b = new Bundle();
                b.putString("CharaPattern", "monica");
                b.putInt("WIDGET_ID", widget_id);
                setting.setArguments(b);
                FragmentTransaction tran_setting = getFragmentManager().beginTransaction();
                // setting_fragmentはコンテンツ部分のID
                tran_setting.replace(R.id.setting_fragment, setting);
                tran_setting.addToBackStack(null); // 戻るを押したときにもどれるように
                tran_setting.commit();
            }
        });

        // フリージア
        iBtn_chara[2] = (ImageView) mView.findViewById(R.id.ibtn_freesia);
        iBtn_chara[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SettingCharaへ
                Fragment setting = null;
                if (Global.upgrade == 1) {
                    // 製品版
                    setting = new SettingChara();
                } else {
                    // トライアル版の表示
                    setting = new SettingCharaTrial();
                }
                Bundle b = new Bundle();
                b.putString("CharaPattern", "freesia");
                b.putInt("WIDGET_ID", widget_id);
                setting.setArguments(b);
                FragmentTransaction tran_setting = getFragmentManager().beginTransaction();
                // setting_fragmentはコンテンツ部分のID
                tran_setting.replace(R.id.setting_fragment, setting);
                tran_setting.addToBackStack(null); // 戻るを押したときにもどれるように
                tran_setting.commit();
            }
        });

        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    }

    public static void log(String _str) {
    }
}
