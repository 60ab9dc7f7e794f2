/*
 * Shows every player from the Firebase users node in a grid, in the order the query returns them
 * by score. The child listener numbers each arriving user 1, 2, 3 and so on and stores it in map
 * under that number. The adapter reads position i from key i+1. A progress dialog appears while
 * connecting and closes on the first drawn row or on failure. onDestroyView detaches the listener.
 */
package pp.memorygame.players;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import pp.memorygame.R;
import pp.memorygame.User;

public class PlayerListFragment extends Fragment {

    GridView gridView;
    /**
     * Keys are 1-based ranks with no gaps, so map.size() is the row count and position i maps to
     * key i+1.
     */
    HashMap<Integer,User> map = new HashMap<Integer, User>();
    final String TAG = "info";
    int userCount;
    PlayerAdapter adapter;
    LayoutInflater minflater;
    ProgressDialog progress;
    Animation anim;
    Query myRef;
    ChildEventListener listener;


    public PlayerListFragment() {
        // The adapter is built in the constructor, so the same instance is reattached each time
        // the view is recreated.
        adapter = new PlayerAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_player_list, container, false);
        // The adapter inflates its rows with this inflater.
        minflater = getActivity().getLayoutInflater();
        Log.i(TAG, "onCreateView: ");
        progress = new ProgressDialog(getActivity());
        progress.setTitle("Connecting...");
        gridView = (GridView) rootView.findViewById(R.id.playerGridView);
        getUsersScores();
        gridView.setAdapter(adapter);
        return rootView;
    }


    private void getUsersScores()
    {
        Log.i(TAG, "getUsersScores: ");
        myRef = FirebaseDatabase.getInstance().getReference().child("users").orderByChild("score");
        progress.show();
        // Reset so a recreated view numbers again from 1. map is not cleared, so the same keys are
        // overwritten in arrival order.
        userCount = 0;

        listener = myRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                userCount++;
                Log.i(TAG, "onChildAdded: ");
                if (dataSnapshot != null) {
                    map.put( userCount, dataSnapshot.getValue(User.class));
                    // Redrawing the grid picks up the larger map.size() from getCount.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {}

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {}

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {}

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Dismisses the progress dialog here, because with no data no row would ever be
                // drawn to close it.
                progress.dismiss();
                Toast.makeText(getActivity(), "Connection failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView adds a new listener each time.
        myRef.removeEventListener(listener);
    }



    static class ViewHolder
    {
        private TextView num;
        private TextView score;
        private TextView name;
        private ImageView photo;
    }

    /**
     * getItem and getItemId return fixed values; each row reads its data straight from map in
     * getView.
     */
    class PlayerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return map.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            // Holder pattern: a row is inflated and its views are looked up once, stored in the
            // tag, and reused when the grid recycles the row.
            if (convertView == null)
            {
                convertView = minflater.inflate(R.layout.user_profile,
                        viewGroup,
                        false);
                holder = new ViewHolder();
                holder.num = (TextView) convertView.findViewById(R.id.profile_num);
                holder.score = (TextView) convertView.findViewById(R.id.profile_score);
                holder.photo = (ImageView) convertView.findViewById(R.id.profile_picture);
                holder.name = (TextView) convertView.findViewById(R.id.profile_user_name);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder)convertView.getTag();
            }


            // The first row drawn means data has arrived, so the connecting dialog is closed here.
            if (progress.isShowing()) progress.dismiss();

            Log.i(TAG, "getView: "+i);
            // Example: position 0 reads key 1, the first user the query returned, and is labelled
            // "1".
            if (map.get(i+1)!=null)
            {
                holder.num.setText(""+(i+1));
                holder.score.setText(map.get(i+1).getScore().toString());
                holder.name.setText(map.get(i+1).getName().toString());
                if (map.get(i+1).getPictureUrl()!=null && !map.get(i+1).getPictureUrl().isEmpty())
                {
                    Picasso.with(getActivity())
                            .load(map.get(i+1).getPictureUrl())
                            .into(holder.photo);
                    Log.i("info", "get pic: "+i);
                }
                else {
                    // Setting the blank portrait keeps a recycled row from still showing the
                    // previous player's photo.
                    holder.photo.setImageDrawable(getResources().getDrawable(R.drawable.com_facebook_profile_picture_blank_portrait));
                }
            }

            return convertView;
        }
    }
}
