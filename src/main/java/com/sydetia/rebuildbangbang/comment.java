package com.sydetia.rebuildbangbang;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

import java.util.Date;

/**
 * Activity that shows the "commt" Firestore collection as a live list and lets an anonymously
 * signed-in user post to it.
 */
public class comment extends AppCompatActivity
{
    public FirebaseAuth mAuth;
    private RecyclerView commentRecyclerView;
    private FirestoreRecyclerAdapter<commt, ViewHolder> commentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comment);

        // Initialize the RecyclerView for comments
        commentRecyclerView = findViewById(R.id.comment_recycler_view);

        // Configure the FirestoreRecyclerOptions to retrieve comments from Firebase
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // Ascending timestamp order shows the oldest comment first, so new comments appear at the
        // bottom.
        Query query = db.collection("commt").orderBy("timestamp", Query.Direction.ASCENDING);
        FirestoreRecyclerOptions<commt> options = new FirestoreRecyclerOptions.Builder<commt>()
                .setQuery(query, commt.class)
                .build();

        // FirebaseUI maps each snapshot to a commt object and rebinds rows as the collection
        // changes.
        commentAdapter = new FirestoreRecyclerAdapter<commt, ViewHolder>(options) {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_comment, parent, false);
                Log.e("Binding","Start");
                return new ViewHolder(view);
            }


            @Override
            protected void onBindViewHolder(ViewHolder holder, int position, commt comment) {
                holder.bind(comment);
                Log.e("Binding",comment.getUserId());
            }

        };

        commentRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        commentRecyclerView.setAdapter(commentAdapter);
        // The adapter shows nothing until startListening attaches the snapshot listener; onDestroy
        // detaches it.
        commentAdapter.startListening();

        // Anonymous sign-in is asynchronous, so mAuth.getCurrentUser() is null until it completes.
        auth();

        // Set up the submit comment button
        Button submitCommentButton = findViewById(R.id.submitCommentButton);
        EditText commentEditText = findViewById(R.id.commentEditText);

        // Posting needs the sign-in above to have finished, because the user ID comes from the
        // current user; until then a tap signs in again.
        submitCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Get the comment text from the EditText
                String commentText = commentEditText.getText().toString();
                // You might also retrieve the user information here (current user or anonymous)
                // Not signed in yet, or the sign-in failed: sign in again and let the user retry
                if (mAuth.getCurrentUser() == null)
                {
                    auth();
                    Toast.makeText(comment.this, "Signing in, please try again", Toast.LENGTH_SHORT).show();
                    return;
                }
                String userId = mAuth.getCurrentUser().getUid();
                // The timestamp is the device clock at click time, and the list query orders by
                // it.
                Date currentTimestamp = new Date();
                Toast.makeText(comment.this,"User ID : "+userId,Toast.LENGTH_SHORT).show();

                commt comment = new commt(commentText,userId,currentTimestamp);

                db.collection("commt").add(comment).addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                    @Override
                    public void onSuccess(DocumentReference documentReference) {
                        // Comment added successfully
                        Log.d("TAG", "Comment added with ID: " + documentReference.getId());
                        // The input is cleared only after the write succeeds, so on failure the
                        // typed text stays in place.
                        commentEditText.setText("");
                    }
                })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // Handle any errors that occurred
                                Log.w("TAG", "Error adding comment", e);
                            }
                        });

            }
        });
    }

    /**
     * Holder for an item_comment row. The username view is filled with the comment's user ID, not
     * a display name.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        public TextView username;
        public TextView comment_text;

        public ViewHolder(View itemView)
        {
            super(itemView);
            username = itemView.findViewById(R.id.username);
            comment_text = itemView.findViewById(R.id.comment_text);
        }
        public void bind(commt comment)
        {
            username.setText(comment.getUserId());
            comment_text.setText(comment.getText());
            Log.e("Name",comment.getText());
        }
    }

    @Override
    protected void onDestroy() {
        commentAdapter.stopListening();
        super.onDestroy();
    }

    public void auth()
    {
        // Sign in as an anonymous user
        mAuth = FirebaseAuth.getInstance();
        // The result is not awaited here. The listener is tied to this activity, so it does not
        // run after the activity is destroyed.
        mAuth.signInAnonymously()
                .addOnCompleteListener(this, task ->
                {
                    if (task.isSuccessful())
                    {
                        // Sign-in successful, you can retrieve the UID if needed
                        mAuth.getCurrentUser();
                    }
                });
    }
}
