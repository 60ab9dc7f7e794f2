/*
 * Displays one leaderboard entry: name, score, place and an optional photo. onCreateView inflates
 * user_profile and caches its views, and initFragment writes values into them, so it can only run
 * after the view has been created.
 */
package pp.memorygame.game;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import pp.memorygame.R;

public class UserProfileFragment extends Fragment {


    TextView tvUserName, tvUserScore, tvUserNum;
    ImageView imUserPic;
    View rootView;

    /**
     * The score and place are turned into text by concatenation, so a null score shows as "null".
     * The photo is left unchanged when the URL is null or empty.
     */
    public void initFragment(String name, Long score, String pictureUrl, int place)
    {
        tvUserName.setText(name);
        tvUserScore.setText(""+score);
        if (pictureUrl!=null && !pictureUrl.isEmpty())
        {
            Picasso.with(getActivity())
                    .load(pictureUrl)
                    .into(imUserPic);
        }
        tvUserNum.setText(""+place);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.user_profile, container, false);

        tvUserName = (TextView) rootView.findViewById(R.id.profile_user_name);
        tvUserScore = (TextView) rootView.findViewById(R.id.profile_score);
        tvUserNum = (TextView) rootView.findViewById(R.id.profile_num);
        imUserPic = (ImageView) rootView.findViewById(R.id.profile_picture);
        return rootView;
    }
}
