/*
 * Shows one picture with its header (avatar, elapsed time, like count) and the picture's comment
 * list. onCreate ends by requesting the comments, and each reply to that request builds a fresh
 * list adapter. Adding a comment clears the input at once and keeps the text in sentCmnt so a
 * failed send can restore it. Deleting goes through a confirmation dialog, and deletedCmnt carries
 * the chosen id until the server confirms. Every request reports back to this activity, which
 * tells the replies apart by requestType.
 */
package layouts;

import Requests.RequestAddComment;
import Requests.RequestComments;
import Requests.RequestRemComment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import core.Core;

import data.ErrorResponse;
import data.PComment;
import data.PhotonArray;
import data.UPicture;

import interfaces.BaseRequestData;
import interfaces.IIDCallback;
import interfaces.IObjectCallback;
import interfaces.IRequestCallback;

import tortevan.es.core.R;

import tools.FormatTool;
import tools.GAnalyticsHelper;
import tools.ImageHelper;
import tools.SharedBuffer;
import tools.UserStorage;

import ui.CommentsAdapter;

/**
 * Shows one picture, passed through SharedBuffer under "bufID", together with its comment thread.
 * Request callbacks are told apart by requestType: the comment list, a deleted comment and an
 * added one.
 */
public class CommentsActivity extends Activity implements IRequestCallback {
    private AdView avComment;

    /**
     * Kept so that an added comment arriving before any list exists can request the list again.
     */
    private RequestComments reqPics;
    private ListView listView;
    private CommentsAdapter picsAdapter;
    private UPicture picture;
    private int bufID;
    /**
     * -1 means no comment is waiting to be deleted.
     */
    private int deletedCmnt = -1;
    private String sentCmnt;
    /**
     * Read from the "scroll_to_end" extra. When set, the list is switched to always-scroll
     * transcript mode once it loads.
     */
    private boolean scrollToEnd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.comments_layout);
        Core.getInstance().setContext(this);

        Tracker mTracker = GAnalyticsHelper.getInstance(this).getTracker();
        // Set screen name.
        mTracker.setScreenName(this.getClass().getName());
        // Send a screen view.
        mTracker.send(new HitBuilders.AppViewBuilder().build());

        // The ad view is looked up before the early finish below, so onPause, onResume and
        // onDestroy always have it. When ads are hidden the view is only set to GONE and never
        // loaded.
        avComment = (AdView) findViewById(R.id.adViewComment);
        if (Core.getInstance().isAdsHidden()) {
            avComment.setVisibility(View.GONE);
        } else {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            avComment.loadAd(adRequest);
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // -1 is the marker for an absent key, so a missing bufID leaves picture null.
            if (extras.getInt("bufID", -1) != -1) {
                bufID = extras.getInt("bufID");
                picture = (UPicture) SharedBuffer.getInstance().get(bufID);
            }
            scrollToEnd = extras.getBoolean("scroll_to_end", false);
        }

        // Without a picture or its path the screen closes before any view is filled from them.
        if (picture == null || picture.path == null) {
            finish();
            return;
        }

        ImageView imgPicView = (ImageView) findViewById(R.id.imgPic);
        ImageHelper.getInstance().setPicture(imgPicView, picture.path, null, this);
        imgPicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens LookLayout with the same bufID, so it reads the same buffered entry.
                Intent intent = new Intent(CommentsActivity.this, LookLayout.class);
                intent.putExtra("bufID", bufID);
                startActivityForResult(
                        intent, 300
                );
            }
        });

        ImageView imgPic = (ImageView) findViewById(R.id.usrPic);
        UserStorage.getInstance().fillUserField(picture.uid,
                UserStorage.USER_FIELD_IMG, imgPic, this);
        imgPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Your own avatar opens your profile, anyone else's opens their pictures. Request
                // codes 200 and 333 come back to onActivityResult, which is empty.
                if (picture.uid != Core.getPid()) {
                    intent = new Intent(CommentsActivity.this, UserPics.class);
                    intent.putExtra("id", picture.uid);
                    startActivityForResult(
                            intent, 333
                    );
                } else {
                    intent = new Intent(CommentsActivity.this, UserProfile.class);
                    intent.putExtra("id", Core.getPid());
                    startActivityForResult(
                            intent, 200
                    );
                }
            }
        });

        TextView textView = (TextView) findViewById(R.id.time_text);
        textView.setText(FormatTool.getTimeElapsed(this, picture.time));
        textView = (TextView) findViewById(R.id.textLikesCnt);
        textView.setText(String.valueOf(picture.likes));
        listView = (ListView) findViewById(R.id.listView1);
        Button addCmntBtn = (Button) findViewById(R.id.cmnt_btn);
        addCmntBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText editText = (EditText) findViewById(R.id.editText1);
                // Empty input sends nothing. The field is cleared at once, before the server
                // answers; a failed send puts the text back.
                if (editText.getText().toString().length() > 0) {
                    sentCmnt = editText.getText().toString();
                    RequestAddComment req = new RequestAddComment();
                    req.addOnOkCallback(CommentsActivity.this);
                    req.addOnFailCallback(CommentsActivity.this);
                    // The text is read from the field again here, which is the same value just
                    // stored in sentCmnt.
                    req.Request(CommentsActivity.this, picture.id, editText.getText().toString());
                    editText.setText("");
                }
            }
        });

        reqPics = new RequestComments();
        reqPics.addOnOkCallback(CommentsActivity.this);
        reqPics.addOnFailCallback(CommentsActivity.this);
        reqPics.Request(CommentsActivity.this, picture.id);
    }

    @Override
    public void onNewItems(BaseRequestData data) {

    }

    @Override
    public void onRequestOk(BaseRequestData data) {
        // All three request kinds report to this one callback, so the reply is routed by
        // requestType.
        switch (data.requestType) {
            case Core.REQUEST_PAGEDCOMMENT:
                PhotonArray pics = (PhotonArray) data;
                // Every list reply builds a new adapter that replaces the old one. The adapter
                // also receives the picture's uid and two callbacks: one for deleting a comment by
                // id and one for opening a comment's author.
                picsAdapter = new CommentsAdapter(CommentsActivity.this,
                        R.layout.comment_row_layout, pics.array, picture.uid,
                        new IIDCallback() {
                            @Override
                            public void onDone(int id) {
                                // Remembers which comment to delete across the dialog. The delete
                                // reply uses it to remove the row locally and then resets it to -1.
                                deletedCmnt = id;
                                new AlertDialog.Builder(CommentsActivity.this)
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .setTitle(
                                                getResources().getString(
                                                        R.string.deleting_cmnt_title
                                                )
                                        )
                                        .setMessage(
                                                getResources().getString(
                                                        R.string.deleting_cmnt_desc
                                                )
                                        )
                                        .setPositiveButton(
                                                getResources().getString(
                                                        R.string.yes
                                                ),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                                        int which) {
                                                        // Only sends the delete when an id is pending.
                                                        // Choosing "no" sends nothing, and the next delete
                                                        // request overwrites the stored id.
                                                        if (deletedCmnt != -1) {
                                                            RequestRemComment req = new RequestRemComment();
                                                            req.addOnOkCallback(CommentsActivity.this);
                                                            req.addOnFailCallback(CommentsActivity.this);
                                                            req.Request(CommentsActivity.this, deletedCmnt);
                                                        }
                                                    }
                                                }
                                        )
                                        .setNegativeButton(
                                                getResources().getString(
                                                        R.string.no
                                                ),
                                                null
                                        )
                                        .show();
                            }
                        },
                        new IObjectCallback() {

                            // A comment's author opens the same two screens as the header avatar,
                            // chosen by comparing the author's uid with the current pid.
                            @Override
                            public void onDone(Object object) {
                                PComment cmnt = (PComment) object;
                                Intent intent;
                                if (cmnt.uid != Core.getPid()) {
                                    intent = new Intent(CommentsActivity.this, UserPics.class);
                                    intent.putExtra("id", cmnt.uid);
                                    startActivityForResult(
                                            intent, 333
                                    );
                                } else {
                                    intent = new Intent(CommentsActivity.this, UserProfile.class);
                                    intent.putExtra("id", Core.getPid());
                                    startActivityForResult(
                                            intent, 200
                                    );
                                }
                            }
                        }
                );
                listView.setAdapter(picsAdapter);
                if (scrollToEnd)
                    listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                picsAdapter.notifyDataSetChanged();
                break;
            // The row is removed only after the server confirms. deletedCmnt then goes back to -1,
            // so a repeated reply removes nothing.
            case Core.REQUEST_DEL_CMNT:
                if (deletedCmnt != -1) {
                    picsAdapter.del_Item(deletedCmnt);
                    deletedCmnt = -1;
                }
                break;
            case Core.REQUEST_ADD_CMNT:
                PComment cmnt = (PComment) data;
                // Before the list has loaded (or after it failed) there is no adapter yet: the list
                // is asked for again, with the new comment in it.
                if (picsAdapter == null) {
                    reqPics.Request(CommentsActivity.this, picture.id);
                    break;
                }
                // The new comment is added to the existing adapter, and
                // setSelectionAfterHeaderView selects the first row after any headers.
                picsAdapter.add_Item(cmnt);
                listView.setSelectionAfterHeaderView();
                break;
        }
    }

    @Override
    public void onRequestFail(ErrorResponse response) {
        // Every failure shows a toast: code -500 shows net_error, and any other code shows
        // wrong_auth_serv_error.
        Toast.makeText(this, getString(response.code == -500 ? R.string.net_error : R.string.wrong_auth_serv_error),
                Toast.LENGTH_SHORT).show();
        switch (response.requestType) {
            case Core.REQUEST_ADD_CMNT:
                EditText editText = (EditText) findViewById(R.id.editText1);
                // The text is restored only into an empty field, so anything typed since the send
                // is not overwritten. For example, if "hi" fails and the box is still empty, "hi"
                // comes back; if the user has typed "ok" meanwhile, "ok" stays.
                if (editText.getText().length() == 0) editText.setText(sentCmnt);
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    public void onPause() {
        avComment.pause();
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        avComment.resume();
    }

    @Override
    public void onDestroy() {
        avComment.destroy();
        super.onDestroy();
    }
}
