/*
 * Shows one character image at full size and returns to the previous screen when it is tapped.
 * onCreate reads the drawable name that SettingChara or SettingCharaTrial passes as
 * "CharaFileName". onCreateView resolves that name to a resource id and sets it on the image view.
 */
package alnorio.y.prettygirls;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 選択した画像のプレビュー表示のためのFragment
 */
public class SettingCharaPreview  extends Fragment {
    String CharaFileName;
    ImageView iBtn_chara;
    View mView;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Read in onCreate, so the arguments must be set before the fragment is added.
        CharaFileName = getArguments().getString("CharaFileName");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.setting_chara_display, container, false);
        // getIdentifier returns 0 when no drawable has this name.
        int imageId = getResources().getIdentifier(CharaFileName, "drawable", getActivity().getPackageName());
        iBtn_chara = (ImageView)mView.findViewById(R.id.ibtn_chara);
        iBtn_chara.setImageResource(imageId);

        iBtn_chara.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragMan = getFragmentManager();
                // Pops the transaction that the selection fragment pushed with addToBackStack,
                // which brings that fragment back.
                fragMan.popBackStack();
            }
        });
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
