/*
 * Same selection screen as SettingChara, but for the free edition, where only the first ten images
 * are usable. For indexes 1 to 10 it shows the image, opens SettingCharaPreview on tap, and loads
 * and saves the checkbox state in MySQLite as SettingChara does. For higher indexes the image is
 * left as the layout defines it, a tap starts the InMyApp activity, and the checkbox is hidden
 * with no database access. onPause recomputes chara1_OFF over all imageNum columns, locked ones
 * included, so a stored non-"0" value in a locked column still counts as enabled.
 */
package alnorio.y.prettygirls;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

/**
 * 画像選択のためのFragment(無料版用)
 */
public class SettingCharaTrial extends Fragment {
    /**
     * Pattern name; it also forms the drawable names, as "chara_" + pattern + "1_" + index.
     */
    String charaPattern;
    /**
     * Is 0 when "WIDGET_ID" is absent. A value of 0 selects Global.chara_table by chara_id alone;
     * any other value selects the per-widget table keyed by widget_id and chara_id.
     */
    int widget_id;
    /**
     * chara_id row: 1 for ayame, 2 for monica, 3 for freesia.
     */
    private int record_id;
    MySQLite mSQLite;
    View mView;
    /**
     * Parallel arrays sized imageNum; slot i-1 maps to column chara1_i.
     */
    ImageView[] iBtn_chara;
    /**
     * Scratch values overwritten on each pass of the loop.
     */
    int resId;
    String resStrName;
    int imageId;
    int imageNum;
    String[] imageStrName;
    CheckBox[] cb_chara;
    int cbId;
    String cbStrName;
    private String db_column;

    /**
     * Empty body, so logging calls produce nothing.
     */
    public static void log(String str){
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.setting_ayame, container, false);
        mSQLite = new MySQLite(getContext());
        charaPattern = getArguments().getString("CharaPattern");
        widget_id = getArguments().getInt("WIDGET_ID");
        log("Trial widget_id = " + widget_id);

        // Any other pattern string falls to default and behaves as "ayame".
        switch (charaPattern) {
        case "ayame":
        default:
          record_id = 1;
          imageNum = Global.ayame_num;
          break;
        case "monica":
          record_id = 2;
          imageNum = Global.monica_num;
          break;
        case "freesia":
          record_id = 3;
          imageNum = Global.freesia_num;
          break;
      }

        iBtn_chara = new ImageView[imageNum];
        imageStrName = new String[imageNum];
        cb_chara = new CheckBox[imageNum];

        // i = 12 with "freesia" maps to column chara1_12, views cb_ayame1_12 and ibtn_ayame1_12,
        // and drawable chara_freesia1_12; that index is past the limit of 10.
        for (int i = 1; i <= imageNum; i++) {
            db_column = "chara1_" + i;

            // View ids use the "ayame" prefix for every character, so one layout serves all three.
            cbStrName = "cb_ayame1_" + i;
            cbId = getResources().getIdentifier(cbStrName, "id", getActivity().getPackageName());

            resStrName = "ibtn_ayame1_" + i;
            resId = getResources().getIdentifier(resStrName, "id", getActivity().getPackageName());
            iBtn_chara[i-1] = (ImageView) mView.findViewById(resId);
            imageStrName[i-1] = "chara_" + charaPattern + "1_" + i;
            // Resolved for every index, but applied only to the first ten.
            imageId = getResources().getIdentifier(imageStrName[i-1], "drawable", getActivity().getPackageName());

            // The limit of 10 appears here and again at the checkbox; changing it means editing
            // both places.
            if(i <= 10) {
                iBtn_chara[i - 1].setImageResource(imageId);
                // The tag carries the drawable name to the preview.
                iBtn_chara[i - 1].setTag(imageStrName[i - 1]);
                iBtn_chara[i - 1].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        log("srcName = " + v.getTag().toString());
                        Fragment setCharaFragment = new SettingCharaPreview();
                        Bundle args = new Bundle();
                        args.putString("CharaFileName", v.getTag().toString());
                        setCharaFragment.setArguments(args);

                        FragmentManager mFragMan = getFragmentManager();
                        FragmentTransaction mFragTra = mFragMan.beginTransaction();
                        // Puts the preview in R.id.setting_fragment with a back stack entry, so
                        // the preview's tap pops back to this screen.
                        mFragTra.replace(R.id.setting_fragment, setCharaFragment);
                        mFragTra.addToBackStack(null);
                        mFragTra.commit();
                    }
                });
            } else {
                // Locked images get no tag and no preview; a tap opens InMyApp instead.
                iBtn_chara[i - 1].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), InMyApp.class);
                        startActivity(intent);
                    }
                });

            }

            cb_chara[i-1] = (CheckBox) mView.findViewById(cbId);
            // The tag holds the column name, and it is set even on boxes that will be hidden.
            cb_chara[i-1].setTag(db_column);
            if(i <= 10) {
                try {
                    if (widget_id != 0) {
                        String[] keys = {"widget_id", "chara_id"};
                        String[] originVals = {String.valueOf(widget_id), String.valueOf(record_id)};
                        // A stored "0" unchecks the box; any other value checks it.
                        if (mSQLite.readDB(Global.chara_widget_table, keys, originVals, db_column).equals("0")) {
                            cb_chara[i - 1].setChecked(false);
                        } else {
                            cb_chara[i - 1].setChecked(true);
                        }
                    } else {
                        String[] keys = {"chara_id"};
                        String[] originVals = {String.valueOf(record_id)};
                        if (mSQLite.readDB(Global.chara_table, keys, originVals, db_column).equals("0")) {
                            cb_chara[i - 1].setChecked(false);
                        } else {
                            cb_chara[i - 1].setChecked(true);
                        }
                    }
                } catch (Exception e) {
                    // A failed read leaves the box checked.
                    cb_chara[i - 1].setChecked(true);
                }

                cb_chara[i - 1].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The CheckBox has already toggled when this runs, so its new state is
                        // saved immediately.
                        CheckBox cb = (CheckBox) mView.findViewById(v.getId());
                        if (cb.isChecked()) {
                            try {
                                if (widget_id != 0) {
                                    String[] keys = {"widget_id", "chara_id"};
                                    String[] originVals = {String.valueOf(widget_id), String.valueOf(record_id)};
                                    mSQLite.writeDB(Global.chara_widget_table, keys, originVals, v.getTag().toString(), "1");
                                } else {
                                    String[] keys = {"chara_id"};
                                    String[] originVals = {String.valueOf(record_id)};
                                    mSQLite.writeDB(Global.chara_table, keys, originVals, v.getTag().toString(), "1");
                                }
                            } catch (Exception e) {
                                // Failures only show a toast; the box stays toggled.
                                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            try {
                                if (widget_id != 0) {
                                    String[] keys = {"widget_id", "chara_id"};
                                    String[] originVals = {String.valueOf(widget_id), String.valueOf(record_id)};
                                    mSQLite.writeDB(Global.chara_widget_table, keys, originVals, v.getTag().toString(), "0");
                                } else {
                                    String[] keys = {"chara_id"};
                                    String[] originVals = {String.valueOf(record_id)};
                                    mSQLite.writeDB(Global.chara_table, keys, originVals, v.getTag().toString(), "0");
                                }
                            } catch (Exception e) {
                                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
            }else{
                // INVISIBLE keeps the layout space, so the grid does not shift; the stored value
                // for this column is neither read nor changed here.
                cb_chara[i-1].setVisibility(View.INVISIBLE);
            }
        }

        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause(){
        super.onPause();
        log("onPause()");
        // The loop leaves i at the first non-"0" column or the first failing read; only all "0"
        // values give imageNum + 1.
        if(widget_id != 0){
            String[] keys = {"widget_id", "chara_id"};
            String[] originVals = {String.valueOf(widget_id), String.valueOf(record_id)};
            int i;

            for (i = 1; i <= imageNum; i++) {
                db_column = "chara1_" + i;
                try {
                    if (mSQLite.readDB(Global.chara_widget_table, keys, originVals,db_column).equals("0")) {
                        continue;
                    } else {
                        break;
                    }
                } catch(Exception e) {
                    break;
                }
            }

            log("i = " + i);
            try {
                // With imageNum 12, columns 1 to 10 all "0" and chara1_11 "1", i stops at 11, so
                // chara1_OFF is "0" even though no visible box is checked.
                if (i > imageNum) {
                    mSQLite.writeDB(Global.chara_widget_table, keys, originVals, "chara1_OFF", "1");
                } else {
                    mSQLite.writeDB(Global.chara_widget_table, keys, originVals, "chara1_OFF", "0");
                }
            } catch(Exception e) { }

        }else{
            // Same scan and flag, run against the global row.
            String[] keys = {"chara_id"};
            String[] originVals = {String.valueOf(record_id)};
            int i;

            for (i = 1; i <= imageNum; i++) {
                db_column = "chara1_" + i;
                try {
                    if (mSQLite.readDB(Global.chara_table, keys, originVals,db_column).equals("0")) {
                        continue;
                    } else {
                        break;
                    }
                } catch(Exception e) {
                    break;
                }
            }

            log("i = " + i);
            try {
                if (i > imageNum) {
                    mSQLite.writeDB(Global.chara_table, keys, originVals, "chara1_OFF", "1");
                } else {
                    mSQLite.writeDB(Global.chara_table, keys, originVals, "chara1_OFF", "0");
                }
            } catch(Exception e) { }
        }
    }
}
