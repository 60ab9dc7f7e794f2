/*
 * Registers a new email account in Firebase, sets its display name to the nickname, saves a
 * matching User in UserStore, and then opens GameActivity. validateForm gates onClick, and onClick
 * then calls createAcount, whose nested profile-update callback does the local save. An
 * AuthStateListener, added in onStart and removed in onStop, opens GameActivity and finishes the
 * host once the new account is signed in. onCreateView binds the views and creates the store, auth
 * and listener that the other methods use.
 */
package pp.memorygame;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;

import pp.memorygame.game.GameActivity;
import pp.memorygame.game.UserStore;

public class RegisterFragment extends Fragment implements View.OnClickListener {

    EditText etEmail,etPassword,etNick;
    Button btRegister;
    FirebaseAuth mAuth;
    FirebaseAuth.AuthStateListener mAuthListener;

    /**
     * Fetched in onCreateView so the profile-update callback can save without an activity at hand,
     * since that callback checks isAdded only after saving.
     */
    private UserStore userLocalStore;

    /**
     * Runs in three stages: create the account, then update its display name to nick, then save
     * the local User. Each stage starts only inside the previous one's success callback.
     */
    private void createAcount(String email, final String password, final String nick){

        // Passed exactly as typed, so an email with surrounding spaces reaches Firebase with them.
        mAuth.createUserWithEmailAndPassword(email,password)
                .addOnCompleteListener(getActivity(), new OnCompleteListener<Object>() {
                    @Override
                    public void onComplete(Task<Object> task) {

                        // An exception's message, if any, is shown first. When the task has also
                        // failed, a second generic toast follows.
                        if(task.getException()!=null)
                            Toast.makeText(getContext(),""+task.getException().getMessage(),Toast.LENGTH_SHORT).show();

                        Log.d("info", "createUserWithEmail:onComplete:" + task.isSuccessful());

                        if(!task.isSuccessful()){
                            Toast.makeText(getContext(),"registration faild",Toast.LENGTH_SHORT).show();
                        }else{

                            // Creating the account also signs it in, so the current user here is
                            // the new account, and this same sign-in triggers the auth listener.
                            final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

                            UserProfileChangeRequest profileUpdates=new UserProfileChangeRequest.Builder()
                                    .setDisplayName(nick)
                                    .build();

                            // This listener is not bound to the activity. The local User is saved
                            // even if the profile update fails. The auth listener has usually opened
                            // the game and finished the activity by then, so the game is opened here
                            // only while this fragment is attached to an activity that stays.
                            user.updateProfile(profileUpdates).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        Log.i("info", "User profile updated.");
                                    }

                                    User userSign = new User(user.getUid(), nick, null);
                                    userLocalStore.saveUser(userSign);
                                    if (isAdded() && !getActivity().isFinishing())
                                        startActivity(new Intent(getContext(), GameActivity.class));
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Checks nickname, email, then password, in that order, and toasts only the first problem.
     * Whitespace-only input counts as empty, so nick "  " shows "Nick name is empty" whatever the
     * other fields hold.
     */
    private boolean validateForm() {
        boolean valid = false;
        if (TextUtils.isEmpty(etNick.getText().toString()) || etNick.getText().toString().trim().isEmpty()) {
            Toast.makeText(getContext(),"Nick name is empty", Toast.LENGTH_SHORT).show();
        } else if (etEmail.getText().toString().isEmpty() || etEmail.getText().toString().trim().isEmpty()) {
            Toast.makeText(getContext(),"Email is empty",Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(etPassword.getText().toString()) || etPassword.getText().toString().trim().isEmpty()) {
            Toast.makeText(getContext(),"Password is empty",Toast.LENGTH_SHORT).show();
        } else {
            valid = true;
        }
        return valid;
    }




    @Override
    public void onClick(View view) {
        // Register is the only clickable view wired to this listener in onCreateView.
        if (view.getId() == btRegister.getId()) {
            if (validateForm()) {
                createAcount(etEmail.getText().toString(), etPassword.getText().toString(), etNick.getText().toString());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_register, container, false);

        etEmail= (EditText) view.findViewById(R.id.et_email_register);
        etPassword= (EditText) view.findViewById(R.id.et_password_register);
        etNick=(EditText)view.findViewById(R.id.et_nickname_register);
        btRegister= (Button) view.findViewById(R.id.bt_register);
        btRegister.setOnClickListener(this);

        // UserStore is taken from getInstance with the activity as its argument.
        userLocalStore = UserStore.getInstance(getActivity());
        mAuth= FirebaseAuth.getInstance();
        // Behaves like the login screen's listener: any signed-in user opens GameActivity and
        // finishes the host, including the account just created.
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {

                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    Log.d("info", "register fragment onAuthStateChanged:signed_in:" + user.toString());
                    startActivity(new Intent(getContext(), GameActivity.class));
                    getActivity().finish();
                } else {
                    Log.d("info", "register fragment onAuthStateChanged:signed_out");
                }

            }
        };

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        mAuth.addAuthStateListener(mAuthListener);
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }

}
